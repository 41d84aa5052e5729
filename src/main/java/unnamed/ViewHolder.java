/*
 * Holds the state the events page shares: the server source, the counts per status and the filter
 * fields, which the page fills. createContent hands this holder to a ResultCountPanel, then adds
 * the source's status line to the same parent.
 */
package unnamed;

import java.util.LinkedHashMap;

import org.eclipse.swt.widgets.Composite;

import shop.CheckBoxField;
import shop.ComboField2;
import shop.PageContext;

/**
 * The schedule events of all servers the user reaches that were missed or failed
 * (ResultCountPanel): the events each server's row holds, with filters by status and by server,
 * the counts of missed and failed events and the number of events shown in the status line.
 */
public class ViewHolder {

    /** The columns of the events. */
    static final String[] COLUMNS = { ServerSource.SERVER_NAME, "DOMAIN_NAME", "SCHEDULE_NAME", "NODE_NAME", "SCHEDULED_START",
            "ACTUAL_START", "COMPLETED", "STATUS", "RESULT", "REASON" };

    /** The servers read. */
    final ServerSource dataSource = new ServerSource();
    /** The number of events per status (counted by the page). */
    final LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
    /** The filters of the page (set by the page). */
    CheckBoxField firstCheck;
    CheckBoxField secondCheck;
    ComboField2 comboField;

    /** Builds the page and the status line into the composite. */
    public void createContent(Composite parent) {
        new ResultCountPanel(this, parent, PageContext.create("events", COLUMNS), counts);
        // Created after the panel, so the status line follows it among the parent's children.
        dataSource.createStatus(parent);
    }
}
