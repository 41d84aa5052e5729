package app.dialog;

import app.App;
import app.AppBootstrap;
import app.AppLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;

public class RapConfig implements ApplicationConfiguration {

    public void configure ( Application application ) {
        String styleSheet;
        application.addResource(STRINGS[0], name ->
            App.class.getResourceAsStream(STRINGS[8] + AppBootstrap.resourceName));
        application.setOperationMode(Application.OperationMode.SWT_COMPATIBILITY);
        String themeId = STRINGS[13];
        if (AppBootstrap.initialized) {
            styleSheet = STRINGS[12];
        } else {
            styleSheet = STRINGS[7];
        }
        application.addStyleSheet(themeId, STRINGS[9] + styleSheet);
        Map<String, String> map = new HashMap<>();
        map.put(STRINGS[3], AppBootstrap.entryPointProperty);
        map.put(STRINGS[5], STRINGS[6]);
        map.put(STRINGS[1], STRINGS[2]);
        application.addEntryPoint(STRINGS[10], AppEntryPoint.class, map);
        application.setExceptionHandler(exception -> {
            AppLogger logger = AppLogger.LOGGER_MAIN;
            Level level = Level.SEVERE;
            logger.write(level, STRINGS[4] + exception.getMessage() + STRINGS[11] + Thread.currentThread().getName());
        });
    }

    private static final String[] STRINGS;

    // Decodes the string table from length-prefixed chunks of two data strings
    static {
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int pos = -1;
        int salt = 74;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 68;
                        break;
                    case 1:
                        key = 65;
                        break;
                    case 2:
                        key = 77;
                        break;
                    case 3:
                        key = 51;
                        break;
                    case 4:
                        key = 23;
                        break;
                    case 5:
                        key = 32;
                        break;
                    default:
                        key = 118;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\f';
            pos = -1;
            salt = 77;
            lastPart = true;
        }
        STRINGS = decoded;
    }
}
