/*
 * Lists scripts in a table panel driven by the base class hooks and shows the lines of the chosen
 * script in a details area. The owning view supplies the session for every service call. It also
 * holds the detail text widget, which this panel replaces each time details are built and which
 * the copy button reads. Field and column names come from TEXTS, filled once at class load.
 * Service failures are shown in an error dialog instead of being thrown.
 */
package unnamed;

import java.io.Serializable;
import java.util.Iterator;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.BasePanel;
import shop.Widgets;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

/**
 * Provides the GUI for showing an overview table of all available scripts.
 */
class ScriptListTab extends BasePanel {

    final ScriptsView owner;
    /**
     * Filled by the static block from length-prefixed chunks: the character at each offset gives
     * the next chunk's length, and each chunk is XOR-ed per character and then interned into the
     * next slot.
     */
    private static final String[] TEXTS;
    static {
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\f';
        int offset = -1;
        outer: while (true) {
            int key = 72;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            // mode -1 marks chunks of the first data string, read with key 72; once it runs out,
            // the second string is read with key 32 and mode 0, whose end stores the array into
            // TEXTS.
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int chunkKey = key;
                int done;
                if (charCount <= 1) {
                    done = 0;
                } else {
                    done = 1;
                }
                while (true) {
                    if (done != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    // For example, a 12-character first chunk moves offset from 0
                                    // to 12, the character at 12 becomes the next length, and the
                                    // next pass bumps offset to 13, where that chunk starts.
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    TEXTS = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    // The first data string is used up, so reading restarts on the
                                    // second one with a first chunk of 30 characters.
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = '\u001e';
                                    offset = -1;
                                    break;
                            }
                            key = 32;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        done = 0;
                        continue;
                    }
                    int xorKey = chunkKey;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char current = target[position];
                        int mask;
                        // The mask repeats every seven characters; index 9 takes mask 5, so with
                        // key 72 the character is XOR-ed with 72 ^ 5 = 77.
                        switch (index % 7) {
                            case 0:
                                mask = 66;
                                break;
                            case 1:
                                mask = 102;
                                break;
                            case 2:
                                mask = 5;
                                break;
                            case 3:
                                mask = 106;
                                break;
                            case 4:
                                mask = 95;
                                break;
                            case 5:
                                mask = 19;
                                break;
                            default:
                                mask = 50;
                                break;
                        }
                        target[position] = (char) (current ^ (xorKey ^ mask));
                        index++;
                        // chunkKey is 72 or 32, never 0, so each pass handles one character before
                        // the length check runs again.
                        if (chunkKey != 0) {
                            done = 1;
                            break;
                        }
                        xorKey = chunkKey;
                        target = buffer;
                        position = chunkKey;
                    }
                }
            }
        }
    }

    ScriptListTab(ScriptsView owner, Composite parent, String[] columns) {
        // the owner is set before the base constructor runs
        this.owner = owner;
        super(parent, columns);
    }

    @Override
    protected void init() {
        this.reload(true);
    }

    @Override
    protected void clearState() {
        this.owner.session.addFilter(DriveType.SCRIPTS);
        this.owner.session.addFilter(DriveType.LINES);
    }

    @Override
    protected TResult loadResult() {
        // Stays null when the service call fails, after the error has been shown, so the base
        // class gets null in that case.
        TResult result = null;

        try {
            result = this.owner.session.getScripts();
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }

        return result;
    }

    @Override
    protected TObject createTemplate() {
        return this.owner.session.findItem(TEXTS[0]);
    }

    @Override
    protected String formatValue(TObject item, String column) {
        // Only the column named by TEXTS[8], matched without regard to case, goes through
        // ValueFormatter; every other column returns the raw field value.
        if (column.equalsIgnoreCase(TEXTS[8])) {
            return ValueFormatter.format(item.get(column));
        }

        return item.get(column);
    }

    @Override
    protected void startBackgroundLoad() {
        (new shop.ActionRunner(this, this.owner.session)).start();
    }

    @Override
    protected boolean accepts(TObject item) {
        return true;
    }

    @Override
    public void onNew() {
        NewItemAction action = new NewItemAction(this.owner.session);
        // The new row is selected only when the action reports success, found in column TEXTS[16]
        // by the created item's TEXTS[5] value.
        if (action.run()) {
            TObject created = action.getItem();
            this.selectRow(TEXTS[16], created.get(TEXTS[5]));
        }

    }

    @Override
    public void onSelect(TObject item) {
        try {
            this.applyResult(new SaveItemAction(this.owner.session, item, true).run());
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }

    }

    @Override
    public void onDelete(TObject item) {
        String name = item.getAsText(TEXTS[5]);
        // The prompt shows the name as text from getAsText, while the delete call passes the raw
        // TEXTS[5] value; nothing is deleted unless the user confirms.
        if (Widgets.confirm(TEXTS[14] + name)) {
            try {
                this.applyResult(this.owner.session.deleteScript(item.get(TEXTS[5])).execute());
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        }

    }

    @Override
    protected void createDetails(Composite parent, TObject item) {
        Composite area = this.createColumns(1);
        // The listener reads owner.detailText at click time, so it copies the Text created further
        // down, not the widget that existed when the listener was added.
        Widgets.createButton(area, 14).addListener(13, (Listener & Serializable) event -> {
            Widgets.copyText(this.owner.detailText.getText());
        });
        String scriptName = item.get(TEXTS[4]).trim();
        // Replaces the owner's shared widget, so later reads through owner.detailText see this
        // details area.
        this.owner.detailText = new Text(area, 2890);
        StringBuilder lines = new StringBuilder();

        try {
            // Lines are fetched by the script's TEXTS[5] value, while the skip test compares
            // against the trimmed TEXTS[4] name.
            Iterator iterator = this.owner.session.getScriptLines(item.get(TEXTS[5])).iterator();

            while (iterator.hasNext()) {
                TObject line = (TObject) iterator.next();
                String lineName = line.get(TEXTS[7]).trim();
                // a line is left out if its name matches the script while one field is blank,
                // or if it has no name while another field is blank
                boolean skipped = line.get(TEXTS[13]).trim().equals("") && lineName.equalsIgnoreCase(scriptName)
                        || line.get(TEXTS[10]).trim().equals("") && lineName.isEmpty();
                if (!skipped) {
                    // Each kept line adds its trimmed TEXTS[12] value followed by the platform
                    // line separator.
                    lines.append(line.get(TEXTS[12]).trim()).append(System.lineSeparator());
                }
            }
        } catch (ServiceException e) {
            // Lines gathered before the failure are still shown, because the text is set after the
            // try block.
            Widgets.showError(e.getMessage());
        }

        this.owner.detailText.setText(lines.toString());
        Widgets.applyStyle(this.owner.detailText, 2);
        GridData data = new GridData(768);
        // Gives the text area a preferred height of 300 pixels.
        data.heightHint = 300;
        this.owner.detailText.setLayoutData(data);
    }
}
