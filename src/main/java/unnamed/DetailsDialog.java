/*
 * A dialog with two modes. Built from a session, it reads the session's settings record and lists
 * its values; built from an HTML string, it shows that text in a browser. The html field is null
 * only in the first mode, and createDialogArea picks the mode by testing it.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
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
    private final String html;

    public DetailsDialog(Session2 session) throws ServiceException {
        super(session.getName(), 640);
        // The settings are read once, while the dialog is built; a ServiceException stops the
        // dialog from being made.
        this.details = session.getSettings(true);
        this.html = null;
    }

    /** Shows a stored HTML document (a sent report) under the title. */
    public DetailsDialog(String html, String title) {
        super(title, 900, 700);
        this.details = null;
        // A null HTML becomes the empty string, so the browser mode is still chosen.
        this.html = html == null ? "" : html;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        if (html != null) {
            final Browser browser = new Browser(area, SWT.NONE);
            browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            browser.setText(html);
            return area;
        }
        addValues(area, details);
        return area;
    }
}
