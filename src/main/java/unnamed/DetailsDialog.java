package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import tobject.TObject;

/**
 * Shows the details of a backup server (its status record), read through its session.
 */
public class DetailsDialog extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    private final TObject details;

    public DetailsDialog(Session2 session) throws ServiceException {
        super(session.getName(), 640);
        this.details = session.getSettings(true);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        addValues(area, details);
        return area;
    }
}
