package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.LabelField;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class ItemDetailPanel extends BasePanel
{
    final SetupPage model;

    ItemDetailPanel(SetupPage model, Composite parent, String[] strings) {
        super(parent, strings);
        this.model = model;
    }

    @Override
    protected TResult loadResult() {
        if(!model.initial) model.runCheck();
        return model.checkResult;
    }

    @Override
    protected boolean accepts(TObject o) {
        return matchesAny(o, new String[] {S[16], S[10], S[6], S[12]});
    }

    @Override
    protected void createDetails(Composite p, TObject s) 
    { 
        Composite lp = getDetailArea();
        new LabelField(lp, S[8], s.get(S[2]));
    }

    @Override
    protected Font getFont(TObject o, String h) {
        if(!h.equalsIgnoreCase(S[4])) return null;
        if(!o.get(S[4]).toUpperCase().contains(S[15])) return null;
        return highlightFont;
    }

    @Override
    public String formatValue(TObject o, String h) {
        if ( h.equalsIgnoreCase(S[11]) ) {
            return ValueFormatter.format(o.get(h));
        }
        return super.formatValue(o, h);
    }
    
    @Override
    public void onNew() {}

    @Override
    protected void startBackgroundLoad() {
       new shop.ActionRunner(model, this).start();
    }

    @Override
    public void onSelect(TObject s) {}

    @Override
    public void onDelete(TObject s) {}

    @Override
    protected void init() {
        addToolItem(S[14]).addListener(SWT.Selection, (Listener & Serializable) event -> {
            new FilterDialog(model).open();
        });
        createToolbar();
        layoutBar();
    }

    private static final String[] S;
    static {
        // unpacks the string table: length-prefixed chunks, each XOR-ed with a per-part key and a 7-char cycle
        final String cycle = "\u0012\u0014qT~8B";
        String[] strings = new String[17];
        int n = 0;
        String packed = "";
        int length = packed.length();
        char chunk = ' ';
        int key = 117;
        boolean second = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] data = packed.substring(pos, pos + chunk).toCharArray();
            int i = 0;
            do {
                data[i] ^= key ^ cycle.charAt(i % 7);
                i++;
            } while (i < data.length);
            strings[n++] = new String(data).intern();
            if ((pos += chunk) < length) {
                chunk = packed.charAt(pos);
                continue;
            }
            if (second) {
                break;
            }
            packed = "";
            length = packed.length();
            chunk = '\u0005';
            key = 1;
            second = true;
            pos = -1;
        }
        S = strings;
    }
}
