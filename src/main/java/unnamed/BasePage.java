/*
 * Holds the fields of the user form and writes them into a user record. writeTo first checks the
 * role, the sign-in kind and the name, then copies the common columns. It then removes every
 * credential column and puts back only the one the chosen sign-in kind uses: a hashed password, a
 * directory user, a directory group or an administrator. Each failure returns false, most of them
 * after showing an error.
 */
package unnamed;

import org.eclipse.swt.widgets.Button;

import app.ClientType;
import app.UserType;
import app.dialog.SessionState;
import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.TextField;
import shop.Widgets;
import shop.func.PasswordCheck;
import tobject.TObject;

/**
 * Base of the editor of a program user (UserSettingsPage): the fields of the form, which the
 * page builds for the chosen role, the picker of directory users, groups and server
 * administrators ({@link #session}), and the writing of the fields into the user's record in the
 * columns of the local store's users table. A local user's password is stored only as a
 * PasswordCheck hash.
 */
public abstract class BasePage extends BaseEditor {

	private static final long serialVersionUID = 1L;

	/** Columns of the users table of the local store. */
	public static final String NAME = "NAME";
	public static final String FULLNAME = "FULLNAME";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String ENABLED = "ENABLED";
	public static final String EXTENDED = "EXTENDED";
	public static final String USERTYPE = "USERTYPE";
	public static final String CLIENTTYPE = "CLIENTTYPE";
	public static final String PASSWORD = "PASSWORD";
	public static final String LDAPUSER = "LDAPUSER";
	public static final String LDAPGROUP = "LDAPGROUP";
	public static final String ADMIN = "ADMIN";

	/** The picker of directory users and groups and of server administrators. */
	protected final SessionState session = new SessionState();

	protected ComboField clientTypeField;
	protected ComboField userTypeField;
	protected TextField userField;
	protected TextField passwordField;
	protected TextField domainField;
	protected CheckBoxField checkField;
	protected CheckBoxField extraCheckField;
	/** The password of a local user and its repetition. */
	protected TextField nameField;
	protected TextField extraComboField;
	/** The chosen directory user, directory group and server administrator, with their pickers. */
	protected Button passwordCheck;
	protected TextField passwordCopyField;
	protected Button domainCheck;
	protected TextField domainCopyField;
	protected Button adminCheck;
	protected TextField adminField;

	protected BasePage(String title) {
		super(title);
	}

	/** The title of the form for a role. */
	protected String titleFor(ClientType type) {
		// The label is looked up by the role's position, so the first role takes the first label.
		return "New user: " + ClientType.labels().get(type.ordinal());
	}

	/** The values of the form in the user's record; false (with a message) when one is missing or wrong. */
	@Override
	protected boolean writeTo(TObject user) {
		// Returns false when the page has not yet built the choice fields.
		if (clientTypeField == null || userTypeField == null || !validate(userField)) {
			return false;
		}
		ClientType clientType = ClientType.fromIndex(clientTypeField.getSelectionIndex());
		UserType userType = UserType.fromIndex(userTypeField.getSelectionIndex());
		if (userType == UserType.NONE) {
			return Widgets.showError("Choose how the user signs in.");
		}
		user.put(NAME, userField.getValue().trim());
		// FULLNAME comes from passwordField and DESCRIPTION from domainField.
		user.put(FULLNAME, passwordField.getValue());
		user.put(DESCRIPTION, domainField.getValue());
		user.put(ENABLED, checkField.isChecked() ? 1 : 0);
		// EXTENDED is 1 only when the box is both shown and checked, so a hidden box never sets
		// it.
		user.put(EXTENDED, isShown(extraCheckField) && extraCheckField.isChecked() ? 1 : 0);
		user.put(CLIENTTYPE, ClientType.toValue(clientType));
		// USERTYPE keeps the raw selection index, while CLIENTTYPE goes through
		// ClientType.toValue.
		user.put(USERTYPE, userTypeField.getSelectionIndex());
		// All credential columns are cleared first, so moving a user from one sign-in kind to
		// another leaves no old credential behind.
		user.remove(PASSWORD).remove(LDAPUSER).remove(LDAPGROUP).remove(ADMIN);
		switch (userType) {
		case LOCALUSER:
			String password = nameField.getValue();
			if (password.isEmpty()) {
				return Widgets.showError("Enter the password of the local user.");
			}
			// nameField holds the password and extraComboField its repetition; the two must match
			// exactly.
			if (!password.equals(extraComboField.getValue())) {
				return Widgets.showError("The two passwords differ.");
			}
			try {
				// Only the hash is stored. A hashing failure is shown and cancels the save.
				user.put(PASSWORD, PasswordCheck.hash(password));
			} catch (Exception e) {
				return Widgets.showError(e.getMessage());
			}
			break;
		case LDAPUSER:
			if (!validate(passwordCopyField)) {
				return false;
			}
			user.put(LDAPUSER, passwordCopyField.getValue());
			break;
		case LDAPGROUP:
			if (!validate(domainCopyField)) {
				return false;
			}
			user.put(LDAPGROUP, domainCopyField.getValue());
			break;
		case TSMUSER:
			if (!validate(adminField)) {
				return false;
			}
			user.put(ADMIN, adminField.getValue());
			break;
		// Any other sign-in kind stores no credential.
		default:
			break;
		}
		return true;
	}
}
