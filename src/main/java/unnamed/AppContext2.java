/*
 * Builds the administrator view. It reloads the admin set, describes the columns in a PageContext
 * keyed on ADMIN_NAME, and hands both to ObjectInfoPanel.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BaseDialog;
import shop.PageContext;

/**
 * The view of the server's administrators (ObjectInfoPanel): the list, the create and update forms
 * and the removal.
 */
public class AppContext2 extends BaseDialog {

	private static final String[] COLUMNS = { "ADMIN_NAME", "LOCKED", "CONTACT", "EMAIL_ADDRESS", "SYSTEM_PRIV",
			"POLICY_PRIV", "STORAGE_PRIV", "AUTHENTICATION", "LASTACC_TIME", "PWSET_TIME" };

	public AppContext2(Session2 service) {
		super(service);
	}

	@Override
	public void createContent(Composite parent) {
		service.reload(DriveType.ADMINS);
		final PageContext context = PageContext.create("admins", COLUMNS);
		// Rows are keyed by the first column, ADMIN_NAME.
		context.setKeyColumn(COLUMNS[0]);
		new ObjectInfoPanel(this, parent, context);
	}
}
