/*
 * Help dialog that shows one fixed text, one explanation per line, in a wrapping label inside the
 * area built by BaseDialog2.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import shop.BaseDialog2;

/**
 * Explains the fields of a local report definition (opened from the link of its general tab).
 */
public class LinkDialog extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	/**
	 * The lines are joined with newlines so that each field explanation sits on its own line. The
	 * empty element leaves a blank line after the opening sentence.
	 */
	private static final String TEXT = String.join("\n",
			"A report definition is sent by mail to its recipients on its schedule.",
			"",
			"Name and description: how the report is listed; the name is also the name of the sent report in the archive.",
			"Period and mode: which time span the report covers, and whether it is sent always or only when errors were found.",
			"Ignored names: the names of objects that the report leaves out.",
			"Mail subject, sender and header: the subject line, the sender address and the text above the report.",
			"Servers: all servers, or the servers chosen in the servers tab.",
			"Schedule: the time of day, the day of the month and the weekdays on which the report is sent.",
			"Recipients: the mail addresses the report is sent to.");

	public LinkDialog() {
		super("Report definitions", 560);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		final Label label = new Label(area, SWT.WRAP);
		label.setText(TEXT);
		final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		// A wrapping label needs a width hint; without one its preferred width is the whole
		// unwrapped line. 520 stays below the 560 passed to the superclass.
		data.widthHint = 520;
		label.setLayoutData(data);
		return area;
	}
}
