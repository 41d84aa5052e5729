/*
 * Passes the counts the dialog reads to the page's database, for the whole library or for one
 * drive given by robot and row.
 */
package unnamed;

/**
 * Sets the counts of the tape library, or of one drive.
 */
class ThirdDialog extends DeviceDialog {

    ThirdDialog(SetupPage page) {
        super(page, "Counts");
    }

    @Override
    void send(int low, int up) {
        page.database.sendCount(low, up);
    }

    @Override
    void sendForDrive(int robot, int row, int up) {
        page.database.sendCountDetail(robot, row, up);
    }
}
