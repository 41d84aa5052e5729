/*
 * Takes the panel's selected rows when constructed, lists each volume with its status, and on OK
 * sends the chosen status to every volume in turn. With no volumes the OK button is disabled.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;

import shop.BaseEditor;
import shop.BasePanel;
import shop.ComboField;
import shop.LabelField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * Sets the status (private or scratch) of the volumes checked, or else selected, in a page of
 * library volumes.
 */
class PickerDialog extends BaseEditor {

    private static final long serialVersionUID = 1L;

    private final TResult volumes;
    private ComboField statusField;

    PickerDialog(Session2 session, BasePanel panel) {
        super("Volume status", session);
        this.volumes = panel.getSelectedRows();
        setMessage(volumes.isEmpty() ? "No volume is selected." : "Set the status of the volumes.");
        // volumes is fixed here, so a change of selection after the dialog is made is not seen.
        setOkEnabled(!volumes.isEmpty());
    }

    /** Opens the dialog; true when the status of the volumes was set. */
    boolean pick() {
        return open();
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = Widgets.createGrid(parent, 2);
        for (TObject volume : volumes) {
            new LabelField(grid, volume.get("VOLUME_NAME"), volume.get("STATUS"));
        }
        // The choice starts at the first volume's status in upper case, or empty when there are no
        // volumes.
        statusField = new ComboField(grid, "Status", new ArrayList<>(Arrays.asList("PRIVATE", "SCRATCH")),
                volumes.isEmpty() ? "" : volumes.first().get("STATUS").toUpperCase());
    }

    @Override
    protected boolean apply() throws ServiceException {
        final TObject status = new TObject().put("STATUS", statusField.getValue());
        TResult done = new TResult();
        for (TObject volume : volumes) {
            // Every update uses the same status object, and done keeps only the last call's
            // result, which setResult receives. A ServiceException stops the loop, and volumes
            // updated before it stay changed.
            done = session.updateObject("libvolume", status, volume.get("LIBRARY_NAME"), volume.get("VOLUME_NAME"));
        }
        setResult(done);
        return true;
    }
}
