/*
 * Opens the device class list. createContent first makes DEVCLASSES the session's active data set,
 * then builds the page with the DEVCLASSES columns it shows.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BaseDialog;

/**
 * The device classes of a backup server: the list page with the device class form.
 */
public class DevClassesView extends BaseDialog {

    public DevClassesView(Session2 session) {
        super(session);
    }

    @Override
    public void createContent(Composite parent) {
        // Reloading first drops the cached copy, so the page reads the current set.
        entries.reload(DriveType.DEVCLASSES);
        new DevClassesPage(this, parent, new String[] { "DEVCLASS_NAME", "DEVTYPE", "FORMAT", "CAPACITY", "MOUNTLIMIT",
                "LIBRARY_NAME", "DIRECTORY", "STGPOOL_COUNT" });
    }
}
