/*
 * Shows the schedule events of one server in a 1100 by 700 dialog titled with the name of the
 * view's service. Building the dialog area first switches that service to its EVENTS data, then
 * lays a PropertyPanel2 over the area with the fixed column list, passing this dialog so the panel
 * can read the filter fields and the two start flags.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog;
import shop.BaseDialog2;
import shop.CheckBoxField;

/**
 * The schedule events of a backup server of the last 24 hours (PropertyPanel2), with three
 * status filters; the view that opens it says which of the second and third filters start on.
 */
public class SessionDialog extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	/** The status filters of the page (made by the page). */
	CheckBoxField firstStatusFilter;
	CheckBoxField secondStatusFilter;
	CheckBoxField thirdStatusFilter;
	/** Whether the second and the third filter start checked. */
	final boolean secondStatusShown;
	final boolean thirdStatusShown;

	/** The view of the server whose events are shown (its session is read as session.service). */
	final BaseDialog session;

	/**
	 * Column keys in the order they are handed to PropertyPanel2.
	 */
	private static final String[] COLUMNS = { "SCHEDULED_START", "ACTUAL_START", "DOMAIN_NAME", "SCHEDULE_NAME",
			"NODE_NAME", "STATUS", "RESULT", "REASON" };

	public SessionDialog(BaseDialog view, boolean secondStatusShown, boolean thirdStatusShown) {
		super("Schedule events: " + view.service.name, 1100, 700);
		this.session = view;
		this.secondStatusShown = secondStatusShown;
		this.thirdStatusShown = thirdStatusShown;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		// Runs before PropertyPanel2 is constructed, so the panel is built only after the service
		// has been switched to EVENTS.
		session.service.show(DriveType.EVENTS);
		new PropertyPanel2(this, area, COLUMNS);
		return area;
	}
}
