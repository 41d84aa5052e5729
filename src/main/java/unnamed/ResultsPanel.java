package unnamed;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

import shop.ActionRunner;
import shop.BasePanel;
import shop.Colors;
import shop.DateFormats;

import tobject.TObject;
import tobject.TResult;

class ResultsPanel extends BasePanel
{
    final ResultsState state;
    private static final String[] strings;
    
    // Decodes the string table: two blobs of length-prefixed segments, each XOR-masked with a per-blob key.
    static {
        String[] strings2 = new String[17];
        int n = 0;
        String string = "";
        int n2 = ""
                .length();
        char c = '\u0006';
        int i = -1;
        int key = 42;
        boolean secondBlob = false;
        while (true) {
            ++i;
            final char[] chars = string.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                final int mask;
                switch (j % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                ++j;
            } while (j < chars.length);
            strings2[n++] = new String(chars).intern();
            if ((i += c) < n2) {
                c = string.charAt(i);
                continue;
            }
            if (secondBlob) {
                break;
            }
            string = "";
            n2 = "".length();
            c = '\u0007';
            i = -1;
            key = 22;
            secondBlob = true;
        }
        strings = strings2;
    }
    
    ResultsPanel(final ResultsState state, final Composite composite, final String[] columns) {
        this.state = state;
        super(composite, columns);
    }
    
    @Override
    protected void init() {
        this.createTable();
        this.enableAutoRefresh(ResultsPanel.strings[14], 240000);
    }
    
    @Override
    protected void createDetails(final Composite composite, final TObject tObject) {
        DateFormats.fill(this.createColumns(1), tObject, ResultsPanel.strings[5]);
    }
    
    @Override
    protected TResult loadResult() {
        final boolean b = AccessCheck.enabled();
        final TResult result = new TResult();
        for (final TObject tObject : this.state.model.objects) {
            final TResult clone = tObject.getResult(ResultsPanel.strings[6]).clone();
            clone.addColumn(ResultsPanel.strings[1], tObject.get(ResultsPanel.strings[7]));
            clone.addColumn(ResultsPanel.strings[9], tObject.get(ResultsPanel.strings[10]));
            result.append(clone);
            if (b) {
                break;
            }
        }
        return result;
    }
    
    @Override
    protected void updateSummary() {
        this.state.model.put(ResultsPanel.strings[8], this.state.model.summarize(this.getTable().selectedRows()));
    }
    
    @Override
    public void onNew() {
    }
    
    @Override
    public void onSelect(final TObject tObject) {
    }
    
    @Override
    public void onDelete(final TObject tObject) {
    }
    
    @Override
    protected void startBackgroundLoad() {
        new ActionRunner(this, ResultsPanel.strings[3]).start();
    }
    
    @Override
    protected boolean accepts(final TObject tObject) {
        return super.matchesAny(tObject, new String[] { ResultsPanel.strings[12], ResultsPanel.strings[16], ResultsPanel.strings[13] });
    }
    
    @Override
    public String formatValue(final TObject tObject, final String anotherString) {
        if (anotherString.equalsIgnoreCase(ResultsPanel.strings[11])) {
            return ResultsPanel.strings[15];
        }
        return super.cellText(tObject, anotherString);
    }
    
    @Override
    protected Font getFont(final TObject tObject, final String s) {
        if (s.matches(ResultsPanel.strings[0])) {
            return this.boldFont;
        }
        return null;
    }
    
    @Override
    protected Color getBackground(final TObject tObject, final String anotherString) {
        if (anotherString.equalsIgnoreCase(ResultsPanel.strings[2])) {
            return Colors.YELLOW2.getColor();
        }
        return null;
    }
    
    @Override
    protected Color getForeground(final TObject tObject, final String anotherString) {
        if (anotherString.equalsIgnoreCase(ResultsPanel.strings[11])) {
            return Colors.WHITE.getColor();
        }
        if (anotherString.equalsIgnoreCase(ResultsPanel.strings[4])) {
            return Palette.accentColor;
        }
        return null;
    }
}
