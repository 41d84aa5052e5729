/*
 * Builds the body of an about dialog for a RAP web client, choosing one of two layouts by
 * AppBootstrap.initialized. Both layouts add link buttons and labels, then share addInfoRows for a
 * two-column form of values read from AppBootstrap.worker.values, and addDetailTable for a
 * FormattedLabelPage over the session state. Link buttons open addresses through the client's
 * UrlLauncher service. Every caption, key and address comes from the static strings table, which
 * the class initializer fills before the constructor's super call reads it.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;
import shop.BaseDialog2;
import shop.Colors;
import shop.Fonts;
import shop.HashAlgorithm;
import shop.IconCache;
import shop.LabelField;
import shop.Widgets;
import shop.LinkButton;

public class AboutDialog extends BaseDialog2 {

    /**
     * The title and a width of 800 go to BaseDialog2, and the content is built later when the base
     * class calls createDialogArea.
     */
    public AboutDialog() {
        super(strings[34], 800);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Uses the dark header layout once bootstrap has completed and the plain layout otherwise,
        // and both return the outer fill composite.
        if (AppBootstrap.initialized) {
            return createBlackContent(parent);
        } else {
            return createDefaultContent(parent);
        }
    }

    /**
     * Each LabelField gets a caption and a value, and the rows appear in the order they are
     * created here.
     */
    private void addInfoRows(Composite content) {
        new LabelField(content,
                strings[3],
                String.valueOf(AppBootstrap.worker.values.get(
                        strings[2])));
        new LabelField(content,
                strings[14],
                strings[13]);
        // Starts empty so the row still shows when neither condition holds, and if both hold, the
        // second assignment wins.
        String admin = "";
        if (!AppBootstrap.worker.values.isBlank(
                strings[25])) {
            admin = AppBootstrap.worker.values.get(strings[23]);

        }
        if (!AppBootstrap.worker.values.isBlank(
                strings[9])) {
            admin = AppBootstrap.worker.values.get(strings[11]);

        }
        new LabelField(content,
                strings[19],
                admin);
        new LabelField(content,
                strings[22],
                AppBootstrap.worker.values.get(strings[6]));
        new LabelField(content,
                strings[38],
                AppBootstrap.appHome);
    }

    private Control createDefaultContent(Composite parent) {
        Composite header = Widgets.createFillComposite(parent, 1);

        // Two columns: the text goes on the left, and the image is pushed to the right edge by
        // HORIZONTAL_ALIGN_END.
        Composite columns = Widgets.createComposite(header, 2);
        columns.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Composite textArea = Widgets.createComposite(columns, 1);
        Composite imgarea = Widgets.createComposite(columns, 1);
        imgarea.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        Label label = new Label(textArea, SWT.NONE);
        label.setText(strings[10]);

        label.setFont(Fonts.TITLE3.getFont());

        Widgets.addSpacer(textArea, 5);
        LinkButton link = new LinkButton(textArea, AppBootstrap.versionTag);
        // The intersection cast makes the lambda a serializable object as well as a Listener, and
        // it opens the version tag itself as the address.
        link.addListener(SWT.Selection, (Listener & Serializable) e -> {
            UrlLauncher l = RWT.getClient().getService(UrlLauncher.class);
            l.openURL(AppBootstrap.versionTag);
        });

        link.getControl().setFont(Fonts.TITLE3.getFont());

        Widgets.addSpacer(textArea, 5);
        label = new Label(textArea, SWT.NONE);
        label.setData(strings[31], Boolean.TRUE);
        // The build tag is inserted twice, between three fixed pieces of text.
        label.setText(
                strings[4] + AppBootstrap.buildTag +
                        strings[7] + AppBootstrap.buildTag +
                        strings[17]);
        label.setFont(Fonts.TITLE3.getFont());

        label = new Label(imgarea, SWT.BORDER);
        label.setImage(IconCache.getImage(strings[28]));

        // Created after the columns in the same one-column header, so the form and then the detail
        // table stack below the title area.
        Composite content = Widgets.createFormComposite(header, 2);

        addInfoRows(content);
        addDetailTable(header);

        return header;
    }

    private Control createBlackContent(Composite content) {
        Color black = Colors.BLACK.getColor();

        Composite header = Widgets.createFillComposite(content, 1);

        // color header
        Composite hdr = Widgets.createComposite(header, 1);
        hdr.setBackground(black);
        hdr.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label logo = new Label(hdr, SWT.NONE);
        logo.setImage(IconCache.getImage(strings[36]));
        logo.setBackground(black);
        logo.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));

        // info table
        content = Widgets.createFormComposite(header, 2);

        LinkButton button = new LinkButton(content,
                strings[12], AppBootstrap.versionTag);
        button.addListener(SWT.Selection, (Listener & Serializable) e -> {
            UrlLauncher l = RWT.getClient().getService(UrlLauncher.class);
            l.openURL(AppBootstrap.versionTag);
        });

        new LabelField(content,
                strings[35], AppBootstrap.buildTag);
        button = new LinkButton(content,
                strings[40],
                strings[26]);
        // Opens strings[18], a different table entry from the value shown on the button.
        button.addListener(SWT.Selection, (Listener & Serializable) e -> {
            UrlLauncher l = RWT.getClient().getService(UrlLauncher.class);
            l.openURL(strings[18]);
        });

        addInfoRows(content);
        addDetailTable(header);

        return header;
    }

    /**
     * Passes five table entries and the NO_DETAILS and NO_HEADER options to a FormattedLabelPage
     * built on the session state.
     */
    private void addDetailTable(Composite content) {
        new FormattedLabelPage(app.dialog.SessionState.getInstance(), content, new String[]{
                strings[15],
                strings[20],
                strings[24],
                strings[1],
                strings[16]},
                EnumSet.of(HashAlgorithm.NO_DETAILS,
                        HashAlgorithm.NO_HEADER));
    }

    private static final String[] strings;

    // Decodes the string table: two encoded blocks of length-prefixed chunks,
    // each character xored with the block key and a repeating seven-value mask.
    static {
        // Sized to hold every chunk of both blocks, and count indexes the next free slot.
        String[] decoded = new String[42];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk of the first block; later lengths are read from the data
        // itself.
        char chunkLength = '\u001e';
        int pos = -1;
        int key = 60;
        boolean secondPart = false;

        for (; ; ) {
            // Steps past the length character so that the substring covers just the chunk's
            // characters.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

            int j = 0;
            do {
                // The mask cycles every seven characters and restarts at zero for each chunk; for
                // j = 8, j % 7 = 1 gives 114, and with key 60 the character is xored with 60 ^ 114
                // = 78.
                int mask = j % 7 == 0
                        ? 126 : (j % 7 == 1 ? 114 : (j % 7 == 2 ? 48
                        : (j % 7 == 3 ? 37 : (j % 7 == 4 ? 32
                        : (j % 7 == 5 ? 74 : 96)))));
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);

            // intern lets equal entries share one String instance.
            decoded[count++] = new String(chars).intern();

            // If more data follows, the character at pos is the next chunk's length; otherwise the
            // second block is loaded with its own first length and key, and once that block is
            // used up the loop ends.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (!secondPart) {
                data = "";
                dataLength = data.length();
                chunkLength = '\f';
                pos = -1;
                key = 49;
                secondPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

}
