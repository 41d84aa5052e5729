/*
 * Holds the shared widgets and column names of a report definition editor and writes the widgets
 * into a report row. Subclasses create the widgets on their tabs. writeTo requires the name,
 * copies each general value, and copies the schedule only once the schedule tab has built its time
 * field. It then records either all servers or the comma-separated numbers of the chosen ones.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.ComboField2;
import shop.DateTimeField;
import shop.NumberField2;
import shop.TextField;
import shop.ValueGroup;
import tobject.TObject;
import tobject.TResult;

/**
 * Base of the editor of a local report definition (OptionsPage): the fields of its four tabs
 * (general values, the servers it covers, the schedule and the recipients), the lists they choose
 * from, and the writing of the fields into the definition's row of the local store's reports table.
 * The definition being edited is {@code editedObject} (a new one is empty; see RowRequest).
 */
public abstract class OptionsPageBase extends BaseEditor {

	private static final long serialVersionUID = 1L;

	/** Columns of a report definition. */
	public static final String ID = "ID";
	public static final String NAME = "NAME";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String ENABLED = "ENABLED";
	public static final String PERIOD = "PERIOD";
	public static final String MODE = "MODE";
	public static final String DETAILS = "DETAILS";
	public static final String IGNORED = "IGNORED";
	public static final String SERVER = "SERVER";
	public static final String ATTACH = "ATTACH";
	public static final String SUBJECT = "SUBJECT";
	public static final String SENDER = "SENDER";
	public static final String FILTERED = "FILTERED";
	public static final String FILTER = "FILTER";
	public static final String HEADER = "HEADER";
	public static final String TIME = "TIME";
	public static final String DAY = "DAY";
	public static final String WEEKDAYS = "WEEKDAYS";
	public static final String ALLSERVERS = "ALLSERVERS";
	public static final String SERVERS = "SERVERS";

	/** Choices of the period and of the mode of a report. */
	protected final ArrayList<String> firstComboItems = new ArrayList<>(Arrays.asList("Daily", "Weekly", "Monthly"));
	protected final ArrayList<String> modeComboItems = new ArrayList<>(Arrays.asList("Always", "Only on errors", "Never"));

	/** The servers of the local store: the source of the server choice and of the servers tab. */
	protected final TResult querySource = AppBootstrap.settings.getAll();
	/**
	 * A separate read of the same server list, made when the editor is built, just like
	 * querySource.
	 */
	protected final TResult tableResult = AppBootstrap.settings.getAll();

	// general tab
	protected TextField firstTextField;
	protected TextField secondTextField;
	protected CheckBoxField firstCheckBox;
	protected ComboField firstCombo;
	protected ComboField modeCombo;
	protected CheckBoxField modeCheckBox;
	protected ComboField namesCombo;
	protected ComboField2 queryCombo;
	protected CheckBoxField secondCheckBox;
	protected TextField subjectField;
	protected TextField senderField;
	protected CheckBoxField toggleCheckBox;
	protected TextField toggledTextField;
	protected TextField translatedTextField;
	// servers tab
	protected ValueGroup resultPanel;
	protected TableActionPanel columnTable;
	/** All servers (the list of servers is then disabled); set by the servers tab's table page. */
	CheckBoxField checkBox;
	// schedule tab
	protected DateTimeField timeField;
	protected NumberField2 dayField;
	protected ValueGroup valueGroup;
	// recipients tab
	protected RecipientListPanel listPanel;

	protected OptionsPageBase(String title) {
		super(title);
	}

	/** The fields of every report: the subject and the sender of its mail. */
	protected void createCommonFields(Composite parent) {
		// editedObject must be set before this runs, because both fields start from its stored
		// values.
		subjectField = new TextField(parent, "Mail subject", editedObject.get(SUBJECT), 255);
		senderField = new TextField(parent, "Sender address", editedObject.get(SENDER), 255);
	}

	/** The definition being edited. */
	TObject definition() {
		return editedObject;
	}

	/** The numbers of the servers chosen in the servers tab. */
	ArrayList<Integer> selectedIds() {
		ArrayList<Integer> ids = new ArrayList<>();
		// Until the servers tab has built its panel, no servers count as chosen.
		if (resultPanel == null) {
			return ids;
		}
		for (TObject server : resultPanel.getResult()) {
			int id = server.getInt(ID);
			// Numbers of zero or below are skipped, and each number is kept only once, so rows 3,
			// 3, 0 and 5 give [3, 5].
			if (id > 0 && !ids.contains(id)) {
				ids.add(id);
			}
		}
		return ids;
	}

	@Override
	protected boolean writeTo(TObject report) {
		// Only the name is required; nothing is written when it fails validation.
		if (!validate(firstTextField)) {
			return false;
		}
		report.put(NAME, firstTextField.getValue().trim());
		// Only the name is trimmed; the description, subject, sender and header are stored as
		// typed.
		report.put(DESCRIPTION, secondTextField.getValue());
		report.put(ENABLED, firstCheckBox.isChecked() ? 1 : 0);
		// The period is stored as its text, for example Weekly, but the mode is stored as its
		// index, so Only on errors becomes 1.
		report.put(PERIOD, firstCombo.getText());
		report.put(MODE, modeCombo.getSelectionIndex());
		report.put(DETAILS, modeCheckBox.isChecked() ? 1 : 0);
		report.put(IGNORED, namesCombo.getText());
		report.put(SERVER, queryCombo.getText());
		report.put(ATTACH, secondCheckBox.isChecked() ? 1 : 0);
		report.put(SUBJECT, subjectField.getValue());
		report.put(SENDER, senderField.getValue());
		report.put(FILTERED, toggleCheckBox.isChecked() ? 1 : 0);
		// The filter text is kept only while filtering is on, so turning filtering off clears the
		// stored filter.
		report.put(FILTER, toggleCheckBox.isChecked() ? toggledTextField.getValue() : "");
		report.put(HEADER, translatedTextField.getValue());
		// timeField is null until the schedule tab is built; until then TIME, DAY and WEEKDAYS
		// keep their earlier values.
		if (timeField != null) {
			report.put(TIME, timeField.getText());
			report.put(DAY, dayField.getText());
			// The chosen weekday values are joined by commas, so a and b become a,b.
			report.put(WEEKDAYS, String.join(",", valueGroup.getValues()));
		}
		// Without the servers tab's check box, the report covers all servers.
		boolean all = checkBox == null || checkBox.isChecked();
		report.put(ALLSERVERS, all ? 1 : 0);
		ArrayList<String> ids = new ArrayList<>();
		if (!all) {
			for (Integer id : selectedIds()) {
				ids.add(String.valueOf(id));
			}
			// With all servers off and none chosen, SERVERS is not written and writeTo ends with
			// what showError returns.
			if (ids.isEmpty()) {
				return shop.Widgets.showError("Choose the servers of the report, or all servers.");
			}
		}
		// With all servers on, SERVERS is stored empty; otherwise ids 3 and 5 give 3,5.
		report.put(SERVERS, String.join(",", ids));
		return true;
	}
}
