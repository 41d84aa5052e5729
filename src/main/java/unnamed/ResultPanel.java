package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ActionRunner;
import shop.BasePanel;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ResultPanel extends BasePanel
{
    final SetupPage model;

    ResultPanel(SetupPage model, Composite parent, String[] strings) {
        super(parent, strings);
        this.model = model;
    }

    @Override
    protected TResult loadResult() {
        return model.initial ? model.verifyResult : model.database.listAll();
    }

    @Override
    protected boolean accepts(TObject o) {
        return true;
    }

    @Override
    protected void createDetails(Composite p, TObject s) {}

    @Override
    public void onNew() {}

    @Override
    public void onSelect(TObject s) {}

    @Override
    public void onDelete(TObject s) {}

    @Override
    protected void init() {
        addToolItem(S[7]).addListener(SWT.Selection, (Listener & Serializable) e -> {
            if(Widgets.confirm(S[4], S[2])) {
                model.database.reset();
                model.startHashing();
            }
        });
    }

    @Override
    protected void startBackgroundLoad() {
        new ActionRunner(this, model.database.getPath(), model.database.getPath()).start();
    }

    private static final String[] S;
    static {
        // unpacks the string table: length-prefixed chunks, each XOR-ed with a per-part key and a 7-char cycle
        final String cycle = "%gMI{B`";
        String[] strings = new String[10];
        int n = 0;
        String packed = "";
        int length = packed.length();
        char chunk = '"';
        int key = 101;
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
            chunk = '\u0002';
            key = 55;
            second = true;
            pos = -1;
        }
        S = strings;
    }
}
