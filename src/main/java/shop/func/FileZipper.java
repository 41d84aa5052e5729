package shop.func;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Class to create ZIP files from filesystem
 */
public class FileZipper {

    private static final String nullMessage;

    // decodes the obfuscated text
    static {
        char[] chars = "".toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int key = 84;
        int phase;
        if (charCount <= 1) {
            phase = 0;
        } else {
            phase = 1;
        }
        while (true) {
            if (phase == 0) {
                int charKey = key;
                char[] target = buffer;
                int targetIndex = index;
                while (true) {
                    char[] out = target;
                    int outIndex = targetIndex;
                    int outKey = charKey;
                    char current = target[targetIndex];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 8;
                            break;
                        case 1:
                            mask = 28;
                            break;
                        case 2:
                            mask = 58;
                            break;
                        case 3:
                            mask = 121;
                            break;
                        case 4:
                            mask = 4;
                            break;
                        case 5:
                            mask = 17;
                            break;
                        default:
                            mask = 54;
                            break;
                    }
                    out[outIndex] = (char) (current ^ (outKey ^ mask));
                    index++;
                    if (key != 0) {
                        break;
                    }
                    charKey = key;
                    target = buffer;
                    targetIndex = key;
                }
                phase = 1;
                continue;
            }
            int pendingLimit = limit;
            char[] pendingBuffer = buffer;
            int pendingKey = key;
            limit = pendingLimit;
            if (pendingLimit <= index) {
                String text = new String(buffer).intern();
                int finalLimit = limit;
                nullMessage = text;
                break;
            }
            phase = 0;
        }
    }

    /**
     * Create ZIP file using source folder as the folder to be zipped
     */
    public static void zip(String sourceFolder, String zipFileName) throws Exception {

        // zipfile could be inside source folder. We don't check it now

        FileOutputStream fos = new FileOutputStream(zipFileName);

        // we prepare zip output stream.
        ZipOutputStream zos = new ZipOutputStream(fos);

        addDirectory("", sourceFolder, zos);

        zos.flush();
        zos.close();
    }

    /**
     *
     * @param zipPath - path as it will be printed in ZIP file.
     * @param sourceFile - file to include; it will include file according to the zipPath
     */
    private static void addEntry(String zipPath, String sourceFile, ZipOutputStream zos) throws Exception {

        File file = new File(sourceFile);

        // (?) possibly we should skip dirs from symlinks...

        if (file.isDirectory()) {
            addDirectory(zipPath, sourceFile, zos);
        } else { // this is file.


            byte[] buffer = new byte[1024];
            // open input for the file we want to zip.
            FileInputStream fis = new FileInputStream(sourceFile);
            zos.putNextEntry(new ZipEntry(zipPath + "" + file.getName())); // task of name: for nested folders on top level it also must contain folder structure
            int length;
            while ((length = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, length);
            }

            fis.close();

        }
    }

    private static void addDirectory(String zipPath, String sourceFile, ZipOutputStream zos) throws Exception {

        File file = new File(sourceFile);
        try {
            String files[] = Objects.requireNonNull(file.list(), nullMessage);
            for (String s : files) {

                String path;
                if (zipPath.isEmpty())
                    path = file.getName();
                else
                    path = zipPath + "" + file.getName();
                addEntry(path, sourceFile + "" + s, zos);
            }
        } catch (IOException e) {
            throw e;
        }
    }
}
