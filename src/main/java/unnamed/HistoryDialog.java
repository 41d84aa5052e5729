/*
 * Fetches the server's rows for the day up to now when the dialog is constructed, and shows them
 * in one table of a 1024 by 640 dialog.
 */
package unnamed;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import tobject.TResult;

/**
 * Shows the activity of a backup server over the last day (its log messages).
 */
public class HistoryDialog extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    // the time format of the session's queries
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final TResult rows;

    public HistoryDialog(Session2 session) throws ServiceException {
        super(session.getName(), 1024, 640);
        // Both bounds come from the same instant, so the span is exactly one day, formatted to
        // whole seconds; a failed query throws from the constructor.
        final LocalDateTime now = LocalDateTime.now();
        this.rows = session.fetch(now.minusDays(1).format(TIME), now.format(TIME));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        addTable(area, rows);
        return area;
    }
}
