package unnamed;

import java.io.Serializable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.CheckBoxField;
import shop.Colors;
import shop.ComboField;
import shop.Counter;
import shop.LabelField;
import shop.LabelField2;
import shop.Widgets;
import shop.func.Formatter;

import tobject.TObject;
import tobject.TResult;

class SearchPanel
	extends BasePanel
{
    final SearchState context;
    private static final String[] strings;
    
    // Decodes the string table: two blobs of length-prefixed segments, each XOR-masked with a per-blob key.
    static {
        String[] strings2 = new String[28];
        int n = 0;
        String string = "";
        int n2 = ""
                .length();
        char c = '\u0005';
        int i2 = -1;
        int key = 11;
        boolean secondBlob = false;
        while (true) {
            ++i2;
            final char[] chars = string.substring(i2, i2 + c).toCharArray();
            int j = 0;
            do {
                final int mask;
                switch (j % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                ++j;
            } while (j < chars.length);
            strings2[n++] = new String(chars).intern();
            if ((i2 += c) < n2) {
                c = string.charAt(i2);
                continue;
            }
            if (secondBlob) {
                break;
            }
            string = "";
            n2 = ""
                    .length();
            c = ' ';
            i2 = -1;
            key = 45;
            secondBlob = true;
        }
        strings = strings2;
    }
    
    SearchPanel(final SearchState context, final Composite composite, final String[] columns) {
        this.context = context;
        super(composite, columns);
    }
    
    @Override
    protected void init() {
        this.createTable();
        this.layoutBar();
        this.context.primaryCountLabel = new LabelField2(this.areas.statusArea, SearchPanel.strings[13], "").create();
        this.context.primaryCountLabel.setWidth(45);
        this.context.secondaryCountLabel = new LabelField2(this.areas.statusArea, SearchPanel.strings[10], "").create();
        this.context.secondaryCountLabel.setWidth(45);
        this.context.optionCheckBox = new CheckBoxField(this.areas.controlArea, SearchPanel.strings[4], true);
        this.context.optionCheckBox.addListener(13, (Listener & Serializable) event -> this.reload(true));
        (this.context.searchCombo = new ComboField(this.areas.controlArea, SearchPanel.strings[21], this.context.searchItems, this.context.searchText).setWidth(300)).addListener(13, (Listener & Serializable) event -> this.reload(true));
    }
    
    @Override
    protected TResult loadResult() {
        try {
            if (this.context.searchCombo != null) {
                final String s = this.context.searchCombo.getText("");
                if (this.context.optionCheckBox.isChecked()) {
                    return this.context.service.findWithOption(this.context.searchTarget, s);
                }
                return this.context.service.find(this.context.searchTarget, s);
            }
            return this.context.service.findWithOption(this.context.searchTarget, this.context.searchText);
        }
        catch (final ServiceException ex) {
            Widgets.showError(ex.getMessage());
            return TResult.EMPTY;
        }
    }
    
    @Override
    protected boolean accepts(final TObject tObject) {
        return super.matchesAny(tObject, new String[] { SearchPanel.strings[18] });
    }
    
    @Override
    public String formatValue(final TObject tObject, final String s) {
        try {
            if (s.matches(SearchPanel.strings[11])) {
                return Formatter.format(tObject.getDouble(s), Formatter.MB);
            }
        }
        catch (final IllegalArgumentException ex) {
            throw ex;
        }
        return tObject.get(s);
    }
    
    @Override
    public void onNew() {
    }
    
    @Override
    protected void updateSummary() {
        final Counter[] flags = FlowState.markers();
        int n = 0;
        int n2 = 0;
        for (TObject tObject : this.getVisibleResult()) {
            try {
                if (tObject.equalsAny(SearchPanel.strings[2], new String[] { SearchPanel.strings[15] })) {
                    ++n;
                }
            }
            catch (final IllegalArgumentException ex) {
                throw ex;
            }
            try {
                if (tObject.equalsAny(SearchPanel.strings[2], new String[] { SearchPanel.strings[12] })) {
                    ++n2;
                }
            }
            catch (final IllegalArgumentException ex2) {
                throw ex2;
            }
            if (flags != null) {
                break;
            }
        }
        this.context.primaryCountLabel.setValue(Integer.valueOf(n));
        this.context.secondaryCountLabel.setValue((Object) String.valueOf(n2));
    }
    
    @Override
    protected TObject createTemplate() {
        return this.context.service.create(SearchPanel.strings[16]);
    }
    
    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(this, this.context.service).start();
    }
    
    @Override
    protected Color getBackground(final TObject tObject, final String s) {
        try {
            if (tObject.equalsAny(SearchPanel.strings[2], new String[] { SearchPanel.strings[3] })) {
                return Colors.YELLOW.getColor();
            }
        }
        catch (final IllegalArgumentException ex) {
            throw ex;
        }
        try {
            if (tObject.equalsAny(SearchPanel.strings[2], new String[] { SearchPanel.strings[6], SearchPanel.strings[14] })) {
                return Colors.RED.getColor();
            }
        }
        catch (final IllegalArgumentException ex2) {
            throw ex2;
        }
        return null;
    }
    
    @Override
    public void onSelect(final TObject tObject) {
    }
    
    @Override
    public void onDelete(final TObject tObject) {
    }
    
    @Override
    protected void createDetails(final Composite composite, final TObject tObject) {
        final Composite v = this.getDetailArea();
        new LabelField(v, SearchPanel.strings[22], tObject.get(SearchPanel.strings[24]));
        new LabelField(v, SearchPanel.strings[7], tObject.get(SearchPanel.strings[0]));
    }
}
