/*
 * Shows the report rows of the settings store in a table, with a Run now button below it. The
 * button takes the row at the table's selection index, hands it to ReportRunner.runNow and reports
 * the start in the status line. This relies on the table keeping the order of reports.
 */
package app.dialog;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

import app.AppBootstrap;
import app.ReportRunner;
import shop.BaseDialog2;
import shop.Widgets;
import tobject.TResult;

/**
 * The mail report definitions of the settings store, for managers: the selected report can be run
 * at once instead of waiting for its next pass.
 */
public class ReportDialog extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    /**
     * Read when the dialog object is made, before its area is built.
     */
    private final TResult reports = AppBootstrap.settings.getReportItems();

    public ReportDialog() {
        super("Reports", 800, 480);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Table table = addTable(area, reports);
        Widgets.createButton(area, "Run now").addListener(SWT.Selection, (Listener & Serializable) event -> {
            final int index = table.getSelectionIndex();
            // With no row selected the index is -1, and the click does nothing.
            if (index >= 0) {
                ReportRunner.runNow(reports.get(index));
                Widgets.showStatus("Report started: " + reports.get(index).get("NAME"));
            }
        });
        return area;
    }
}
