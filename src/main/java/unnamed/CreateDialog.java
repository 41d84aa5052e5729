/*
 * A form with the pool name fixed and one required directory field. writeTo refuses to write until
 * that field validates. store then defines the directory text for the pool as it was entered and
 * resets the session's storage pool directory table.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import shop.TextField;
import tobject.TObject;
import tobject.TResult;

/**
 * Adds directories to a directory-container storage pool (several directories separated by
 * commas).
 */
class CreateDialog extends ObjectForm {

    private static final long serialVersionUID = 1L;

    private TextField directories;

    CreateDialog(Session2 session, String pool) {
        super("Storage pool " + pool, session, new TObject().put("STGPOOL_NAME", pool));
        setDescription("Add directories to the storage pool.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, record.getTypeName("STGPOOL_NAME"), record.get("STGPOOL_NAME")).emphasize();
        directories = text(grid, record.getTypeName("DIRECTORY"), "DIRECTORY", null, 1024).required();
    }

    @Override
    protected boolean writeTo(TObject target) {
        // && stops at a failed validation, so an empty field never reaches the record.
        return validate(directories) && super.writeTo(target);
    }

    @Override
    TResult store() throws ServiceException {
        // The whole text, commas included, goes into one define call.
        final TResult done = session.defineObject("stgpooldirectory", new TObject(), record.get("STGPOOL_NAME"),
                record.get("DIRECTORY"));
        session.reset(DriveType.STGPOOLDIRS);
        return done;
    }
}
