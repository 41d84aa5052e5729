/*
 * Shows a table of development classes fetched through the host's entries service, with a
 * three-column detail view for the selected row. The base panel drives the lifecycle; this class
 * supplies the data source, cell formatting and the new, select and delete actions, each of which
 * calls the service and then reloads or reselects rows. Every service failure is shown to the user
 * as an error dialog rather than thrown. Column keys and labels come from a string table built
 * once in the static initializer.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

class DevClassesPage extends BasePanel {

    /**
     * Owning view whose entries object is the single service used for listing, creating, editing
     * and removing entries.
     */
    final DevClassesView host;

    /**
     * Table of keys and labels indexed by position; it is filled only by the static initializer at
     * the end of the class.
     */
    private static final String[] strings;

    DevClassesPage(DevClassesView context, Composite parent, String[] params) {
        // host is assigned before the superclass constructor runs
        this.host = context;
        super(parent, params);
    }

    @Override
    protected void init() {
        buildDefaultContent();
    }

    @Override
    protected void clearState() {
        // Asks the service to reload its cached entries of the DEVCLASSES kind, so the next load
        // sees current data.
        host.entries.reload(DriveType.DEVCLASSES);
    }

    @Override
    protected TResult loadResult() {
        TResult result;

        try {
            // On failure the error is shown and null is returned, so the base panel receives null
            // instead of an exception.
            result = host.entries.listDevClasses();
        } catch (ServiceException se1) {
            shop.Widgets.showError(se1.getMessage());
            result = null;
        }
        return result;
    }
    
    @Override
    protected TObject createTemplate() {
        return host.entries.createObject(strings[31]);
    }

    @Override
    public String formatValue(TObject object, String key) {
        // Only this one column, compared case-insensitively, is formatted as a size in megabytes;
        // every other key returns the raw stored value.
        if (key.equalsIgnoreCase(strings[3])) {
            return shop.func.Formatter.format(object.get(key), shop.func.Formatter.MB);
        }
        return object.get(key);
    }

    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(this, host.entries).start();
    }

    @Override
    protected boolean accepts(TObject object) {
        // No filtering: every object returned by the service is shown.
        return true;
    }

    @Override
    public void onNew() {
        try {
            ItemEditor editor = new ItemEditor(this.host.entries);
            // The new row is selected only when the editor is confirmed; selectRow finds it by the
            // same key read back from the editor's selection.
            if (editor.open()) {
                selectRow(strings[24], editor.getSelection().get(strings[24]));
            }
        } catch (ServiceException se1) {
            shop.Widgets.showError(se1.getMessage());
        }
    }

    @Override
    public void onSelect(TObject object) {
        final String[] params = strings;
        // Rows whose key column matches the listed value open no property panel.
        if (object.equalsAny(params[24], new String[] { params[49] })) {
            return;
        }
        try {
            // The panel's open() result decides whether the table reloads.
            reload(new PropertyPanel(host.entries, object).open());
        } catch (ServiceException se1) {
            shop.Widgets.showError(se1.getMessage());
        }
    }

    @Override
    public void onDelete(TObject object) {
        final shop.Counter[] instances = OptionsTabPanel.getHandlers();
        final String[] params = strings;
        // Rows matching this value can't be deleted; the method returns before asking for
        // confirmation.
        if (object.equalsAny(params[24], new String[] { params[6] })) {
            return;
        }
        final String tag = object.getAsText(params[24]);
        // The confirmation text is a fixed prefix followed by the row's key rendered as text.
        if (shop.Widgets.confirm(params[11] + tag)) {
            try {
                // Removal is addressed by the raw key value, while the prompt used the text form
                // of the same column.
                TResult result = host.entries.removeDevClass(object.get(params[24]));
                if (result.isSuccess()) {
                    shop.Widgets.showInfo(result.getMessage());
                    reload(true);
                    if (instances == null) {
                        return;
                    }
                }
                shop.Widgets.showError(result.getMessage());
            } catch (ServiceException se1) {
                shop.Widgets.showError(se1.getMessage());
            }
        }
    }

    @Override
    protected void createDetails(Composite parent, TObject object) {
        // One row of three columns, each a two-column composite, so every LabelField below forms a
        // label and value pair.
        final Composite innerA = createColumns(3), 
                section1 = shop.Widgets.createComposite(innerA, 2),
                section2 = shop.Widgets.createComposite(innerA, 2),
                section3 = shop.Widgets.createComposite(innerA, 2);

        final String[] params = strings;

        new LabelField(section1, object.getTypeName(params[56]),
                object.get(params[24])).emphasize();
        new LabelField(section1, object.getTypeName(params[61]),
                object.get(params[20])).emphasize();

        new LabelField(section1, object.getTypeName(params[40]),
                object.get(params[72])).emphasize();

        // Optional fields are added only when their guarding key is not blank, so the layout's
        // height depends on the row.
        if (!object.isBlank(params[0]))
        new LabelField(section1, object.getTypeName(params[55]),
                object.get(params[55]));

        if (!object.isBlank(params[58]))
        new LabelField(section1, object.getTypeName(params[52]),
                object.get(params[52]));
        if (!object.isBlank(params[17]))
        new LabelField(section1, object.getTypeName(params[45]),
                object.get(params[45]));
        if (!object.isBlank(params[44]))
        new LabelField(section1, object.getTypeName(params[50]),
                object.get(params[50]));

        // This field is skipped when the type column equals the given value.
        if (!object.equalsAny(params[72], new String[] { params[47] }))
        new LabelField(section1, object.getTypeName(params[62]),
                object.get(params[46]));

        new LabelField(section1, object.getTypeName(params[48]),
                object.get(params[69]));

        // A suffix is appended only when the guarding field is non-blank; otherwise an empty value
        // is shown, but the label still appears.
        new LabelField(section1,
                params[59],
                !object.isBlank(params[29]) ? object.get(params[38]) + params[16] : "");
        new LabelField(section1,
                params[68],
                !object.isBlank(params[34]) ? object.get(params[36]) + params[10] : "");
        new LabelField(section1,
                object.getTypeName(params[25]),
                object.get(params[57]));

        new LabelField(section2, object.getTypeName(params[66]),
                object.get(params[64])).emphasize();

        // The whole second block of sizes and counts appears only when the object carries the
        // guarding key; the two size fields use the megabytes format.
        if (object.hasKey(params[53])) {
            new LabelField(section2, object.getTypeName(params[7]),
                    shop.func.Formatter.format(object.get(params[7]), shop.func.Formatter.MB));
            new LabelField(section2, object.getTypeName(params[21]),
                    shop.func.Formatter.format(object.get(params[30]), shop.func.Formatter.MB));
            new LabelField(section2, object.getTypeName(params[39]),
                    object.get(params[27]));
            new LabelField(section2, object.getTypeName(params[42]),
                    object.get(params[22]));

            new LabelField(section2, object.getTypeName(params[18]),
                    object.get(params[32]));
            new LabelField(section2, object.getTypeName(params[63]),
                    object.get(params[8]));

            new LabelField(section2, object.getTypeName(params[67]),
                    object.get(params[1]));
            new LabelField(section2, object.getTypeName(params[41]),
                    object.get(params[5]));
        }

        new LabelField(section3, object.getTypeName(params[19]),
                object.get(params[4]));
        new LabelField(section3, object.getTypeName(params[28]),
                object.get(params[43]));

        new LabelField(section3, object.getTypeName(params[60]),
                object.get(params[2]));
        new LabelField(section3, object.getTypeName(params[12]),
                object.get(params[9]));
        if (object.hasKey(params[23])) {
            new LabelField(section3, object.getTypeName(params[14]),
                    object.get(params[14]));
        }

        new LabelField(section3, object.getTypeName(params[65]),
                shop.func.Formatter.format(object.get(params[70]), shop.func.Formatter.MB));
        new LabelField(section3, object.getTypeName(params[33]),
                object.get(params[13]));
        new LabelField(section3, object.getTypeName(params[71]),
                object.get(params[15]));
        new LabelField(section3, object.getTypeName(params[26]),
                object.get(params[35]));

        // The last field combines two stored values into one formatted date.
        new LabelField(section3, params[37],
                shop.DateFormats.format(object.get(params[54]), object.get(params[51])));
    }



    static {
        // decodes the string table in two passes with different keys
        String[] decoded = new String[73];
        // Seven masks, chosen by character position modulo 7, combine with the pass key for each
        // XOR.
        int[] masks = {110, 40, 29, 107, 102, 105, 8};
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk in the current pass; each later chunk's length is read from
        // the character that follows the previous chunk.
        char chunkLength = '\f';
        int pos = -1;
        int key = 110;
        boolean lastPass = false;
        while (true) {
            pos++;
            // pos was already advanced past the length character, so the chunk starts right after
            // it.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                // XOR with key ^ mask restores each character; applying the same XOR again would
                // give back the input.
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            // Entries are stored in read order, across both passes, so the array index matches the
            // order of the chunks.
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                // The character after a chunk doubles as the next chunk's length.
                chunkLength = data.charAt(pos);
                continue;
            }
            // The loop ends once the second pass has used up its data.
            if (lastPass) {
                break;
            }
            // The second pass restarts with its own data, first length and key, and keeps
            // appending after the entries from the first pass.
            lastPass = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0010';
            pos = -1;
            key = 127;
        }
        // The array is published to the static final field only once both passes have finished.
        strings = decoded;
    }

}
