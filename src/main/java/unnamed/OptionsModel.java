/*
 * Reads the server's settings once when the content is built, then builds the sessions page over a
 * fixed column list. The page receives this dialog, fills the four check box fields and reads the
 * flags.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BaseDialog;
import shop.CheckBoxField;
import shop.Widgets;
import tobject.TObject;

/**
 * The sessions of a backup server (OptionsPage2, read with Session2.fetch), under a header with
 * flags of the server's status; the page filters the rows by their state with the four check
 * boxes it puts here.
 */
public class OptionsModel extends BaseDialog {

	/** The server's status row (read when the view is built); the page shows two of its flags. */
	TObject flags = new TObject();

	/** The state filters of the page (made by the page). */
	CheckBoxField statusZeroCheck;
	CheckBoxField statusOneCheck;
	CheckBoxField statusTwoCheck;
	CheckBoxField statusThreeCheck;

	/**
	 * The page is given its columns in the order of these names.
	 */
	private static final String[] COLUMNS = { "SESSION_ID", "START_TIME", "COMMMETHOD", "STATE", "WAIT_SECONDS",
			"BYTES_SENT", "BYTES_RECEIVED", "SESSION_TYPE", "CLIENT_PLATFORM", "CLIENT_NAME" };

	public OptionsModel(Session2 session) {
		super(session);
	}

	@Override
	public void createContent(Composite parent) {
		try {
			// A failed read shows the error and leaves the flags empty, so the page is still
			// built.
			flags = service.getSettings(true);
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
		}
		new OptionsPage2(this, parent, COLUMNS);
	}
}
