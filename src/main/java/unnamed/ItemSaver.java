/*
 * Form that edits one library drive. The library and drive names are shown as fixed labels, and
 * serial, element and online state get editable fields. store hands parameters() and the two names
 * to session.updateObject for the object type drive.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

/**
 * Changes a drive of a library: its serial number, element address and whether it is online.
 */
class ItemSaver extends ObjectForm {

    private static final long serialVersionUID = 1L;

    ItemSaver(Session2 session, TObject drive) throws ServiceException {
        super("Drive " + drive.get("DRIVE_NAME"), session, drive);
        setDescription("Change the drive.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, record.getTypeName("LIBRARY_NAME"), record.get("LIBRARY_NAME")).emphasize();
        new LabelField(grid, record.getTypeName("DRIVE_NAME"), record.get("DRIVE_NAME")).emphasize();
        text(grid, record.getTypeName("DRIVE_SERIAL"), "DRIVE_SERIAL", "SERIAL", 64);
        text(grid, record.getTypeName("ELEMENT"), "ELEMENT", "ELEMENT", 16);
        check(grid, record.getTypeName("ONLINE"), "ONLINE", "ONLINE");
    }

    @Override
    TResult store() throws ServiceException {
        // The key names come from the record as it was loaded. The form shows them only as labels,
        // so the edit cannot move the update to another drive.
        return session.updateObject("drive", parameters(), record.get("LIBRARY_NAME"), record.get("DRIVE_NAME"));
    }
}
