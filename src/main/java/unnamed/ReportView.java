/*
 * Opens a 1024 by 720 dialog titled with the server's name, with a SummaryPanel of per-activity
 * totals from TOTALS and a ResultPage3 of activity records below it. Both panels receive this
 * dialog, through which they reach the status page, the server session and the two label fields.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.HashAlgorithm;
import shop.LabelField2;

/**
 * The activity report of a server, opened from its status page (SummaryTab): the totals of each
 * activity over the summary records the server keeps (SummaryPanel, which puts the number of records
 * and the bytes into this dialog's fields), above the activity records of the last 24 hours (ResultPage3).
 */
class ReportView extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    // the number of records and the bytes of each activity, over all the summary records the server keeps
    private static final String TOTALS = "select ACTIVITY, count(*) as COUNT, sum(BYTES) as BYTES from SUMMARY group by ACTIVITY";

    /** The status page the report was opened from. */
    final SummaryTab parent;

    /** The session of the server. */
    final Session2 service;

    /** The totals of the activities: number of records and bytes (filled by SummaryPanel). */
    LabelField2 totalField;
    LabelField2 sizeField;

    ReportView(SummaryTab page) {
        super(page.service.getName(), 1024, 720);
        this.parent = page;
        this.service = page.service;
    }

    @Override
    protected Control createDialogArea(Composite container) {
        // The panels go into the area built by the superclass; the summary is added first and so
        // sits above the records.
        final Composite area = (Composite) super.createDialogArea(container);
        new SummaryPanel(this, area, new String[] { "ACTIVITY", "COUNT", "BYTES" }, TOTALS);
        new ResultPage3(this, area, new String[] { "START_TIME", "END_TIME", "ACTIVITY", "ENTITY", "BYTES", "AFFECTED" },
                EnumSet.of(HashAlgorithm.NO_DETAILS));
        return area;
    }
}
