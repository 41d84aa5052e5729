/*
 * Shows the commands log loaded from the page's database, keeping rows that match on any column,
 * and shows all values of a chosen row in two columns. setRunning records the busy state alongside
 * the base's. Each updateSummary clears the busy state once the log has no row whose END is empty.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.HashAlgorithm;
import tobject.TObject;
import tobject.TResult;

/**
 * The log of the commands sent to the tape library (the program's store keeps each command with
 * its user, its start, its end and the tool's answer), on the third tab of SetupPage, which
 * refreshes it every 20 seconds. After the page starts a command the table shows that it is busy
 * until no command of the log is open any more.
 */
class HashPanel extends BasePanel {

    /** The column of the commands log that holds the end of a command (empty while it runs). */
    static final String END = "END";

    final SetupPage context;
    private boolean running;

    HashPanel(SetupPage context, Composite parent, String[] columns, EnumSet<HashAlgorithm> options) {
        this.context = context;
        super(parent, columns, options);
    }

    @Override
    protected TResult loadResult() {
        return context.database.loadCommands();
    }

    @Override
    public void setRunning(boolean busy) {
        running = busy;
        super.setRunning(busy);
    }

    @Override
    protected void updateSummary() {
        // Example: with two rows and one END empty, the count is 1 and the table stays busy. Once
        // both rows have an end, the count is 0 and setRunning(false) runs.
        if (running && getResult().count(END, "") == 0) {
            setRunning(false);
        }
    }

    @Override
    protected boolean accepts(TObject row) {
        return matchesAnyColumn(row);
    }

    @Override
    protected void createDetails(Composite parent, TObject row) {
        ListTab.showValues(createColumns(2), row);
    }
}
