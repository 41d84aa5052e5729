/*
 * Builds a search form above a table. The range defaults to the last day at minute precision, and
 * the limit defaults to 500 messages within 1 to 10000. The Search button starts a DateRangeTask
 * with this dialog, the combined date and time fields and the limit. The task's cleanup refills
 * the table from result.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

import shop.BaseDialog2;
import shop.DateTimeField;
import shop.NumberField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The server's messages about one client node (asset) in a time range: the user picks the range
 * and the largest number of messages, and the search (DateRangeTask) fills the table.
 */
public class EditDialog2 extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    /** The row of the node the messages are about. */
    final TObject asset;
    /** The session of the node's server. */
    final Session2 service;
    /** The messages found by the last search. */
    TResult result = new TResult();

    public EditDialog2(Session2 session, TObject row) {
        super(session.getName(), 1024, 640);
        this.service = session;
        this.asset = row;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite range = Widgets.createComposite(area, 4);
        // Seconds and nanos are cut to match the minute-only fields: at 10:15:42, the range starts
        // yesterday at 10:15:00.
        final LocalDateTime start = LocalDateTime.now().minusDays(1).withSecond(0).withNano(0);
        final DateTimeField fromDate = new DateTimeField(range, "From", LocalDate.from(start));
        final DateTimeField fromTime = new DateTimeField(range, "", LocalTime.from(start));
        final DateTimeField toDate = new DateTimeField(range, "To", LocalDate.now());
        final DateTimeField toTime = new DateTimeField(range, "", LocalTime.now().withSecond(0).withNano(0));
        final NumberField limit = new NumberField(range, "Messages", 500, 1, 10000);
        // The table starts from the empty result, so it shows no rows before the first search.
        final Table table = addTable(area, result);
        Widgets.createButton(range, "Search").addListener(SWT.Selection, (Listener & Serializable) event -> {
            // the table shows the messages once the search has ended
            new DateRangeTask(this, DateTimeField.combineDateAndTime(fromDate, fromTime),
                    DateTimeField.combineDateAndTime(toDate, toTime), Integer.parseInt(limit.getValue())) {
                @Override
                protected void cleanup() {
                    // The dialog may have closed while the task ran; a disposed table is left
                    // alone.
                    if (!table.isDisposed()) {
                        fill(table, result);
                        table.getParent().layout(true, true);
                    }
                }
            }.start();
        });
        return area;
    }
}
