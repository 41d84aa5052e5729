/*
 * Holds the shared state of the node property form: the choice lists, the field handles that a
 * subclass fills in, and a queue of statement messages. A subclass builds the fields. writeTo then
 * copies their values into a clone of the stored node record and leaves the clone in pending.
 * Statements run during the edit pass their outcomes to addStatement. showMessage adds the queued
 * messages to the next message it shows and then empties the queue.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField2;
import shop.NumberField;
import shop.TextField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * Base of the editor of a client node's properties (PropertyEditor): the fields of the form, the
 * lists they choose from, the values of the form as a new record ({@code pending}) beside the
 * stored one ({@code values}), and the statements the editor ran, whose messages it shows when
 * it is done.
 */
public abstract class AbstractEditor extends BaseEditor {

	private static final long serialVersionUID = 1L;

	/**
	 * Columns of a node that the form writes (the others it shows - type, proxy target, lock and
	 * encryption - the editor changes through their own statements).
	 */
	public static final String NODE_NAME = "NODE_NAME";
	public static final String MAX_NUM_MP = "MAX_NUM_MP";
	public static final String COMPRESSION = "COMPRESSION";
	public static final String ARCHDELETE = "ARCHDELETE";
	public static final String BACKDELETE = "BACKDELETE";
	public static final String AUTOFSRENAME = "AUTO_FS_RENAME";
	public static final String CONTACT = "CONTACT";
	public static final String EMAIL_ADDRESS = "EMAIL_ADDRESS";

	/** The choices of the form. */
	protected final ArrayList<String> typeItems = new ArrayList<>(Arrays.asList("CLIENT", "NAS", "SERVER", "OBJECTCLIENT"));
	/**
	 * The order matters: readSelection maps index 0 to no limit and index 1 to a limit.
	 */
	protected final ArrayList<String> valueItems = new ArrayList<>(Arrays.asList("Server default", "Limited"));
	protected final ArrayList<String> modeItems = new ArrayList<>(Arrays.asList("AES256", "AES128", "DES56"));
	protected final ArrayList<String> secondaryItems = new ArrayList<>();

	protected TextField nameField;
	protected ComboField2 typeField;
	protected String selectedType = "";
	protected ComboField2 secondaryField;
	protected CheckBoxField enabledCheck;
	protected ComboField2 valueCombo;
	protected NumberField countField;
	protected CheckBoxField flagCheck;
	protected CheckBoxField optionCheck;
	protected CheckBoxField draftCheck;
	protected CheckBoxField modeCheck;
	protected ComboField2 modeCombo;
	protected CheckBoxField extraCheck;
	protected TextField labelField;
	protected TextField descField;

	/** The messages of the statements the editor ran. */
	private final ArrayList<String> statements = new ArrayList<>();

	protected AbstractEditor(String title, Session2 session) {
		super(title, session);
		// The empty string goes first so that the secondary choice can be left blank. If the
		// session fails, it is the only choice and the failure becomes the form's error message.
		secondaryItems.add("");
		try {
			secondaryItems.addAll(session.getItems());
		} catch (ServiceException e) {
			setErrorMessage(e.getMessage());
		}
	}

	/** The choice of the limit of the record: limited when it has a number of mount points. */
	protected String readSelection(TObject record) {
		// A MAX_NUM_MP of 3 gives "Limited". A value of 0 or less gives "Server default".
		return record.getInt(MAX_NUM_MP) > 0 ? valueItems.get(1) : valueItems.get(0);
	}

	/** Notes the outcome of a statement the editor ran (its message is shown when the editor is done). */
	protected void addStatement(TResult done) {
		// A null outcome, or one with no message, adds nothing, so showMessage only joins real
		// messages.
		if (done == null) {
			return;
		}
		String text = done.getMessage();
		if (text != null && !text.isEmpty()) {
			statements.add(text);
		}
	}

	/** The values of the form as a new record beside the stored one (the stored one stays as it is). */
	@Override
	protected boolean writeTo(TObject stored) {
		if (!validate(nameField)) {
			return false;
		}
		// Columns the form does not write keep their stored values, because the edit starts from a
		// clone of the stored record.
		TObject edited = stored.clone();
		selectedType = typeField.getText();
		// The name is trimmed and upper-cased: " node1 " becomes "NODE1".
		edited.put(NODE_NAME, nameField.getValue().trim().toUpperCase());
		// When the count field cannot be edited, the stored limit is carried over instead of the
		// field's value.
		edited.put(MAX_NUM_MP, isEditable(countField) ? countField.getValue() : stored.get(MAX_NUM_MP));
		// Each check box maps to the YES or NO text of its node column.
		edited.put(COMPRESSION, flagCheck.isChecked() ? "YES" : "NO");
		edited.put(ARCHDELETE, optionCheck.isChecked() ? "YES" : "NO");
		edited.put(BACKDELETE, draftCheck.isChecked() ? "YES" : "NO");
		edited.put(AUTOFSRENAME, extraCheck.isChecked() ? "YES" : "NO");
		edited.put(CONTACT, labelField.getValue());
		edited.put(EMAIL_ADDRESS, descField.getValue());
		pending = edited;
		return true;
	}

	@Override
	protected void showMessage(String text) {
		if (!statements.isEmpty()) {
			// The queued messages follow the given text on new lines. For example, "Saved" with
			// queued "A" and "B" gives "Saved\nA\nB", and a null text gives "A\nB". The queue is
			// emptied so each message is shown once.
			text = (text == null ? "" : text + "\n") + String.join("\n", statements);
			statements.clear();
		}
		// Nothing is shown when there is neither text nor a queued message.
		if (text != null && !text.isEmpty()) {
			Widgets.showInfo(text);
		}
	}
}
