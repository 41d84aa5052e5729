/*
 * Loads the log rows of one schedule into the owner's tagRows. The constructor turns a null
 * schedule or text into an empty string and trims the text. open runs read either directly or
 * under the busy cursor. On a service failure, tagRows is reset to an empty result before the
 * exception goes on, so the page never keeps rows from an earlier query.
 */
package unnamed;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

import tobject.TResult;

/**
 * Reads the log of a client schedule for its details page (SettingsPage2): the server's messages
 * about the runs of the schedule in the chosen number of hours, at the chosen level (0 all, 1
 * warnings and errors, 2 errors) and containing the chosen text. The rows become the view's
 * tagRows, which the page shows; the read runs with the busy cursor. When the server fails,
 * the rows are empty and the failure goes to the page, which shows it.
 */
class ActivityQuery
{
    private final OptionsTabPanel owner;
    private final String schedule;
    private final int hours;
    private final int level;
    private final String text;

    ActivityQuery(OptionsTabPanel owner, String schedule, int hours, int level, String text)
    {
        this.owner = owner;
        this.schedule = schedule == null ? "" : schedule;
        this.hours = hours;
        this.level = level;
        this.text = text == null ? "" : text.trim();
    }

    void open()
    {
        Display display = Display.getCurrent();
        // Off the UI thread there is no current display and so no cursor to show, and the read
        // runs directly.
        if (display == null)
        {
            read();
            return;
        }
        BusyIndicator.showWhile(display, this::read);
    }

    private void read()
    {
        try
        {
            owner.tagRows = owner.baseSession.getScheduleLog(schedule, hours, level, text);
        }
        catch (ServiceException e)
        {
            owner.tagRows = new TResult();
            throw e;
        }
    }
}
