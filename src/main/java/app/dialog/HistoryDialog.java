/*
 * Reads one week of summary records for every node row of the owner's statResults, with one server
 * query per row, and shows all of them in a single table. The queries run in the constructor, so
 * the whole read is done before the dialog is shown.
 */
package app.dialog;

import java.time.LocalDateTime;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.AppBootstrap;
import shop.BaseDialog2;
import shop.DateFormats;
import tobject.TObject;
import tobject.TResult;
import unnamed.Session2;

/**
 * The activity (the server's summary records) of the client view's nodes in the last week.
 */
class HistoryDialog extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    private static final int DAYS = 7;

    private final TResult rows = new TResult();

    HistoryDialog(final SummaryPanel owner) {
        super("History", 1024, 640);
        // The window starts seven days before now: a dialog built at 10:00 covers from 10:00 seven
        // days earlier until the moment each query runs.
        final LocalDateTime from = LocalDateTime.now().minusDays(DAYS);
        for (final TObject node : owner.statResults) {
            rows.append(activity(node, from));
        }
    }

    /**
     * The summary records of the node of the row (its columns NODE_NAME and SERVER_ID) since the time.
     */
    static TResult activity(final TObject row, final LocalDateTime from) {
        // The server is looked up by the row's SERVER_ID, the column that ResultTable adds to
        // every row it keeps.
        final Session2 session = new Session2(DateFormats.lookup(Integer.valueOf(row.getInt(ResultTable.SERVER_ID))));
        // Both ends are formatted with AppBootstrap.logTimestampFormat, and the end is taken again
        // for each node.
        return session.query(from.format(AppBootstrap.logTimestampFormat), LocalDateTime.now().format(AppBootstrap.logTimestampFormat),
                row.get(ResultTable.NODE_NAME));
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        addTable(area, rows);
        return area;
    }
}
