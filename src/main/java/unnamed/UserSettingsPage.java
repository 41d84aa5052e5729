/*
 * A settings page that builds a different credential form for each client type chosen in a combo
 * and checks the result on apply. Each selection of the client-type combo saves the typed user,
 * password and domain, clears the inner panel, rebuilds it through one of three builder methods
 * and then refreshes which controls are enabled. The builders and updateControlStates share the
 * widget fields, so those fields always point at the latest build or at controls already disposed.
 * Labels and setting keys come from a string table filled once by the static initializer.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;
import app.ClientType;
import app.UserType;
import app.dialog.SessionState;
import shop.CheckBoxField;
import shop.ComboField;
import shop.Counter;
import shop.TextField;
import shop.Widgets;

/***********************************************************************
** Users and groups credentials
*/
public class UserSettingsPage extends BasePage {
	@Override
	public void createContents(Composite parent) {
		Composite containerFields = Widgets.createGrid(parent, 2);
		String userTypeString = SessionState.getCurrentUser();
		GridData gridData = new GridData(64);
		containerFields.setLayoutData(gridData);

		clientTypeField = new ComboField(containerFields, strings[2], ClientType.labels(), "");
		clientTypeField.setWidth(200);

		// Contains userField, domainField, etc
		Composite containerCurrent = Widgets.createPanel(parent, 2 );

		// Change containerCurrent when specific selection is made
		clientTypeField.addListener(SWT.Selection, (Listener & Serializable) e->{
			// Saves the typed values before the rebuild, because each builder seeds its new text
			// fields from userId, password and domain. On the first run userField is still null,
			// so the "" defaults are kept.
			if(userField != null) {
				userId = userField.getValue();
				password = passwordField.getValue();
				domain  = domainField.getValue();
			}

			// Clearing disposes the old widgets, but the fields still reference them. This is why
			// updateControlStates checks isDisposed: for example, the SPADMIN build creates no
			// nameField, so after switching from CLIENT that field refers to a disposed control.
			Widgets.clear(containerCurrent);
			int selection = clientTypeField.getSelectionIndex();
			ClientType currentType = ClientType.fromIndex(selection);

			if (currentType == ClientType.SPADMIN) {
				buildSpAdminFields(containerCurrent);
			}

			if (currentType == ClientType.SYSTEMADMIN) {
				buildSystemAdminFields(containerCurrent);
			}

			if (currentType == ClientType.CLIENT) {
				buildClientFields(containerCurrent);
			}

			// Must run after a builder, since it reads the newly created userTypeField.
			updateControlStates();
			setTitle(titleFor(currentType));
			containerCurrent.layout(true);
			setMessage("");
			initializeBounds();
		});

		// Runs the listener once so the inner panel exists before the page is shown.
		clientTypeField.fireSelection();
		if(Counter.getCount() == 0)
			SessionState.setCurrentUser("");
	}

	/**
	 * Turns the chosen user type into enable flags, with everything off by default. LOCALUSER
	 * enables nameField and extraComboField, LDAPUSER enables the password chooser and its copy
	 * field, LDAPGROUP enables the domain chooser pair, and TSMUSER enables adminCheck. Any other
	 * type leaves them all disabled.
	 */
	private void updateControlStates() {
		int ssapUserSelection = userTypeField.getSelectionIndex();
		UserType currentType = UserType.fromIndex(ssapUserSelection);
		boolean userEnabled=false;
		boolean checkerEnabled=false;
		boolean passwordGroupEnabled=false;
		boolean domainGroupEnabled=false;
		boolean adminControls=false;

		if(currentType == UserType.LOCALUSER) {
			checkerEnabled=true;
			userEnabled=true;
	    }

		if(currentType == UserType.LDAPUSER) {
			passwordGroupEnabled=true;
		}

		if(currentType == UserType.LDAPGROUP) {
			domainGroupEnabled=true;
		}

		if(currentType== UserType.TSMUSER) {
			adminControls=true;
		}

		// Controls missing from the current build are either null or disposed, so each one is
		// checked before it is touched.
		if(nameField != null && !nameField.getControl().isDisposed()) nameField.setEnabled(checkerEnabled);
		if(extraComboField  != null && !extraComboField.getControl().isDisposed())  extraComboField.setEnabled(userEnabled);
		if(domainCheck != null && !domainCheck.isDisposed()){
			domainCheck.setEnabled(domainGroupEnabled);
			// The copy field is not checked on its own, because every builder creates it together
			// with its button.
			domainCopyField.setEnabled(domainGroupEnabled);
		}
		if(passwordCheck != null && !passwordCheck.isDisposed()){
			passwordCheck.setEnabled(passwordGroupEnabled);
			passwordCopyField.setEnabled(passwordGroupEnabled);
		}
		if(adminCheck != null && !adminCheck.isDisposed()){
			adminCheck.setEnabled(adminControls);
		}

	}

	/**
	 * Builds the system-admin form. Its user-type combo lists the system-admin labels and its copy
	 * fields are 200 wide.
	 */
	private void buildSystemAdminFields(Composite container) {
		userField   = new TextField(container, strings[15], userId,  50).required();
		passwordField= new TextField(container, strings[43], password, 50);
		domainField = new TextField(container, strings[45], domain,  200);
		checkField  = new CheckBoxField(container, strings[51], true);

		userTypeField= new ComboField(container, strings[1], UserType.systemAdminLabels(), "");
		userTypeField.addListener(SWT.Selection, (Listener & Serializable) e-> updateControlStates());

		nameField    = new TextField(container, strings[5], "", 50);
		extraComboField = new TextField(container, strings[49], "", 50);

		passwordCheck = Widgets.createButton(container, strings[33]);
		Widgets.setWidth(passwordCheck, 130);
		passwordCheck.addListener(SWT.Selection, (Listener & Serializable) e->{
			// The chooser copies the chosen name into the copy field and the password into
			// passwordField only when chooseUser returns true.
			if(session.chooseUser()){
				passwordCopyField.setValue(session.selectedName);
				passwordField.setValue(session.selectedPassword);
			}
		});

		passwordCopyField   = new TextField(container, "", 200);

		domainCheck = Widgets.createButton(container, strings[28]);
		Widgets.setWidth(domainCheck, 130);
		domainCheck.addListener(SWT.Selection, (Listener & Serializable) e->{
			if(session.chooseGroup())
				domainCopyField.setValue(session.selectedName);
		});

		domainCopyField     = new TextField(container, "", 200);
	}

	/**
	 * Same layout as the system-admin form, but with client labels, a preset user-type selection
	 * and copy fields 220 wide.
	 */
	private void buildClientFields(Composite container) {

		userField   = new TextField(container, strings[14], userId, 50).required();
		passwordField= new TextField(container, strings[44], password, 50);
		domainField = new TextField(container, strings[47], domain, 200);
		checkField = new CheckBoxField(container, strings[27], true);

		userTypeField= new ComboField(container, strings[22], UserType.clientLabels(), strings[29]);
		userTypeField.addListener(SWT.Selection, (Listener & Serializable) e-> updateControlStates());

		nameField = new TextField(container, strings[40], "", 50);
		extraComboField = new TextField(container, strings[31], "", 50);

		passwordCheck = Widgets.createButton(container, strings[26]);
		Widgets.setWidth(passwordCheck, 130);
		passwordCheck.addListener(SWT.Selection, (Listener & Serializable) e->{
			if(session.chooseUser()){
				passwordCopyField.setValue(session.selectedName);
				passwordField.setValue(session.selectedPassword);
			}
		});

		passwordCopyField   = new TextField(container, "", 220);

		domainCheck = Widgets.createButton(container, strings[16]);
		Widgets.setWidth(domainCheck, 130);
		domainCheck.addListener(SWT.Selection, (Listener & Serializable) e->{
			if(session.chooseGroup())
				domainCopyField.setValue(session.selectedName);
		});

		domainCopyField     = new TextField(container, "", 220);
	}

	/**
	 * Unlike the other two forms, this one adds a second checkbox with a hint and an admin
	 * chooser, and it has no nameField or extraComboField.
	 */
	private void buildSpAdminFields(Composite container) {
		userField   = new TextField(container, strings[14], userId, 50).required();
		passwordField= new TextField(container, strings[44], password, 50);
		domainField = new TextField(container, strings[47], domain,  200);
		checkField  = new CheckBoxField(container, strings[27], true);
		extraCheckField  = new CheckBoxField(container, strings[24], false);
		extraCheckField.setHint(strings[0]);

		userTypeField= new ComboField(container, strings[22], UserType.spAdminLabels(), "");
		userTypeField.addListener(SWT.Selection, (Listener & Serializable) e-> updateControlStates());

		passwordCheck = Widgets.createButton(container, strings[26]);
		Widgets.setWidth(passwordCheck, 130);
		passwordCheck.addListener(SWT.Selection, (Listener & Serializable) e->{
			if(session.chooseUser()){
				passwordCopyField.setValue(session.selectedName);
				passwordField.setValue(session.selectedPassword);
			}
		});

		passwordCopyField   = new TextField(container, "", 200);

		domainCheck = Widgets.createButton(container, strings[16]);
		Widgets.setWidth(domainCheck, 130);
		domainCheck.addListener(SWT.Selection, (Listener & Serializable) e->{
			if(session.chooseGroup())
				domainCopyField.setValue(session.selectedName);
		});

		domainCopyField     = new TextField(container, "", 200);

		adminCheck = Widgets.createButton(container, strings[6]);
		Widgets.setWidth(adminCheck, 130);
		adminCheck.addListener(SWT.Selection, (Listener & Serializable) e->{
			// Uses a new SessionState for this choice instead of the shared session.
			SessionState session2 = new SessionState();
			if(session2.choose())
				adminField.setValue(session2.selectedName);
		});

		adminField = new TextField(container, "", 200);
	}

	public UserSettingsPage() {
		super(strings[13]);
		// Shows the CLIENT title until the first selection event replaces it through setTitle.
		setPageTitle(titleFor(ClientType.CLIENT));
	}

	/**
	 * Keep the typed credentials between panel rebuilds. They change only when a client-type
	 * selection happens.
	 */
	private String userId = "";
	private String password = "";
	private String domain = "";

	/**
	 * Filled once by the static initializer; the code reads it only by fixed index, as labels and
	 * as setting keys.
	 */
	private static final String[] strings;

	// XORs one chunk of the string table with the given seed and a 7-entry key cycle
	private static String decode(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 45;
				break;
			case 1:
				key = 17;
				break;
			case 2:
				key = 17;
				break;
			case 3:
				key = 84;
				break;
			case 4:
				key = 102;
				break;
			case 5:
				key = 106;
				break;
			default:
				key = 7;
				break;
			}
			// Each character is XORed with seed ^ key, and key repeats every 7 positions.
			// interning returns the canonical instance of each decoded string.
			chars[index] = (char) (chars[index] ^ (seed ^ key));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	// Builds the string table from two length-prefixed encoded blobs
	static {
		// Each blob holds chunks, and each chunk after the first is preceded by one length
		// character. pos starts at -1 and is incremented, so the first chunk starts at 0. After a
		// chunk, pos lands on the next length character, which the next pos++ skips. When a blob
		// runs out, the loop moves to the second blob with its own first length and seed, then
		// stops after that one.
		String[] table = new String[54];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u001c';
		int pos = -1;
		int seed = 60;
		boolean secondBlob = false;
		while (true) {
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			table[count++] = decode(chunk, seed);
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondBlob) break;
			secondBlob = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = ')';
			pos = -1;
			seed = 75;
		}
		strings = table;
	}

	@Override
	protected boolean apply() {
		// The checks run in order and stop at the first failure: the field checks, the settings
		// value check, two entry-specific rules and then the full settings acceptance. Each error
		// path returns whatever showError returns.
		if(!checkFields(settingsMap))
			return false;

		if(!AppBootstrap.settings.checkValue(settingsMap.get(strings[36])).isEmpty()) return Widgets.showError(strings[10]);

		// This rule fails only when all three hold: entry 10 is disabled, the flag is not set, and
		// the chosen number is 10. The next rule works the same way for entry 1.
		if(!AppBootstrap.settings.entry(10).isEnabled() &&
				!settingsMap.isFlagSet(strings[21]) &&
				settingsMap.getInt(strings[48]) == 10) return Widgets.showError(strings[38]);

		if(!AppBootstrap.settings.entry(1).isEnabled() &&
				!settingsMap.isFlagSet(strings[50]) &&
				settingsMap.getInt(strings[20]) == 1) return Widgets.showError(strings[17]);

		if(!AppBootstrap.settings.accepts(settingsMap)) return Widgets.showError(strings[4]);

		return true;
	}
}
