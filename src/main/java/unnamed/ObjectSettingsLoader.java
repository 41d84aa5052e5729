/*
 * Shows a dialog for a server's name, address, port, administrator, password, access level and
 * enabled flag, checks the input, and saves the row through the settings store. The dialog works
 * on a clone of the given row. apply writes into a further clone and replaces values only after
 * saveServer returns, so a cancelled or failed edit leaves both untouched.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import shop.BaseEditor;
import shop.CheckBoxField;
import shop.NumberField;
import shop.TextField;
import shop.Widgets;
import tobject.TObject;

/**
 * The editor of a backup server's row in the local store: a new server (no row) or a stored one.
 * {@link #load()} opens it and stores the row when the user confirms; {@link #getValues()} is the
 * stored row (with the number the store gave it).
 */
public class ObjectSettingsLoader extends BaseEditor {

	private static final long serialVersionUID = 1L;

	private static final String ENABLED = "ENABLED";

	private final TObject server;
	private TextField nameField;
	private TextField addressField;
	private TextField portField;
	private TextField adminField;
	private TextField passwordField;
	private NumberField accessField;
	private CheckBoxField enabledField;
	/**
	 * Stays empty until a save succeeds, so after a cancel getValues is an empty record.
	 */
	private TObject values = new TObject();

	/** A new server. */
	public ObjectSettingsLoader() {
		this(new TObject());
	}

	/** A stored server. */
	public ObjectSettingsLoader(TObject server) {
		// An empty row means a new server; it chooses this title, and the same test sets the
		// enabled default below.
		super(server.isEmpty() ? "New backup server" : "Backup server " + server.get(Session2.NAME));
		this.server = server.clone();
		setMessage("The backup server and the administrator the console signs in with");
		setWidth(520);
	}

	@Override
	protected void createContents(Composite parent) {
		Composite grid = Widgets.createComposite(parent, 2);
		nameField = new TextField(grid, "Name", server.get(Session2.NAME), 64).required();
		addressField = new TextField(grid, "Address", server.get(Session2.ADDRESS), 255);
		portField = new TextField(grid, "Port", server.get(Session2.PORT), 5);
		adminField = new TextField(grid, "Administrator", server.get(Session2.ADMIN), 64).required();
		passwordField = new TextField(grid, "Password", server.get(Session2.PASSWORD), 64, true).required();
		// A negative stored level shows as 0, and the field accepts 0 to 9.
		accessField = new NumberField(grid, "Access level", Math.max(0, server.getInt(Session2.ACCESS_LEVEL)), 0, 9);
		// A new server starts enabled, while a stored one follows its ENABLED column.
		enabledField = new CheckBoxField(grid, "Enabled", server.isEmpty() || server.getBool(ENABLED));
	}

	@Override
	protected boolean writeTo(TObject row) {
		// The three required fields are checked in order, and the first failure stops the write.
		if (!validate(nameField) || !validate(adminField) || !validate(passwordField)) {
			return false;
		}
		String port = portField.getValue().trim();
		// An empty port is allowed; otherwise only one to five digits pass, so 1500 passes while
		// 15a0 and 123456 fail.
		if (!port.isEmpty() && !port.matches("\\d{1,5}")) {
			setErrorMessage("The port is a number.");
			return false;
		}
		// Names are stored in upper case, so ab and AB name the same server.
		String name = nameField.getValue().trim().toUpperCase();
		for (TObject other : AppBootstrap.settings.getAll()) {
			// Every stored server is compared except the one with the same ID, so saving a server
			// under its own name passes.
			if (other.get(Session2.NAME).equalsIgnoreCase(name) && other.getInt(Session2.ID) != server.getInt(Session2.ID)) {
				setErrorMessage("A server of this name exists.");
				return false;
			}
		}
		row.put(Session2.NAME, name);
		row.put(Session2.ADDRESS, addressField.getValue().trim());
		row.put(Session2.PORT, port);
		row.put(Session2.ADMIN, adminField.getValue().trim());
		// The password is stored untrimmed, unlike the other text fields, so leading and trailing
		// spaces are kept.
		row.put(Session2.PASSWORD, passwordField.getValue());
		row.put(Session2.ACCESS_LEVEL, accessField.getValue());
		// The enabled flag is stored as 1 or 0.
		row.put(ENABLED, enabledField.isChecked() ? 1 : 0);
		return true;
	}

	@Override
	protected boolean apply() {
		// Writing into a clone keeps server as it was loaded, so a rejected attempt does not
		// change the ID that later checks compare against.
		TObject row = server.clone();
		if (!writeTo(row)) {
			return false;
		}
		// The row returned by saveServer, which carries the store's number, becomes values.
		values = AppBootstrap.settings.saveServer(row);
		return true;
	}

	/** Opens the editor; true when the server was stored. */
	public boolean load() {
		return open();
	}

	public TObject getValues() {
		return values;
	}

	/**
	 * These are aliases of load and getValues.
	 */
	public boolean isValid() { return load(); }
	public TObject getRecord() { return getValues(); }
}
