/*
 * Shows a JFace input dialog holding the current text and stores what the user enters, trimmed. A
 * note goes into the settings store under the TAG of the item that DateFormats.resolve returns. A
 * description is sent to the server as an update of the schedule and, once accepted, written into
 * the schedule row.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import app.AppBootstrap;

import shop.DateFormats;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * Edits one text of a client schedule from its tabs in OptionsTabPanel: its description on the
 * server, or (note) the note that the program keeps about it in the settings store under the
 * schedule's tag (see DateFormats.resolve). validate() asks for the new text and stores it; it is
 * true when the text was stored, and the tab then shows it anew.
 */
class ValueValidator
{
    private static final String DOMAIN = "DOMAIN_NAME";
    private static final String SCHEDULE = "SCHEDULE_NAME";
    private static final String DESCRIPTION = "DESCRIPTION";

    private final Session2 session;
    private final TObject schedule;
    private final boolean note;

    ValueValidator(Session2 session, TObject schedule, boolean note)
    {
        this.session = session;
        this.schedule = schedule;
        this.note = note;
    }

    boolean validate()
    {
        TObject item = DateFormats.resolve(session, schedule);
        String current = note ? item.get("NOTE") : schedule.get(DESCRIPTION);
        String title = (note ? "Note on " : "Description of ") + schedule.get(SCHEDULE);
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), title,
                note ? "Note (kept by the console):" : "Description (at most 255 characters):", current,
                text -> note || text.length() <= 255 ? null : "The description is too long.");
        if (dialog.open() != Window.OK)
            return false;
        String text = dialog.getValue().trim();
        if (note)
        {
            AppBootstrap.settings.put(item.getLong("TAG"), text);
            return true;
        }
        try
        {
            TObject parameters = new TObject().put(DESCRIPTION, text);
            // A schedule without a domain is updated by name alone as an administrative one;
            // otherwise the domain and name identify the client schedule.
            TResult done = schedule.get(DOMAIN).isEmpty()
                    ? session.updateObject("schedule", parameters.put("TYPE", "ADMINISTRATIVE"), schedule.get(SCHEDULE))
                    : session.updateObject("schedule", parameters, schedule.get(DOMAIN), schedule.get(SCHEDULE));
            if (!done.isSuccess())
                return Widgets.showError(done.getMessage());
            schedule.put(DESCRIPTION, text);
            return true;
        }
        catch (ServiceException e)
        {
            return Widgets.showError(e.getMessage());
        }
    }
}
