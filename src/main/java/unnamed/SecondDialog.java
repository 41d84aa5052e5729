/*
 * Sends the two levels to the tape library, or a level to one drive, through the page's database.
 */
package unnamed;

/**
 * Sets the levels of the tape library, or of one drive.
 */
class SecondDialog extends DeviceDialog {

    SecondDialog(SetupPage page) {
        super(page, "Levels");
    }

    @Override
    void send(int low, int up) {
        page.database.sendLevels(low, up);
    }

    @Override
    void sendForDrive(int robot, int row, int up) {
        page.database.sendLevelsDetail(robot, row, up);
    }
}
