package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import shop.ActionRunner;
import shop.BasePanel;
import tobject.TObject;
import tobject.TResult;

class ListPanel extends BasePanel {
    final TableHost host;

    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] values = new String[6];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char shift = '\u000e';
        int offset = -1;
        decode: while (true) {
            int keyState = 28;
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
                        mask = 19;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 78;
                        break;
                    }
                    charArray[charIndex] = (char) (charArray[charIndex] ^ (keyState ^ mask));
                    charIndex++;
                } while (charIndex < charArray.length);

                String decoded = new String(charArray).intern();
                switch (mode) {
                case 0:
                    values[index++] = decoded;
                    if ((offset += shift) < encodedLength) {
                        shift = encoded.charAt(offset);
                        break;
                    }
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
                    shift = 13;
                    offset = -1;
                    break;
                }
                keyState = 7;
                offset++;
                chunk = encoded.substring(offset, offset + shift);
                mode = 0;
            }
        }
    }

    ListPanel(final TableHost host, Composite parent, final String[] aliases, final EnumSet modes) {
        this.host = host;
        super(parent, aliases, modes);
    }

    @Override
    protected void init() {
        createTable();
    }

    @Override
    protected TResult loadResult() {

        boolean restricted = AccessCheck.isRestricted();

        host.result.clear();

        for (TObject incidence : host.model.selection.rows) {
            try {
                TResult result = new Session2(incidence).toResult();

                result.addColumn(strings[2], incidence.get(strings[5]));

                host.result.append(result);

            } catch (ServiceException e) {
                // rows that fail to load are skipped
            }
            // stops after the first row when the flag is set
            if (restricted) {
                break;
            }
        }

        return host.result;
    }

    @Override
    protected Color getForeground(TObject row, String columnName) {
        if (columnName.equalsIgnoreCase(strings[2])) {
            return Palette.highlight;
        }
        return null;
    }

    @Override
    protected boolean accepts(TObject row) {
        return matchesAny(row, new String[]{strings[0], strings[3], strings[1]});
    }

    @Override
    protected void startBackgroundLoad() {
        new ActionRunner(this, strings[4]).start();
    }

    @Override
    public void onNew() {
    }

    @Override
    public void onSelect(TObject setting) {
    }

    @Override
    public void onDelete(TObject setting) {
    }

    @Override
    protected void createDetails(Composite composite, TObject element) {
    }
}
