/*
 * Shows totals over the controller's results: the first row's pool name, the row count, the summed
 * protected data and savings, and the savings share. Below them, the rows appear as a table.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.LabelField;
import shop.Widgets;
import shop.func.Formatter;
import tobject.TResult;

/**
 * The totals of the deduplication statistics that the view loaded last (one storage pool):
 * protected data, savings and their share, and the rows themselves.
 */
class DedupSummaryDialog extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    private final TResult rows;

    DedupSummaryDialog(SearchController controller) {
        super("Deduplication", 1000, 640);
        this.rows = controller.results;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite totals = Widgets.createGrid(area, 2);
        final double protectedMb = rows.sum("TOTAL_DATA_PROT_MB");
        final double savedMb = rows.sum("TOTAL_DEDUP_SAVINGS_MB");
        // Only the first row's pool name is shown; an empty result shows an empty value.
        new LabelField(totals, tobject.Property.typeNameOf("STGPOOL_NAME"), rows.isEmpty() ? "" : rows.first().get("STGPOOL_NAME"));
        new LabelField(totals, "Rows", String.valueOf(rows.size()));
        new LabelField(totals, "Protected data", Formatter.format(protectedMb, Formatter.MB));
        new LabelField(totals, "Saved by deduplication", Formatter.format(savedMb, Formatter.MB));
        // The share is the savings over the protected data, in percent with one decimal: 500 MB
        // saved of 2000 MB gives 25.0 %; with no protected data it stays empty instead of dividing
        // by zero.
        new LabelField(totals, "Savings", protectedMb > 0 ? String.format("%.1f %%", 100 * savedMb / protectedMb) : "");
        addTable(area, rows);
        return area;
    }
}
