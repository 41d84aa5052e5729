/*
 * Defines a drive, and optionally its path, in one store. The constructor seeds a DRIVES record
 * with the library, AUTODETECT for serial and element, and ONLINE set to YES. createContents adds
 * editors for these plus a free device field. store defines the drive under its upper-cased name
 * and, if a device was typed, defines a SERVER-to-DRIVE path from this server's name.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import shop.TextField;
import tobject.TObject;
import tobject.TResult;

/**
 * Defines a drive in a library and, when a device is given, the path from this server to it.
 */
class ItemLoader extends ObjectForm {

    private static final long serialVersionUID = 1L;

    private final String library;
    private TextField device;

    ItemLoader(Session2 session, String library) throws ServiceException {
        super("New drive", session, session.newObject("DRIVES").put("LIBRARY_NAME", library).put("DRIVE_SERIAL", "AUTODETECT")
                .put("ELEMENT", "AUTODETECT").put("ONLINE", "YES"));
        this.library = library;
        setDescription("Define a drive in the library " + library + ".");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, record.getTypeName("LIBRARY_NAME"), library).emphasize();
        name(grid, record.getTypeName("DRIVE_NAME"), "DRIVE_NAME");
        text(grid, record.getTypeName("DRIVE_SERIAL"), "DRIVE_SERIAL", "SERIAL", 64);
        text(grid, record.getTypeName("ELEMENT"), "ELEMENT", "ELEMENT", 16);
        check(grid, record.getTypeName("ONLINE"), "ONLINE", "ONLINE");
        device = new TextField(grid, "Device of the path", "", 64);
    }

    @Override
    TResult store() throws ServiceException {
        // Upper-cased so that the drive definition and the path's destination use the same name;
        // for example, tape1 becomes TAPE1.
        final String drive = record.get("DRIVE_NAME").toUpperCase();
        final TResult done = session.defineObject("drive", parameters(), library, drive);
        final String special = device.getValue().trim();
        if (!special.isEmpty()) {
            final TObject path = new TObject().put("SRCTYPE", "SERVER").put("DESTTYPE", "DRIVE").put("LIBRARY", library)
                    .put("DEVICE", special);
            // When a path is defined, its result replaces the drive's, and the drive is already
            // defined by then; the drive's result is returned only when the device field is blank.
            return session.defineObject("path", path, session.getSettings(true).get("SERVER_NAME"), drive);
        }
        return done;
    }
}
