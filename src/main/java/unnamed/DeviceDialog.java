/*
 * A form whose fields depend on the drive selected when it opens. createDialogArea reads the
 * selection and lets the subclass add its fields through createFields. It adds a lower value only
 * when no drive is selected, and always adds an upper value. okPressed takes the same branch to
 * call send or sendForDrive, starts the page's background work and closes.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.LabelField;
import shop.NumberField;
import shop.Widgets;
import tobject.TObject;

/**
 * A command to the tape library with a lower and an upper value, sent from the settings table of
 * SetupPage (ActionPage2). When a drive is selected in the drive table of the page, the command is
 * sent for that drive only (its robot and row) with the upper value; otherwise it is sent for the
 * whole library. The command goes to the library in the background (DeviceQuery), and the log tab
 * of the page shows it until it ends.
 */
abstract class DeviceDialog extends BaseDialog2 {

    /** The largest value of the fields. */
    static final int MAX_VALUE = 999999;

    final SetupPage page;
    private TObject drive = new TObject();
    private NumberField lowField;
    private NumberField upField;

    DeviceDialog(SetupPage page, String title) {
        super(title, 420);
        this.page = page;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite grid = Widgets.createComposite(area, 2);
        // Without a section panel, the drive stays the empty record, which stands for the whole
        // library.
        if (page.sectionPanel != null) {
            drive = page.sectionPanel.getSelected();
        }
        createFields(grid);
        // lowField is created only in this branch; okPressed reads it only under the same
        // empty-drive test, so the two tests must stay alike.
        if (drive.isEmpty()) {
            new LabelField(grid, "Drive", "all");
            lowField = new NumberField(grid, "Lower value", 0, 0, MAX_VALUE);
        } else {
            new LabelField(grid, "Drive", "robot " + page.database.getRobot(drive) + ", row " + page.database.getRow(drive));
        }
        upField = new NumberField(grid, "Upper value", 0, 0, MAX_VALUE);
        return area;
    }

    /** The fields of the command before the values. */
    void createFields(Composite grid) {
    }

    @Override
    protected void okPressed() {
        final int up = Integer.parseInt(upField.getText());
        if (drive.isEmpty()) {
            send(Integer.parseInt(lowField.getText()), up);
        } else {
            sendForDrive(page.database.getRobot(drive), page.database.getRow(drive), up);
        }
        // startHashing runs after the command has gone to send or sendForDrive, and before the
        // dialog closes.
        page.startHashing();
        super.okPressed();
    }

    /** Sends the command for the whole library. */
    abstract void send(int low, int up);

    /** Sends the command for one drive. */
    abstract void sendForDrive(int robot, int row, int up);
}
