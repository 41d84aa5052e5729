/*
 * Gathers one view's rows from every backup server listed in the user's session state. open builds
 * a Session2 for each server record, logs and skips those that fail, and returns false with an
 * error message when none remain. read must come after open, because it asks only the sessions
 * open kept. Each server's rows are tagged with its id and name and appended to one result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.AppLogger;
import app.dialog.SessionState;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * Reads the rows of a view (PanelState.View) from all the backup servers of the user: open takes
 * the servers of the session (false, with a message, when the user has none); read asks each of
 * them with the view's reader, outside the UI thread. A server that does not answer is logged and
 * left out; every row is marked with the server's number and name.
 */
class ResultLoader {

    /** The columns that name the server of a row. */
    static final String SERVER_ID = "SERVER_ID";
    static final String SERVER_NAME = "SERVER_NAME";

    final PanelState.View source;
    private final List<Session2> sessions = new ArrayList<>();

    ResultLoader(PanelState.View source) {
        this.source = source;
    }

    /** Takes the user's servers; false when there is none. */
    boolean open() {
        // Cleared first, so calling open again replaces the sessions instead of adding duplicates.
        sessions.clear();
        for (TObject server : SessionState.getInstance().getResults()) {
            try {
                sessions.add(new Session2(server));
            } catch (ServiceException e) {
                AppLogger.LOGGER_MAIN.write(Level.WARNING, e.getMessage());
            }
        }
        if (sessions.isEmpty()) {
            // The error is shown here, so callers only need to stop when open returns false.
            Widgets.showError("There is no backup server to read from.");
            return false;
        }
        return true;
    }

    boolean prepare() {
        // Does the same as open, so it also rebuilds the session list.
        return open();
    }

    /** The rows of every server for the period. */
    TResult read(int days) {
        final TResult rows = new TResult();
        for (Session2 session : sessions) {
            try {
                final TResult found = source.reader.read(session, days);
                for (TObject row : found) {
                    // Tagged before appending, so rows from different servers stay apart in the
                    // merged result; two servers that return the same node each keep their own
                    // SERVER_NAME.
                    row.put(SERVER_ID, session.id).put(SERVER_NAME, session.name);
                }
                rows.append(found);
            } catch (RuntimeException e) {
                // A failure skips only this server; the rows already appended from the others
                // stay.
                AppLogger.LOGGER_MAIN.write(Level.WARNING, session.logTag + e.getMessage());
            }
        }
        return rows;
    }
}
