/*
 * A settings-backed table panel: loadResult reads rows from AppBootstrap.settings, and accepts
 * filters them by the combo selection and by matchesAny over two columns. init must build the
 * toolbar, then the combo stored in host.combo, then the table, because accepts reads host.combo.
 * Choosing a combo entry calls refresh, so rows are filtered again. formatValue, getBackground,
 * getForeground and getFont style cells column by column. onDelete writes a row value into a
 * setting and then calls applyResult(true).
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;
import app.SettingKey;
import shop.BasePanel;
import shop.Colors;
import shop.ComboField;
import shop.DateFormats;
import shop.Widgets;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class ActionPanel extends BasePanel {
    final PanelHost host;

    /**
     * Filled once by the static initializer below; methods refer to its entries only by index.
     */
    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] values = new String[20];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char shift = 2;
        int offset = -1;
        // Each pass cuts a chunk whose length is held in shift, then reads the next chunk length
        // from the character right after that chunk.
        decode: while (true) {
            int keyState = 37;
            offset++;
            String chunk = encoded.substring(offset, offset + shift);
            int mode = -1;
            while (true) {
                char[] charArray = chunk.toCharArray();
                int charIndex = 0;
                do {
                    int mask;
                    switch (charIndex % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 41;
                        break;
                    }
                    // Each character is XORed with keyState XOR a mask picked by its position
                    // modulo 7, so position 8 uses case 1.
                    charArray[charIndex] = (char) (charArray[charIndex] ^ (keyState ^ mask));
                    charIndex++;
                } while (charIndex < charArray.length);

                // Interning lets equal entries share one String instance.
                String decoded = new String(charArray).intern();
                // Mode -1 covers the first source, and each new chunk restarts the outer loop with
                // keyState 37. Once that source is used up, decoding switches to a second source
                // with first length 22, keyState 60 and mode 0, and stays in the inner loop.
                switch (mode) {
                case 0:
                    values[index++] = decoded;
                    if ((offset += shift) < encodedLength) {
                        shift = encoded.charAt(offset);
                        break;
                    }
                    // The table becomes visible only once both sources are used up.
                    strings = values;
                    break decode;
                default:
                    values[index++] = decoded;
                    if ((offset += shift) < encodedLength) {
                        shift = encoded.charAt(offset);
                        continue decode;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    shift = 22;
                    offset = -1;
                    break;
                }
                keyState = 60;
                offset++;
                chunk = encoded.substring(offset, offset + shift);
                mode = 0;
            }
        }
    }

    ActionPanel(final PanelHost host, Composite parent, final String[] aliases) {
        this.host = host;
        // host is set before the superclass constructor runs, so any overridden method that
        // constructor calls already sees it.
        super(parent, aliases);
    }

    @Override
    protected void init() {
        createToolbar();

        host.combo = new ComboField(DisplayHolder.container, strings[2], host.model.lookup.values, strings[4]);
        // The intersection cast makes the lambda serializable; refresh runs accepts again against
        // the new selection.
        host.combo.addHandler(SWT.Selection, (Listener & Serializable) e -> {
            refresh();
        });

        createTable();
    }

    @Override
    protected TResult loadResult() {
        return AppBootstrap.settings.loadResult();
    }

    @Override
    protected boolean accepts(TObject row) {

        // Both checks must pass; a combo mismatch rejects the row before the column search runs.
        if (!DateFormats.matches(host.combo, row)) {
            return false;
        }

        if (!matchesAny(row, strings[7], strings[13])) {
            return false;
        }

        return true;
    }

    @Override
    public String formatValue(TObject row, String columnName) {

        // Column names are compared without regard to case; only the two named columns get extra
        // formatting.
        if (columnName.equalsIgnoreCase(strings[11])) {
            return row.get(columnName).toUpperCase();
        } else if (columnName.equalsIgnoreCase(strings[5])) {
            return ValueFormatter.format(row.get(columnName));
        }

        return row.get(columnName);
    }

    @Override
    protected Color getBackground(TObject row, String columnName) {
        // White is used only for column strings[19] when the status matches; column strings[12]
        // always gets the highlight; any other cell gets null.
        if (columnName.equalsIgnoreCase(strings[19])) {

            String status = row.get(strings[10])
                    .toUpperCase();
            if (status.equals("") || status.equals("") || status.equals("") || status.equals("")) {
                return Colors.WHITE.toColor();
            }
        }
        if (columnName.equalsIgnoreCase(strings[12])) {
            return Palette.highlight;
        }

        return null;
    }

    @Override
    protected Font getFont(TObject row, String columnName) {
        // Unlike the other hooks, this compares with String.matches, so the whole column name must
        // match strings[19] as a regular expression, with case counting.
        if (columnName.matches(strings[19])) {
            return boldFont;
        }

        return null;
    }

    @Override
    protected Color getForeground(TObject row, String columnName) {
        if (columnName.equalsIgnoreCase(strings[14])) {
            String status = row.get(strings[3])
                    .toUpperCase();
            // The first match wins, so a status in this group is red even if the yellow test would
            // also match.
            if (status.equals("") || status.equals("") || status.equals("")) {
                return Colors.RED.toColor();
            }
            if (status.equals("")) {
                return Colors.YELLOW2.toColor();
            }
            return null;
        }

        return null;
    }

    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(this).start();
    }

    @Override
    public void onNew() {

        // The new row is built from host.model and handed to onSelect as if the user had picked
        // it.
        TObject setting = new RowBuilder(host.model).create();
        onSelect(setting);
    }

    @Override
    public void onSelect(TObject setting) {
    }

    @Override
    public void onDelete(TObject setting) {

        // The row's integer column is stored under SettingKey.EXCLUDEALERTS before the message is
        // shown; applyResult(true) then reapplies the result.
        AppBootstrap.settings.set(SettingKey.EXCLUDEALERTS, setting.getInt(strings[16]));
        Widgets.showInfo(strings[17]);

        applyResult(true);
    }

    @Override
    protected void createDetails(Composite composite, TObject element) {
    }
}
