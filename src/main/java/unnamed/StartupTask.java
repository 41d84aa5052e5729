/*
 * Fills owner.detailRows from the server's schedules, so execute must run before the schedule list
 * that uses those rows is shown.
 */
package unnamed;

import java.util.logging.Level;

import app.AppLogger;
import shop.Widgets;

/**
 * The first load of OptionsTabPanel, run while the view is made: the schedules of the server
 * (client and administrative), which the schedule list (ScheduleScreen) shows without reading
 * them again. When the server does not answer, the list reads them itself once it is shown.
 */
class StartupTask
{
    private final OptionsTabPanel owner;

    StartupTask(OptionsTabPanel owner)
    {
        this.owner = owner;
    }

    void execute()
    {
        try
        {
            owner.detailRows = ScheduleScreen.schedules(owner.baseSession);
        }
        catch (ServiceException e)
        {
            // The failure is logged under the session's logTag and shown to the user. detailRows
            // is then set to null, which replaces any earlier rows and leaves the list to read the
            // schedules itself.
            AppLogger.LOGGER_MAIN.write(Level.WARNING, owner.baseSession.logTag + e.getMessage());
            Widgets.showError(e.getMessage());
            owner.detailRows = null;
        }
    }
}
