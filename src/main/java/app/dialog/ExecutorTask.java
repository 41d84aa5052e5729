/*
 * A dialog of schedule events. The constructor keeps the three wanted status states and reads the
 * owner's eventResults into loader.result. createDialogArea hands the dialog and the column names
 * to a ColorPickerPanel, and refresh() asks that panel to show the rows again.
 */
package app.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.CheckBoxField;
import tobject.TResult;

/**
 * The schedule events of the client view's nodes, with one filter per event status (failed, missed,
 * completed); the status buttons of SummaryPanel open it with their own status checked.
 */
class ExecutorTask extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    /** The events that the dialog shows. */
    static final class Loader {
        TResult result;
    }

    /** The status filters of the table (ColorPickerPanel builds them) and their first state. */
    CheckBoxField firstCheck;
    CheckBoxField secondCheck;
    CheckBoxField thirdCheck;
    final boolean firstChecked;
    final boolean secondChecked;
    final boolean thirdChecked;

    final Loader loader = new Loader();
    private ColorPickerPanel panel;

    /**
     * failed, missed and completed set the initial state of the first, second and third filter, in
     * that order.
     */
    ExecutorTask(final SummaryPanel owner, final boolean failed, final boolean missed, final boolean completed) {
        super("Events", 1024, 640);
        this.firstChecked = failed;
        this.secondChecked = missed;
        this.thirdChecked = completed;
        // The events are taken from the owner when the dialog object is built, before any of its
        // widgets exist.
        this.loader.result = owner.eventResults.clone();
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        // The first two columns are the server and node columns that ResultTable puts on every row
        // it keeps.
        panel = new ColorPickerPanel(this, area, new String[] { ResultTable.SERVER_NAME, ResultTable.NODE_NAME,
                "SCHEDULE_NAME", "SCHEDULED_START", "ACTUAL_START", "COMPLETED", "STATUS", "RESULT", "REASON" });
        return area;
    }

    /** Shows the events again through the status filters. */
    void refresh() {
        // panel is null until createDialogArea has run, so a refresh before the dialog is opened
        // does nothing.
        if (panel != null) {
            panel.refresh();
        }
    }
}
