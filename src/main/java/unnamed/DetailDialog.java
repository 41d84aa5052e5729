/*
 * A dialog with the library's values, a "Paths" heading and a table of its paths. The paths are
 * read once, when the dialog is constructed; if that read fails, the error is shown and the table
 * is empty.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The details of a library: its values and the paths to it.
 */
class DetailDialog extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    private final TObject library;
    private final TResult paths;

    DetailDialog(Session2 session, TObject library) {
        super(library.get("LIBRARY_NAME"), 900, 600);
        this.library = library;
        TResult found;
        try {
            found = session.getLibraryPaths(library.get("LIBRARY_NAME"));
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            found = new TResult();
        }
        // Assigned through a local, so the final field is set exactly once on both paths.
        this.paths = found;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        addValues(area, library);
        Widgets.addHeading(area, "Paths");
        addTable(area, paths);
        return area;
    }
}
