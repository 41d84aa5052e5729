/*
 * Builds a two-tab SWT editor page for a server schedule record and copies what the user enters
 * into that record. The constructor takes a store from the session and sets the title and
 * description from the string table, which decode() fills once when the class loads.
 * createContents builds the first tab with name, command, timing and expiry fields. It also builds
 * a second tab whose mode combo rebuilds the lower panel with either period fields or day, month
 * and week groups. apply loads data read from the store, and writeTo checks the name and command
 * before writing the field values to keys chosen by the selected mode.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckBoxField;
import shop.ComboField;
import shop.ComboField2;
import shop.DateTimeField;
import shop.NumberField;
import shop.NumberField2;
import shop.QueryBuilder;
import shop.Widgets;
import shop.TextField;
import shop.ValueGroup;

public class ScheduleTab extends shop.BaseEditor {

	/**
	 * Filled during class initialisation, before any instance exists, so the constructor and every
	 * builder can index it; the highest index used is 43, which fits the 44 slots decode
	 * allocates.
	 */
	private static final String[] STRINGS = decode();

	public ScheduleTab(Session2 context) throws ServiceException {
		super(context);
		this.store = context.getStore(STRINGS[42]);
		setTitle(STRINGS[13]);
		setDescription(STRINGS[21]);
	}

	@Override
	protected boolean apply() {
		// A store that cannot be loaded fails without reading. A ServiceException from the read is
		// shown to the user and also gives false, so callers see true only after a successful
		// load.
		if (!canLoad(this.store)) return false;

		try {
			load(DataReader.read(this.store));
		} catch (ServiceException se) {
			Widgets.showError(se.getMessage());
			return false;
		}

		return true;
	}

	@Override
	public void createContents(Composite parent) {
		TabFolder tf = Widgets.createTabFolder(parent);
		TabItem ti1 = new TabItem(tf, SWT.NONE);
		ti1.setText(STRINGS[3]);
		ti1.setControl(buildMainTab(tf));

		TabItem ti2 = new TabItem(tf, SWT.NONE);
		ti2.setText(STRINGS[22]);
		ti2.setControl(buildSecondTab(tf));
	}

	private Control buildMainTab(Composite parent) {
		Composite composite = Widgets.createGrid(parent, 2);

		// 名前
		this.nameText = new TextField(composite, STRINGS[39], "", 30).getControl();

		// 実行するカスタムクエリ
		this.queryCombo = new ComboField2(composite, new QueryBuilder(this.session)
				.prepare().toItems(this.store.getTypeName(STRINGS[15])));
		this.queryCombo.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 有効
		this.enabledCheck = new CheckBoxField(composite, this.store.getTypeName(STRINGS[24]), false);

		// 実行間隔
		this.intervalField = new NumberField(composite, this.store.getTypeName(STRINGS[2]), 5, 1, 10);

		// 開始日付
		Widgets.createLabel(composite, STRINGS[25]);
		// Start and end dates both default to today, and the seconds are set to zero before the
		// start time is taken from this value.
		LocalDateTime ldt = LocalDateTime.now();
		ldt = ldt.withSecond(0);
		Composite startComp = Widgets.createRow(composite, 3);
		this.startDate = new DateTimeField(startComp, LocalDate.from(ldt));
		this.startTime = new DateTimeField(startComp, STRINGS[31], LocalTime.from(ldt));

		// 前後
		createBeforeAfterFields(composite);

		String timeLimit = this.store.getTypeName(STRINGS[41]);

		Widgets.createLabel(composite, timeLimit + "");

		Composite entComp = Widgets.createRow(composite, 4);
		this.repeatCount = new NumberField(entComp, 1, 1, 999);
		this.typeCombo = new ComboField(entComp, "", typeItems, STRINGS[27]).setWidth(100);
		// The repeat count is disabled only while the type combo's text matches STRINGS[29],
		// ignoring case; any other choice enables it again.
		this.typeCombo.addListener(SWT.Selection, (Listener & Serializable) e -> {
			this.repeatCount.setEnabled(!this.typeCombo.getText().equalsIgnoreCase(STRINGS[29]));
		});
		// minutesField is created only when this flag is on and stays null otherwise; writeTo
		// never reads it.
		if (DataReader.isEnabled(STRINGS[40])) {
			this.minutesField = new NumberField(composite, STRINGS[32], 0, 0, 24*60);
		}

		// 終了日付
		Widgets.createLabel(composite, STRINGS[4]);
		Composite endComp = Widgets.createRow(composite, 3);
		this.endDate = new DateTimeField(endComp, LocalDate.from(ldt));
		// Starts disabled because the unlimited box below starts checked, and the listener keeps
		// the two in step on every toggle.
		this.endDate.setEnabled(false);
		this.unlimitedCheck = new CheckBoxField(endComp, STRINGS[14], true);
		this.unlimitedCheck.addListener(SWT.Selection, (Listener & Serializable) e -> {
			this.endDate.setEnabled(!this.unlimitedCheck.isChecked());
		});

		// メッセージ
		this.noteField = new TextField(composite, this.store.getTypeName(STRINGS[28]), "", 255);

		return composite;
	}

	/**
	 * 2番目のタブを作成
	 */
	private Composite buildSecondTab(Composite parent) {
		Composite composite1 = Widgets.createContainer(parent, 1);

		Composite composite2 = Widgets.createPanel(composite1, 2);
		composite2.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		this.modeCombo = new ComboField(composite2, this.store.getTypeName(STRINGS[20]), modeItems, STRINGS[33]);

		Composite composite3 = Widgets.createPanel(composite1, 1);
		composite3.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 選択に応じて下部のフィールドを作り直す
		this.modeCombo.addListener(SWT.Selection, (Listener & Serializable) e -> {
			int index = modeCombo.getSelectionIndex();
			// Clearing first keeps a single set of fields in the panel. The field references of
			// the other mode are not reset, so writeTo must read only the set that matches the
			// current index, which it does.
			Widgets.clear(composite3);
			if (index == 0) {
				buildOptionFields(composite3);
			} else {
				buildStyleFields(composite3);
			}
			composite3.layout(true);
			initializeBounds();
		});

		// Runs the listener once so the lower panel and its field references exist before the user
		// touches the combo; otherwise writeTo would find the mode fields null.
		this.modeCombo.fireSelection();

		return composite1;
	}

	/**
	 * オプション用フィールドの作成.
	 */
	private void buildOptionFields(Composite parent) {
		Composite comp = Widgets.createGrid(parent, 2);

		this.countField = new NumberField(comp, this.store.getTypeName(STRINGS[26]), 1, 1, 999);
		this.dayCombo = new ComboField(comp, this.store.getTypeName(STRINGS[43]), unitItems, STRINGS[1]);
		this.unitCombo = new ComboField(comp, this.store.getTypeName(STRINGS[5]), tagItems, STRINGS[18]);
	}


	/**
	 * 仕様用フィールドの作成.
	 */
	private void buildStyleFields(Composite parent) {
		Composite comp = Widgets.createPanel(parent, 5);

		this.rangeField = new NumberField2(comp, this.store.getTypeName(STRINGS[11]), STRINGS[34], STRINGS[34], STRINGS[34], 1, 31);

		this.ownerGroup = new ValueGroup(comp, ownerItems, this.store.getTypeName(STRINGS[0]), 14).setSuffix(STRINGS[34]);
		this.groupGroup = new ValueGroup(comp, groupItems, this.store.getTypeName(STRINGS[12]), 14).setSuffix(STRINGS[34]);
		this.tagGroup = new ValueGroup(comp, tagItems, this.store.getTypeName(STRINGS[9]), 14).setSuffix(STRINGS[34]);
	}

	// 入力欄
	private org.eclipse.swt.widgets.Text nameText;
	private ComboField2 queryCombo;
	private CheckBoxField enabledCheck, unlimitedCheck;
	private NumberField intervalField, repeatCount, minutesField, countField;
	private DateTimeField startDate, startTime, endDate;
	private ComboField typeCombo, modeCombo, dayCombo, unitCombo;
	private TextField noteField;
	private NumberField2 rangeField;
	private ValueGroup ownerGroup, groupGroup, tagGroup;

	// 実行するコマンドの候補 (サーバのスクリプト)
	private final tobject.TResult session = commandItems(this.context);

	// サーバのスケジュールの値: 時間の単位, スタイル, 周期の単位, 曜日, 月, 月の週
	static final java.util.ArrayList<String> typeItems = items("MINUTES", "HOURS", "DAYS", "INDEFINITE");
	static final java.util.ArrayList<String> modeItems = items("CLASSIC", "ENHANCED");
	static final java.util.ArrayList<String> unitItems = items("MINUTES", "HOURS", "DAYS", "WEEKS", "MONTHS", "YEARS", "ONETIME");
	static final java.util.ArrayList<String> tagItems = items("ANY", "WEEKDAY", "WEEKEND", "SUNDAY", "MONDAY", "TUESDAY",
			"WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY");
	static final java.util.ArrayList<String> ownerItems = items("JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY",
			"AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER");
	static final java.util.ArrayList<String> groupItems = items("FIRST", "SECOND", "THIRD", "FOURTH", "LAST");

	/**
	 * Copies the values into a new growable list instead of returning the fixed-size Arrays.asList
	 * view.
	 */
	private static java.util.ArrayList<String> items(String... values) {
		return new java.util.ArrayList<>(java.util.Arrays.asList(values));
	}

	/**
	 * 実行するコマンドの候補: サーバのスクリプトごとに「run スクリプト名」
	 */
	static tobject.TResult commandItems(Session2 context) {
		tobject.TResult items = new tobject.TResult();
		for (tobject.TObject script : context.getScripts()) {
			// A script named backup with description nightly gives the value "run backup" and the
			// label "backup - nightly"; with an empty description the label is just "backup".
			String description = script.get("DESCRIPTION");
			items.add("run " + script.get("NAME"), script.get("NAME") + (description.isEmpty() ? "" : " - " + description));
		}
		return items;
	}

	/**
	 * 開始時刻の前後: 開始の時間枠の説明
	 */
	private void createBeforeAfterFields(Composite parent) {
		Widgets.createLabel(parent, "");
		Widgets.createLabel(parent, "The schedule starts at the start time or later, within its duration.");
	}

	/**
	 * 入力値をスケジュールのレコードに書き込む
	 */
	@Override
	protected boolean writeTo(tobject.TObject schedule) {
		// The name is trimmed, so a name of only spaces sets the error message and nothing is
		// written; the command check also runs before any put.
		String name = this.nameText.getText().trim();
		if (name.isEmpty()) {
			setErrorMessage("A name is required.");
			return false;
		}
		if (!validate(this.queryCombo)) return false;
		schedule.put("SCHEDULE_NAME", name);
		schedule.put("COMMAND", this.queryCombo.getRawValue());
		schedule.put("ACTIVE", this.enabledCheck.isChecked() ? "YES" : "NO");
		schedule.put("PRIORITY", this.intervalField.getText());
		LocalDateTime start = DateTimeField.combineDateAndTime(this.startDate, this.startTime);
		schedule.put("STARTDATE", start.format(shop.DateFormats.DATE));
		schedule.put("STARTTIME", start.format(shop.DateFormats.TIME));
		// For INDEFINITE no DURATION key is written at all, while DURUNITS always is. For example,
		// HOURS with a count of 3 gives DURATION 3 and DURUNITS HOURS.
		if (!this.typeCombo.getText().equalsIgnoreCase("INDEFINITE")) schedule.put("DURATION", this.repeatCount.getText());
		schedule.put("DURUNITS", this.typeCombo.getText());
		// NEVER when the unlimited box is checked, otherwise the end date in the shared date
		// format.
		schedule.put("EXPIRATION", this.unlimitedCheck.isChecked() ? "NEVER" : this.endDate.getSelectedDate().format(shop.DateFormats.DATE));
		schedule.put("DESCRIPTION", this.noteField.getText());
		schedule.put("SCHED_STYLE", this.modeCombo.getText());
		// Index 0 is the first entry of modeItems, the same test the mode listener used to choose
		// which fields to build, so the fields read here are the ones on screen.
		if (this.modeCombo.getSelectionIndex() == 0) {
			// ONETIME periods get no PERIOD key, though PERUNITS is still written.
			if (!this.dayCombo.getText().equalsIgnoreCase("ONETIME")) schedule.put("PERIOD", this.countField.getText());
			schedule.put("PERUNITS", this.dayCombo.getText());
			schedule.put("DAYOFWEEK", this.unitCombo.getText());
		} else {
			schedule.put("DAYOFMONTH", this.rangeField.getText());
			schedule.put("ENH_MONTH", selection(this.ownerGroup));
			schedule.put("WEEKOFMONTH", selection(this.groupGroup));
			schedule.put("DAYOFWEEK", selection(this.tagGroup));
		}
		return true;
	}

	// 選ばれた値 (すべてなら ANY)
	static String selection(ValueGroup group) {
		// Both "all chosen" and "none chosen" become ANY; otherwise the chosen values are joined
		// with commas, so JANUARY and MARCH give JANUARY,MARCH.
		return group.isAllSelected() || group.getValues().isEmpty() ? "ANY" : String.join(",", group.getValues());
	}

	// 暗号化された文字列表を復号する
	private static String[] decode() {
		// Reads the encoded text as a run of chunks. Each chunk's characters are XORed with the
		// key combined with a mask that repeats every seven positions, and the result is interned
		// into the next slot. The character right after a chunk gives the length of the next
		// chunk. When the first text runs out, the loop restarts once on a second text with its
		// own key and first chunk length, then stops.
		String[] decoded = new String[44];

		int n = 0;

		String str = "";
		int len = str.length();
		int chunk = 9;
		int pos = -1;
		int key = 43;
		boolean second = false;

		while (true) {
			pos++;
			char[] c = str.substring(pos, pos + chunk).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 126;
					break;
				case 3:
					mask = 120;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 24;
					break;
				default:
					mask = 94;
					break;
				}
				c[i] = (char) (c[i] ^ (key ^ mask));
				i++;
			} while (i < c.length);

			decoded[n++] = new String(c).intern();
			if ((pos += chunk) < len) {
				chunk = str.charAt(pos);
				continue;
			}
			if (second) {
				break;
			}
			str = "";
			len = str.length();
			chunk = 15;
			pos = -1;
			key = 101;
			second = true;
		}

		return decoded;
	}
}
