/*
 * Defines the base editor for one server schedule and the way its fields are written into the
 * schedule record. The framework's createContents and apply calls forward to the subclass's
 * createPage and performOk. writeTo copies each widget into the record under the column constants,
 * first checking the name field. It then picks the classic or enhanced recurrence columns from the
 * mode combo. Widgets that a subclass leaves null are skipped or written as empty strings.
 */
package unnamed;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;

import shop.BaseEditor;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.ComboField;
import shop.ComboField2;
import shop.DateTimeField;
import shop.NumberField2;
import shop.ResultUtil;
import shop.TextField;
import shop.ValueGroup;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * Base of the editor of a schedule of the server (TabbedSettingsPage2): the fields of its tabs
 * (the general values, the recurrence in the classic or the enhanced style, the nodes and the
 * associations), the lists they choose from, and the writing of the fields into the schedule's
 * record under the parameter names of the server's schedule commands. The subclass builds the
 * tabs in {@link #createPage(Composite)} and stores the record in {@link #performOk()}.
 */
public abstract class SettingsDialog extends BaseEditor {

	private static final long serialVersionUID = 1L;

	/** The columns of the schedule record the form writes. */
	public static final String SCHEDULE_NAME = "SCHEDULE_NAME";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String ACTIVE = "ACTIVE";
	public static final String OPTIONAL = "OPTIONAL";
	public static final String DURATION = "DURATION";
	public static final String STARTDATE = "STARTDATE";
	public static final String STARTTIME = "STARTTIME";
	public static final String SCHEDSTYLE = "SCHEDSTYLE";
	public static final String PERUNITS = "PERUNITS";
	public static final String DAYOFWEEK = "DAYOFWEEK";
	public static final String MONTH = "MONTH";
	public static final String DAYOFMONTH = "DAYOFMONTH";
	public static final String WEEKOFMONTH = "WEEKOFMONTH";
	public static final String OBJECTS = "OBJECTS";
	public static final String NODES = "NODES";
	public static final String NOTE = "NOTE";

	/** The choices of the recurrence. */
	protected final ArrayList<String> modeValues = new ArrayList<>(Arrays.asList("Classic", "Enhanced"));
	protected final TResult firstValues = ResultUtil.fromList(new ArrayList<>(Arrays.asList("HOURS", "DAYS", "WEEKS", "MONTHS", "YEARS", "ONETIME")));
	protected final TResult secondValues = ResultUtil.fromList(new ArrayList<>(Arrays.asList("ANY", "WEEKDAY", "WEEKEND", "SUNDAY", "MONDAY",
			"TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY")));
	protected final TResult thirdValues = ResultUtil.fromList(new ArrayList<>(Arrays.asList("ANY", "JANUARY", "FEBRUARY", "MARCH", "APRIL",
			"MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER")));
	protected final TResult fourthValues = ResultUtil.fromList(new ArrayList<>(Arrays.asList("ANY", "FIRST", "SECOND", "THIRD", "FOURTH", "LAST")));
	/** The days of the month of the enhanced style: ANY, 1 to 31 and the last days (-1 to -31). */
	protected final TResult querySource = daysOfMonth();

	protected TextField shortTextField;
	protected TextField longTextField;
	protected TextField noteField;
	protected CheckBoxField firstCheckBox;
	protected CheckBoxField optionalCheckBox;
	protected NumberField2 numberField;
	protected DateTimeField dateField;
	protected DateTimeField timeField;
	protected ComboField modeCombo;
	protected ComboField2 queryCombo;
	protected ValueGroup firstSelectorGroup;
	protected ValueGroup secondSelectorGroup;
	protected ValueGroup firstOptionGroup;
	protected ValueGroup secondOptionGroup;
	protected BasePanel sourcesPanel;
	protected BasePanel tablePanel;

	protected SettingsDialog(Session2 session) {
		super(session);
	}

	/**
	 * Builds 63 entries in a fixed order: ANY at index 0, then "1" to "31" at indexes 1 to 31,
	 * then "-1" to "-31" at indexes 32 to 62.
	 */
	private static TResult daysOfMonth() {
		ArrayList<String> days = new ArrayList<>();
		days.add("ANY");
		for (int day = 1; day <= 31; day++) {
			days.add(String.valueOf(day));
		}
		for (int day = 1; day <= 31; day++) {
			days.add(String.valueOf(-day));
		}
		return ResultUtil.fromList(days);
	}

	/** The session the schedule is stored through. */
	Session2 getSession() {
		return session;
	}

	/** Builds the tabs of the form. */
	protected abstract void createPage(Composite parent);

	/** Stores the schedule; true when the form may close. */
	protected abstract boolean performOk();

	@Override
	protected void createContents(Composite parent) {
		createPage(parent);
	}

	@Override
	protected boolean apply() {
		return performOk();
	}

	protected void setTitleText(String text) {
		setTitle(text);
	}

	protected void setDescriptionText(String text) {
		setMessage(text);
	}

	/** Shows the outcome of the command that stored the schedule. */
	protected void applyResult(TResult result) {
		setResult(result);
	}

	/**
	 * A group that is null or whose table is already disposed yields an empty string. Otherwise
	 * its values are comma-joined, e.g. MONDAY and FRIDAY become "MONDAY,FRIDAY".
	 */
	private static String join(ValueGroup group) {
		return group == null || group.getTable().isDisposed() ? "" : String.join(",", group.getValues());
	}

	@Override
	protected boolean writeTo(TObject schedule) {
		// A failed name check returns before anything is put, so the record is left unchanged.
		if (!validate(shortTextField)) {
			return false;
		}
		// The name is trimmed and upper-cased, e.g. " daily1 " is stored as "DAILY1".
		schedule.put(SCHEDULE_NAME, shortTextField.getValue().trim().toUpperCase());
		schedule.put(DESCRIPTION, longTextField.getValue());
		schedule.put(ACTIVE, firstCheckBox.isChecked() ? "YES" : "NO");
		// When the optional box is not shown, no OPTIONAL value is written, and whatever the
		// record already holds under that key stays.
		if (isShown(optionalCheckBox)) {
			schedule.put(OPTIONAL, optionalCheckBox.isChecked() ? "YES" : "NO");
		}
		schedule.put(DURATION, numberField.getText());
		// The date is written as month/day/four-digit year and the time as 24-hour
		// hours:minutes:seconds.
		schedule.put(STARTDATE, dateField.getSelectedDate().format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
		schedule.put(STARTTIME, timeField.getSelectedTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
		// Classic applies with no combo, or with index 0 (Classic) or -1 (nothing selected); only
		// index 1 and above selects the enhanced style.
		boolean classic = modeCombo == null || modeCombo.getSelectionIndex() <= 0;
		schedule.put(SCHEDSTYLE, classic ? "CLASSIC" : "ENHANCED");
		// Classic writes PERUNITS and blanks MONTH, WEEKOFMONTH and DAYOFMONTH. Enhanced does the
		// reverse, and DAYOFWEEK is written in both styles.
		schedule.put(PERUNITS, classic ? join(firstSelectorGroup) : "");
		schedule.put(DAYOFWEEK, join(secondSelectorGroup));
		schedule.put(MONTH, classic ? "" : join(firstOptionGroup));
		schedule.put(WEEKOFMONTH, classic ? "" : join(secondOptionGroup));
		schedule.put(DAYOFMONTH, classic || queryCombo == null ? "" : queryCombo.getText());
		schedule.put(NOTE, noteField == null ? "" : noteField.getValue());
		if (sourcesPanel != null) {
			// Checked node names are comma-separated, while the file space names below are joined
			// with single spaces.
			schedule.put(NODES, String.join(",", sourcesPanel.getCheckedRows().values("NODE_NAME")));
		}
		if (tablePanel != null) {
			schedule.put(OBJECTS, String.join(" ", tablePanel.getCheckedRows().values("FILESPACE_NAME")));
		}
		// This runs after every put, so a name that is blank after trimming still leaves the other
		// columns filled; the method then returns whatever the error dialog call returns.
		if (schedule.get(SCHEDULE_NAME).isEmpty()) {
			return Widgets.showError("The schedule needs a name.");
		}
		return true;
	}
}
