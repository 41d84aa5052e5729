/*
 * Shows a date-bounded report table in an SWT panel that keeps its widgets in a shared ReportTabs
 * context. init builds a toolbar with from and to date fields, a reload button, a summary label
 * and a filter combo. loadResult reads the dates from those fields and fetches rows through the
 * context's service, and updateSummary totals two columns into the label. Per-row hooks then
 * format cells, colour one column, filter rows by the combo and the search columns, and lay out a
 * details view. Every label text and column key is taken from the STRINGS table, which the static
 * initializer fills once.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Dates;

import shop.BasePanel;
import shop.Colors;
import shop.DateFormats;
import shop.DateTimeField;
import shop.ComboField2;
import shop.LabelField;
import shop.LabelField2;
import shop.QueryBuilder;
import shop.Widgets;
import shop.func.Formatter;

import tobject.TObject;
import tobject.TResult;

class DateRangePanel extends BasePanel {

    /**
     * Shared holder for the toolbar widgets: init stores the date fields, summary label and filter
     * combo here, and the load, summary and filter hooks read them back through it.
     */
    final ReportTabs context;
    /**
     * Sized for 77 entries; every use in this class picks an entry by a fixed index.
     */
    private static final String[] STRINGS;

    // Decodes the string table: length-prefixed chunks, each XOR-masked with a per-block key.
    static {
        String[] strings = new String[77];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u001b';
        int pos = -1;
        while (true) {
            pos++;
            strings[count++] = decode(data.substring(pos, pos + chunkLength), 47);
            if ((pos += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        data = "";
        dataLength = data.length();
        chunkLength = '\u0012';
        pos = -1;
        while (true) {
            pos++;
            strings[count++] = decode(data.substring(pos, pos + chunkLength), 9);
            if ((pos += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        STRINGS = strings;
    }

    /**
     * Each character is XORed with the given key combined with one of seven masks, chosen by its
     * index modulo 7. For example, with key 47, index 8 gives 8 % 7 = 1, so mask 27 and an
     * effective XOR of 47 ^ 27 = 52. Interning lets equal results share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 87;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 31;
                    break;
                default:
                    mask = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    DateRangePanel(
            final ReportTabs context,
            Composite parent,
            final String[] args
    ) {
        this.context = context;
        // context is assigned before the superclass constructor runs. Any overridden method that
        // the superclass constructor calls therefore already sees it set.
        super(parent, args);
    }

    @Override protected void init() {
        createToolbar();
        // The default range runs from yesterday to today, the same one-day window that loadResult
        // falls back to.
        context.fromField = new DateTimeField(toolbar.left, STRINGS[38], LocalDate.now().minusDays(1));
        context.toField = new DateTimeField(toolbar.left, STRINGS[19], LocalDate.now());
        Button button = Widgets.button(toolbar.left);
        button.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        // The intersection cast makes the lambda serializable as well as a Listener. A click calls
        // reload(true), which fetches the data again for the current dates.
        button.addListener(SWT.Selection, (Listener & Serializable) event -> reload(true));
        context.summaryLabel = new LabelField2(toolbar.left, STRINGS[69], "").create();
        // Options for the filter combo come from a query over the context's extra items.
        final QueryBuilder query = new QueryBuilder(context.extraItems)
                .select(STRINGS[70]);
        context.filterCombo = new ComboField2(toolbar.right, query);
        // Changing the filter calls refresh() instead of reload(true), so no new fetch is started
        // from here.
        context.filterCombo.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
    }

    @Override protected TResult loadResult() {
        try {
            // Without date fields, the range falls back to now minus one day up to now. If it is
            // 10:00, that is yesterday 10:00 to today 10:00. With fields, the start of the from
            // date and the end of the to date are used.
            LocalDateTime from = context.fromField == null ? LocalDateTime.now().minusDays(1) : context.fromField.getSelectedDateStart();
            LocalDateTime to = context.toField == null ? LocalDateTime.now() : context.toField.getSelectedDateTimeEnd();
            return context.service.fetch(from.format(Dates.QUERY_FORMAT), to.format(Dates.QUERY_FORMAT));
        } catch (ServiceException e) {
            return null;
        }
    }

    @Override protected void updateSummary() {
        TResult summaries = getResult();
        // Two numeric columns are summed over all loaded rows and formatted the same way as in the
        // table cells.
        String req = Formatter.format(summaries.sum(STRINGS[72]), Formatter.DEFAULT);
        String resp = Formatter.format(summaries.sum(STRINGS[58]), Formatter.DEFAULT);
        context.summaryLabel.setValue((Object) (req + STRINGS[39] + resp + STRINGS[49]));
        // The toolbar is laid out again because the label's new text can change its width.
        toolbar.left.layout(true);
    }

    @Override protected void startBackgroundLoad() {
        // Loading runs through an ActionRunner given this panel and the context's service.
        new shop.ActionRunner(this, context.service).start();
    }

    @Override
    public String formatValue(TObject row, String columnName) {
        // Column names match without regard to case. One number column goes through Formatter, one
        // through the long formatter, and all others are shown as stored.
        if (columnName.equalsIgnoreCase(STRINGS[72])) {
            return Formatter.format(row.get(columnName), Formatter.DEFAULT);
        } else if (columnName.equalsIgnoreCase(STRINGS[64])) {
            return row.getFormattedLong(columnName);
        }
        return row.get(columnName);
    }

    @Override
    protected Color getForeground(TObject row, String columnName) {
        if (columnName.equalsIgnoreCase(STRINGS[23])) {
            // This column is drawn red unless its value equals the single accepted value.
            // Returning null keeps the default colour.
            if (row.equalsAny(STRINGS[23], new String[]{STRINGS[52]})) return null;
            return Colors.RED.toColor();
        }
        return null;
    }

    @Override
    protected boolean accepts(TObject row) {
        // An unset combo lets every row through. Otherwise the row passes only if the context's
        // result has an object that shares its key column and carries the selected value.
        final boolean isFiltered = context.filterCombo.isUnset() || !context.result.searchObj(STRINGS[57], row.get(STRINGS[57]), STRINGS[28], context.filterCombo.getSelected()).isEmpty();
        // Rows that pass the combo must also pass matchesAny on four columns.
        return isFiltered && matchesAny(row, new String[]{STRINGS[57], STRINGS[20], STRINGS[35], STRINGS[23]});
    }

    @Override
    protected void createDetails(Composite parent, TObject data) {
        // The details use a three-column grid. Each cell is a two-column grid of label/value
        // pairs, and a two-column grid below it holds the last two fields.
        final Composite tmp = createColumns(1);
        final Composite main = Widgets.grid(tmp, 3);

        final Composite left = Widgets.grid(main, 2);
        final Composite center = Widgets.grid(main, 2);
        final Composite right = Widgets.grid(main, 2);

        // The first left-hand entry is a date field built from the service, not a plain
        // LabelField.
        DateFormats.addDateField(context.service, left, data.get(STRINGS[25]));
        new LabelField(left, STRINGS[66], data.get(STRINGS[26]));
        new LabelField(left, STRINGS[2], data.get(STRINGS[42]));
        new LabelField(left, STRINGS[55], data.get(STRINGS[50]));
        new LabelField(left, STRINGS[51], data.get(STRINGS[53]));
        new LabelField(left, STRINGS[54], data.get(STRINGS[3]));
        new LabelField(left, STRINGS[68], data.getFormattedLong(STRINGS[62]));
        new LabelField(left, STRINGS[32], Formatter.format(data.get(STRINGS[74]), Formatter.DEFAULT));

        new LabelField(center, STRINGS[7], data.get(STRINGS[56]));
        new LabelField(center, STRINGS[36], data.get(STRINGS[65]));
        new LabelField(center, STRINGS[27], data.getFormattedLong(STRINGS[48]));
        new LabelField(center, STRINGS[60], data.get(STRINGS[63]));
        new LabelField(center, STRINGS[14], data.get(STRINGS[67]));
        new LabelField(center, STRINGS[29], data.get(STRINGS[15]));
        new LabelField(center, STRINGS[8], Formatter.format(data.get(STRINGS[5]), Formatter.DEFAULT));
        new LabelField(center, STRINGS[21], Formatter.format(data.get(STRINGS[11]), Formatter.DEFAULT));

        new LabelField(right, STRINGS[37], data.get(STRINGS[45]));
        new LabelField(right, STRINGS[59], data.get(STRINGS[61]));
        new LabelField(right, STRINGS[34], data.getFormattedLong(STRINGS[13]));
        new LabelField(right, STRINGS[30], data.get(STRINGS[1]));
        new LabelField(right, STRINGS[43], data.get(STRINGS[22]));
        new LabelField(right, STRINGS[0], data.get(STRINGS[18]));
        new LabelField(right, STRINGS[71], Formatter.format(data.get(STRINGS[46]), Formatter.DEFAULT));
        new LabelField(right, STRINGS[6], Formatter.format(data.get(STRINGS[75]), Formatter.DEFAULT));

        final Composite bottom = Widgets.grid(tmp, 2);
        new LabelField(bottom, STRINGS[16], data.get(STRINGS[9]));
        new LabelField(bottom, STRINGS[76], data.get(STRINGS[44]));
    }

    /**
     * These hooks are left empty, so the panel takes no action on new, select or delete.
     */
    @Override public void onNew() {}
    @Override public void onSelect(TObject selected) {}
    @Override public void onDelete(TObject selected) {}

}
