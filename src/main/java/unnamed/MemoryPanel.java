package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.dialog.SessionState;
import shop.Colors;
import shop.ComboField;
import shop.ComboField2;
import shop.LabelField2;
import shop.QueryBuilder;
import shop.func.Formatter;

import tobject.TObject;
import tobject.TResult;

class MemoryPanel extends shop.BasePanel {
    final PanelState state;

    MemoryPanel(PanelState state, Composite parent, String[] columns, EnumSet features) {
        this.state = state;
        super(parent, columns, features);
    }

    @Override
    protected void init() {
        createToolbar();
        getButton(strings[26]).addListener(SWT.Selection, (Listener & Serializable) event ->
                { startRun(); setRunning(true); });

        state.categoryField = new ComboField(areas.controls, strings[27],
                shop.DateFormats.format, strings[19]);
        state.categoryField.addListener(SWT.Selection, (Listener & Serializable) event ->
                { startRun(); setRunning(true); });
        layoutBar();
        QueryBuilder queries = new QueryBuilder(state.context.queryConfig).withQuery(
                strings[28]);
        state.queryField = new ComboField2(areas.controls, queries);
        state.queryField.addListener(SWT.Selection, (Listener & Serializable) event ->
                refresh());
        layoutBar();
        state.countLabel = new LabelField2(areas.status, strings[7], "").create();
        state.sumLabel = new LabelField2(areas.status, strings[30], "").create();

        if (SessionState.getInstance().getTabSize().x < 1300) {
            state.categoryField.setWidth(100);
            state.queryField.setWidth(100);
        }
    }

    @Override protected TResult loadResult() {
        return state.results;
    }

    @Override protected void updateSummary() {
        TResult results = getVisibleResult();
        state.countLabel.setValue((Object) (Formatter.format(results.sumLong(strings[4])) + " "));
        state.sumLabel.setValue((Object) Formatter.format(results.sum(strings[25]), Formatter.MB));
        areas.status.layout(true);
    }

    @Override protected boolean accepts(TObject o) {
        if (!shop.DateFormats.matches(state.queryField, o)) return false;
        return matchesAny(o, strings[23], strings[11], strings[2], strings[8]);
    }

    @Override protected void startBackgroundLoad() {
        new shop.ActionRunner(this, strings[10]).start();
    }

    @Override public void onNew() {
    }

    @Override public void onSelect(TObject element) {
    }

    @Override public void onDelete(TObject element) {
    }

    // Clears the results and starts loading them
    private void startRun() {
        ResultLoader loader = new ResultLoader(state.context.loadConfig);
        if (!loader.open()) return;
        int category = state.categoryField.getIntValue();
        state.results.clear();
        new LoadTask(this, strings[3], "", loader, category).start();
    }

    @Override protected Color getForeground(TObject o, String column) {
        if (column.equalsIgnoreCase(strings[13]) && !o.isSet(column) &&
                Math.abs(o.getDouble(column)) < 30)
            return Colors.DARKGREEN.getColor();
        if (column.equalsIgnoreCase(strings[13]) && !o.isSet(column) &&
                o.getDouble(column) > 0)
            return Colors.RED.getColor();
        if (column.equalsIgnoreCase(strings[13]) && !o.isSet(column))
            return Colors.BLUE.getColor();
        if (column.equalsIgnoreCase(strings[14]))
            return Palette.highlight;
        return null;
    }

    @Override public String formatValue(TObject o, String column) {
        if (column.equalsIgnoreCase(strings[24]))
            return Formatter.format(o.get(column), Formatter.MB);
        if (column.equalsIgnoreCase(strings[21]) && !o.isSet(column) &&
                Math.abs(o.getDouble(column)) < 30)
            return strings[29];
        if (column.equalsIgnoreCase(strings[21]) && !o.isSet(column) &&
                o.getDouble(column) > 0)
            return "" + Formatter.format(o.get(column), Formatter.MB);
        if (column.equalsIgnoreCase(strings[21]) && !o.isSet(column))
            return "" + Formatter.format(Double.valueOf(Math.abs(o.getDouble(column))), Formatter.MB);
        if (column.equalsIgnoreCase(strings[18]))
            return o.getAsText(column);
        return o.get(column);
    }

    @Override protected void createDetails(Composite gp, TObject element) {
        Composite info = createColumns(1);
        state.context.showDetails(info, element);
    }

    private static final String[] strings;
    static {
        String[] tmp = new String[32];
        int count = 0;
        String enc = "";
        int len = enc.length();
        char ch = '\u001e';
        int off = -1;
        int key = 22;
        boolean lastPart = false;
        // Each chunk is preceded by its length and XOR-encoded with a rolling key
        while (true) {
            off++;
            char[] chars = enc.substring(off, off + ch).toCharArray();
            int i = 0;
            do {
                chars[i] ^= key ^ (switch (i % 7) { case 0 -> 36; case 1 -> 27; case 2 -> 119; case 3 -> 22; case 4 -> 102; case 5 -> 111; default -> 126; });
                i++;
            } while (i < chars.length);
            tmp[count++] = new String(chars).intern();
            if ((off += ch) < len) {
                ch = enc.charAt(off);
                continue;
            }
            if (lastPart) break;
            enc = "";
            len = enc.length();
            ch = '\u0005';
            off = -1;
            key = 59;
            lastPart = true;
        }
        strings = tmp;
    }
}
