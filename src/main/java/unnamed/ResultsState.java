/*
 * Builds the error-message page: a ResultsPanel with the five message columns and, below it, the
 * status line that the shared ServerSource creates. The panel receives this object, through which
 * it reaches the model.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

/**
 * The error messages of all servers the user reaches (ResultsPanel): the messages each server's row
 * holds, refreshed every few minutes, and in the status line the summary of the rows selected.
 */
public class ResultsState {

    /** The columns of the messages. */
    static final String[] COLUMNS = { ServerSource.SERVER_NAME, "DATE_TIME", "MSGNO", "SEVERITY", "MESSAGE" };

    /** The servers read. */
    final ServerSource model = new ServerSource();

    /** Builds the page and the status line into the composite. */
    public void createContent(Composite parent) {
        new ResultsPanel(this, parent, COLUMNS);
        model.createStatus(parent);
    }
}
