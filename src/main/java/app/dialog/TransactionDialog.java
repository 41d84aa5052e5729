package app.dialog;

import java.time.LocalDateTime;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import tobject.TObject;
import tobject.TResult;

/**
 * The sessions and processes (the server's summary records) of the node of a row of the client
 * view in the last day.
 */
class TransactionDialog extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    private final TResult rows;

    TransactionDialog(final TObject row) {
        super(row.get(ResultTable.NODE_NAME), 1024, 640);
        this.rows = HistoryDialog.activity(row, LocalDateTime.now().minusDays(1));
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        addTable(area, rows);
        return area;
    }
}
