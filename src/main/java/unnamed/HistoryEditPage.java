package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.Widgets;
import tobject.TObject;

/**
 * Changes the archive copy group of a management class.
 */
class HistoryEditPage extends TablePage {

    private static final long serialVersionUID = 1L;

    HistoryEditPage(Session2 session, TObject copyGroup) throws ServiceException {
        super(session);
        useArchiveFields();
        this.record = copyGroup.clone();
        setTitle("Archive copy group");
        setDescription("Change the archive copy group of " + copyGroup.get(CLASS) + ".");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = Widgets.createGrid(parent, 2);
        createNameFields(grid);
        createCopyGroupFields(grid);
    }

    @Override
    protected boolean apply() throws ServiceException {
        return writeTo(record) && check(DataReader.change(record));
    }
}
