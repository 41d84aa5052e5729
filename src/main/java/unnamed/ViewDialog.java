/*
 * Opens a dialog titled with the session's name and fills its area with the values of one row.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import tobject.TObject;

/**
 * Shows the values of one row (a client node of a server) read-only, titled with the server.
 */
public class ViewDialog extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    private final TObject row;

    public ViewDialog(Session2 session, TObject row) {
        super(session.getName(), 640);
        this.row = row;
    }

    /** Shows the node of that name as the server reports it now. */
    public ViewDialog(Session2 session, String node) {
        // The row is read from the session when the dialog is constructed, not when it opens.
        this(session, session.getRecord(node));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        addValues(area, row);
        return area;
    }
}
