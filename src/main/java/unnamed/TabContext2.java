/*
 * A 1024 by 640 dialog, titled with the session's name, whose area holds one PageTab2 listing the
 * recent activity. The page reaches view for its session and filter widgets, and reads days for
 * how far back to go.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.HashAlgorithm;
import shop.Widgets;

/**
 * The dialog of the server's recent activity (PageTab2), opened from the list of the virtual
 * machine view: the activity records of the last days, chosen in the page.
 */
public class TabContext2 extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	/** The view the dialog was opened from; its session and its filter widgets are used. */
	final TabState view;

	/** How many days back the activity is read. */
	int days = 1;

	private static final String[] COLUMNS = { "START_TIME", "END_TIME", "ACTIVITY", "ENTITY", "SCHEDULE_NAME", "AFFECTED",
			"FAILED", "BYTES", "SUCCESSFUL" };

	public TabContext2(TabState view) {
		super(view.statVms.getName(), 1024, 640);
		this.view = view;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The area is a new fill composite on parent rather than the base dialog area, with one
		// column that holds the page.
		final Composite area = Widgets.createFillComposite(parent, 1);
		new PageTab2(this, area, COLUMNS, EnumSet.of(HashAlgorithm.T_NOREFRESHICON));
		return area;
	}
}
