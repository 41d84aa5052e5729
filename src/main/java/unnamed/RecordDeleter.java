/*
 * Shows the names of the rows selected in a panel and, once confirmed, deletes each one through
 * the session's delete command. The rows are taken once, when the dialog is built; with none, OK
 * stays disabled and only a message is shown.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.BaseEditor;
import shop.BasePanel;
import shop.LabelField;
import shop.Widgets;
import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * Asks to confirm, then deletes the rows checked (or else selected) in a page's table from the
 * server, through the delete command of the session's active data set. Each object is named by
 * the first value of its row.
 */
public class RecordDeleter extends BaseEditor {

    private static final long serialVersionUID = 1L;

    private final TResult rows;

    public RecordDeleter(Session2 session, BasePanel panel) {
        super(session.getName(), session);
        this.rows = panel.getSelectedRows();
        setMessage(rows.isEmpty() ? "Nothing is selected." : "Delete these objects from the server?");
        setOkEnabled(!rows.isEmpty());
    }

    public boolean show() { return open(); }

    @Override
    protected void createContents(Composite parent) {
        final Composite list = Widgets.createComposite(parent, 1);
        for (TObject row : rows) {
            new LabelField(list, nameOf(row));
        }
    }

    @Override
    protected boolean apply() throws ServiceException {
        for (TObject row : rows) {
            // Each delete replaces the dialog's result, so only the last call's outcome is kept; a
            // ServiceException ends the loop, and the later rows are not deleted.
            setResult(session.delete(nameOf(row)));
        }
        return true;
    }

    private static String nameOf(TObject row) {
        // The name is the text of the row's first entry in iteration order; a row without entries
        // yields an empty string.
        final Iterator<Map.Entry<String, Property>> entries = row.iterator();
        return entries.hasNext() ? entries.next().getValue().text : "";
    }
}
