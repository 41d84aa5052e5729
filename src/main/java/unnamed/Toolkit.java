/*
 * Builds a copy group form for one management class from its row, and sends the changed row with
 * the session's change command.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.Widgets;
import tobject.TObject;

/**
 * Changes the backup copy group of a management class (HistoryEditPage: the archive one).
 */
class Toolkit extends TablePage {

    private static final long serialVersionUID = 1L;

    Toolkit(Session2 session, TObject copyGroup) throws ServiceException {
        this(session, copyGroup, false);
    }

    Toolkit(Session2 session, TObject copyGroup, boolean archive) throws ServiceException {
        super(session);
        if (archive) {
            useArchiveFields();
        }
        // Edits go into a clone, so the caller's row is unchanged; useArchiveFields has already
        // run above, before any field is built from this record.
        this.record = copyGroup.clone();
        setTitle(archive ? "Archive copy group" : "Backup copy group");
        setDescription("Change the " + (archive ? "archive" : "backup") + " copy group of " + copyGroup.get(CLASS) + ".");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = Widgets.createGrid(parent, 2);
        createNameFields(grid);
        createCopyGroupFields(grid);
    }

    @Override
    protected boolean apply() throws ServiceException {
        // When writeTo fails validation, the change command is not sent.
        return writeTo(record) && check(DataReader.change(record));
    }
}
