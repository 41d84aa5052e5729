package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import shop.BaseEditor;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.ChoiceDialog;
import shop.ComboField;
import shop.DateFormats;
import shop.DateTimeField;
import shop.HashAlgorithm;
import shop.NumberField;
import shop.TextField;
import shop.ValueGroup;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

class ExportDialog extends BaseEditor {
	final ArrayList<String> options;
	final ArrayList<String> modes;
	final ArrayList<String> levels;
	final ArrayList<String> sources;
	final ArrayList<String> values;
	final ArrayList<String> commands;
	ComboField pageSource;
	final ArrayList<String> nameValues;
	final ArrayList<String> choices;
	final ArrayList<String> extraChoices;
	TextField dateField;
	ComboField nameField;
	TextField codeField;
	TextField inputField;
	Text detailsField;
	NumberField noteField;
	DateTimeField startDate;
	DateTimeField startTime;
	NumberField regionField;
	ComboField enableField;
	Label statusLabel;
	ComboField branchField;
	ComboField closeField;
	ComboField openField;
	DateTimeField reportDate;
	CheckBoxField accountLinkField;
	NumberField accountField;
	ComboField serviceField;
	ComboField typeField;
	ValueGroup forwardTypeGroup;
	ValueGroup sourceField;
	ValueGroup locationField;
	BasePanel resultTable;
	TextField format;
	NumberField rolesField;
	TabItem field;
	Button submitButton;
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[93];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0006';
		int offset = -1;
		outer: while (true) {
			int seed = 95;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int phase = -1;
			while (true) {
				int mode = phase;
				int modeCopy = phase;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				int end = charCount;
				char[] buffer = chars;
				int seedCopy = seed;
				int pending;
				if (charCount <= 1) {
					pending = 0;
				} else {
					pending = 1;
				}
				while (true) {
					if (pending != 0) {
						int endCopy = end;
						char[] bufferCopy = buffer;
						int seedValue = seedCopy;
						end = endCopy;
						if (endCopy <= pos) {
							String value = new String(buffer).intern();
							int endValue = end;
							switch (mode) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < dataLength) {
										chunkLength = data.charAt(offset);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < dataLength) {
										chunkLength = data.charAt(offset);
										continue outer;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\f';
									offset = -1;
									break;
							}
							seed = 103;
							offset++;
							chunk = data.substring(offset, offset + chunkLength);
							phase = 0;
							break;
						}
						pending = 0;
						continue;
					}
					int xorSeed = seedCopy;
					char[] target = buffer;
					int index = pos;
					while (true) {
						char[] targetChars = target;
						int targetIndex = index;
						int seedBits = xorSeed;
						char current = target[index];
						int mask;
						switch (pos % 7) {
							case 0:
								mask = 60;
								break;
							case 1:
								mask = 96;
								break;
							case 2:
								mask = 37;
								break;
							case 3:
								mask = 41;
								break;
							case 4:
								mask = 112;
								break;
							case 5:
								mask = 107;
								break;
							default:
								mask = 117;
								break;
						}
						targetChars[targetIndex] = (char) (current ^ (seedBits ^ mask));
						pos++;
						if (seedCopy != 0) {
							pending = 1;
							break;
						}
						xorSeed = seedCopy;
						target = buffer;
						index = seedCopy;
					}
				}
			}
		}
	}

	ExportDialog(Session2 context) {
		super(context);
		String[] optionArray = new String[11];
		String[] strings = ExportDialog.strings;
		optionArray[0] = strings[89];
		optionArray[1] = strings[42];
		optionArray[2] = strings[80];
		optionArray[3] = strings[64];
		optionArray[4] = strings[1];
		optionArray[5] = strings[75];
		optionArray[6] = strings[14];
		optionArray[7] = strings[91];
		optionArray[8] = strings[8];
		optionArray[9] = strings[81];
		optionArray[10] = strings[36];
		options = new ArrayList<>(Arrays.asList(optionArray));
		modes = new ArrayList<>(Arrays.asList(new String[]{strings[47], strings[19], strings[78], strings[15]}));
		levels = new ArrayList<>(Arrays.asList(new String[]{strings[20], strings[55]}));
		String[] state = PreferencesPage2.getStrings();
		sources = new ArrayList<>(Arrays.asList(new String[]{strings[17], strings[7], strings[72], strings[61], strings[31], strings[86]}));
		values = new ArrayList<>(Arrays.asList(new String[]{strings[9], strings[32], strings[35], strings[68], strings[37], strings[2],
				strings[33], strings[83], strings[65], strings[40]}));
		commands = new ArrayList<>(Arrays.asList(new String[]{strings[12], strings[74], strings[22], strings[67], strings[84],
				strings[23], strings[85], strings[43], strings[51], strings[3], strings[41], strings[92], strings[87]}));
		nameValues = new ArrayList<>(Arrays.asList(new String[]{strings[12], strings[24], strings[0], strings[25], strings[88], strings[70]}));
		choices = new ArrayList<>(Arrays.asList(new String[]{"", strings[53], strings[71], strings[82], strings[26]}));
		String[] stateCopy = state;
		extraChoices = new ArrayList<>(Arrays.asList(new String[]{"", strings[28]}));
		setResizable(true);
		setWidth(920);
		if (stateCopy == null) {
			int counter = shop.Counter.get();
			counter++;
			shop.Counter.set(counter);
		}
	}

	private String quotePath(String path) {
		String trimmed = path.trim().replace("", "");
		if (trimmed.contains(" ")) {
			if (SystemUtils.IS_OS_WINDOWS) {
				String[] strings = ExportDialog.strings;
				return strings[79] + trimmed + strings[66];
			}
			return ExportDialog.strings[58] + trimmed + "";
		}
		return " " + trimmed;
	}

	private String normalizeText(String value) {
		if (SystemUtils.IS_OS_WINDOWS_2003) {
			return value.replace("", strings[39]);
		}
		return value.replace("", "");
	}

	void fillItem(TResult result, TabItem item) {
		shop.Widgets.updateTabItem(item, result.size());
	}

	@Override
	protected boolean writeTo(TObject request) {
		String[] state = PreferencesPage2.getStrings();
		if (isShown(nameField)) {
			if (!isFilled(nameField)) {
				return false;
			}
			request.put(ExportDialog.strings[73], nameField.getValue());
		}
		if (isShown(dateField)) {
			request.put(ExportDialog.strings[69], dateField.getValue());
		}
		if (!isFilled(codeField)) {
			return false;
		}
		String[] strings = ExportDialog.strings;
		request.put(strings[62], codeField.getValue());
		request.put(strings[59], inputField.getValue());
		request.put(strings[38], enableField.getValue());
		request.put(strings[45], detailsField.getText());
		paths: {
			if (enableField.getValue().equalsIgnoreCase(strings[49]) || enableField.getValue().equalsIgnoreCase(strings[30])) {
				request.put(ExportDialog.strings[4], normalizeText(format.getValue()));
				if (state != null) {
					break paths;
				}
			}
			// Joins the quoted paths of the table rows.
			TableItem[] items = resultTable.getTable().getItems();
			StringBuilder data = new StringBuilder();
			TableItem[] rows = items;
			int length = rows.length;
			int i = 0;
			while (i < length) {
				data.append(quotePath(((TObject) rows[i].getData()).get(ExportDialog.strings[18]).trim()));
				i++;
				if (state == null) {
					break;
				}
			}
			request.put(ExportDialog.strings[56], data.toString());
		}
		if (isShown(branchField)) {
			request.put(ExportDialog.strings[13], branchField.getValue());
		}
		String[] dateStrings = ExportDialog.strings;
		request.put(dateStrings[44], noteField.getValue());
		LocalDateTime time = DateTimeField.combineDateAndTime(startDate, startTime);
		request.put(dateStrings[54], time.format(DateFormats.DATE));
		request.put(dateStrings[16], time.format(DateFormats.TIME));
		if (isFilled(regionField)) {
			request.put(dateStrings[60], regionField.getValue());
		}
		String[] stateStrings = ExportDialog.strings;
		request.put(stateStrings[5], closeField.getValue());
		request.put(stateStrings[10], openField.getValue());
		if (isFilled(accountField)) {
			request.put(stateStrings[48], accountField.getValue());
		}
		if (isShown(serviceField)) {
			request.put(ExportDialog.strings[6], serviceField.getValue());
		}
		if (pageSource != null && isFilled(pageSource)) {
			request.put(ExportDialog.strings[50], pageSource.getValue());
		}
		if (isShown(typeField)) {
			request.put(ExportDialog.strings[11], typeField.getValue());
		}
		if (isShown(forwardTypeGroup)) {
			String[] groupStrings = ExportDialog.strings;
			request.put(groupStrings[21], forwardTypeGroup.isAllSelected() ? groupStrings[12] : String.join("", forwardTypeGroup.getValues()));
		}
		if (isShown(sourceField)) {
			String[] groupStrings = ExportDialog.strings;
			request.put(groupStrings[63], sourceField.isAllSelected() ? groupStrings[12] : String.join("", sourceField.getValues()));
		}
		if (isShown(locationField)) {
			String[] groupStrings = ExportDialog.strings;
			request.put(groupStrings[52], locationField.isAllSelected() ? groupStrings[12] : String.join("", locationField.getValues()));
		}
		String[] reportStrings;
		if (isShown(reportDate)) {
			request.put(ExportDialog.strings[27], reportDate.getSelectedDateStart().format(DateFormats.DATE));
			if (state == null) {
				reportStrings = ExportDialog.strings;
				request.put(reportStrings[76], reportStrings[90]);
			}
		} else {
			reportStrings = ExportDialog.strings;
			request.put(reportStrings[76], reportStrings[90]);
		}
		if (isFilled(rolesField)) {
			request.put(ExportDialog.strings[77], rolesField.getValue());
		}
		return true;
	}

	protected void runExport() {
		String[] state = PreferencesPage2.getStrings();
		PasswordPrompt check = new PasswordPrompt(DataReader.read());
		String[] stateCopy = state;
		if (check.open()) {
			Integer secondaryStyle = detailsField.getText().toUpperCase().contains(ExportDialog.strings[46]) ? Integer.valueOf(2) : null;
			String[] strings = ExportDialog.strings;
			ChoiceDialog dialog = new ChoiceDialog(strings[29],
					new TResult().add(new TObject().putString("", strings[57])).add(new TObject().putString("", strings[34])), secondaryStyle);
			dialog.setWidth(480);
			if (!dialog.open()) {
				return;
			}
			if (dialog.getSelection() == 1) {
				EncryptDialog export = new EncryptDialog(check.password, detailsField.getText());
				if (export.open()) {
					detailsField.setText(export.getResult());
				}
				if (stateCopy != null) {
					return;
				}
			}
			new DecryptDialog(check.password).open();
		}
	}

	// The caption of a field: the name of the request key it fills.
	private String caption(String key) {
		return record.getTypeName(key);
	}

	@Override
	protected void createContents(Composite parent) {
		setTitle("Client schedule");
		setDescription("Defines a client schedule of a policy domain on " + DataReader.getName() + ".");
		TabFolder folder = Widgets.createTabFolder(parent);
		TabItem scheduleTab = new TabItem(folder, SWT.NONE);
		scheduleTab.setText("Schedule");
		scheduleTab.setControl(buildScheduleTab(folder));
		field = new TabItem(folder, SWT.NONE);
		field.setText("Objects");
		field.setControl(buildObjectsTab(folder));
		TabItem recurrenceTab = new TabItem(folder, SWT.NONE);
		recurrenceTab.setText("Recurrence");
		recurrenceTab.setControl(buildRecurrenceTab(folder));
		updateAction();
		updateStyle();
	}

	// Domain, name, description, action, options, priority, start, duration, run time and expiration.
	private Composite buildScheduleTab(Composite folder) {
		Composite grid = Widgets.createGrid(folder, 2);
		ArrayList<String> domains = new ArrayList<>();
		try {
			domains = DataReader.getCategoryNames();
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
		}
		nameField = new ComboField(grid, caption(ExportDialog.strings[73]), domains);
		codeField = new TextField(grid, caption(ExportDialog.strings[62]), "", 30);
		inputField = new TextField(grid, caption(ExportDialog.strings[59]), "", 255);
		enableField = new ComboField(grid, caption(ExportDialog.strings[38]), options);
		enableField.addListener(SWT.Selection, (Listener & Serializable) e -> updateAction());
		branchField = new ComboField(grid, caption(ExportDialog.strings[13]), choices);
		pageSource = new ComboField(grid, caption(ExportDialog.strings[50]), extraChoices);
		format = new TextField(grid, caption(ExportDialog.strings[4]), "", 255);

		// the options text, which the password step encrypts or decrypts in place
		Widgets.createLabel(grid, Widgets.formatLabel(caption(ExportDialog.strings[45])));
		Composite optionsRow = Widgets.createRow(grid, 2);
		detailsField = new Text(optionsRow, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, false);
		textData.heightHint = 60;
		detailsField.setLayoutData(textData);
		submitButton = Widgets.createButton(optionsRow, "Encrypt / decrypt...");
		submitButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		submitButton.addListener(SWT.Selection, (Listener & Serializable) e -> runExport());

		noteField = new NumberField(grid, caption(ExportDialog.strings[44]), 5, 1, 10);

		Widgets.createLabel(grid, "Start:");
		LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
		Composite startRow = Widgets.createRow(grid, 3);
		startDate = new DateTimeField(startRow, LocalDate.from(now));
		startTime = new DateTimeField(startRow, "at", now.toLocalTime());

		// the duration and its unit; the last unit (indefinite) takes no number
		Widgets.createLabel(grid, Widgets.formatLabel(caption(ExportDialog.strings[60])));
		Composite durationRow = Widgets.createRow(grid, 3);
		regionField = new NumberField(durationRow, 1, 1, 999);
		closeField = new ComboField(durationRow, "", modes).setWidth(100);
		closeField.addListener(SWT.Selection, (Listener & Serializable) e -> updateUnits());

		rolesField = new NumberField(grid, caption(ExportDialog.strings[77]), 0, 0, 24 * 60);

		// the expiration date, or none
		Widgets.createLabel(grid, Widgets.formatLabel(caption(ExportDialog.strings[27])));
		Composite expirationRow = Widgets.createRow(grid, 3);
		reportDate = new DateTimeField(expirationRow, LocalDate.from(now).plusYears(1));
		reportDate.setEnabled(false);
		accountLinkField = new CheckBoxField(expirationRow, "Never", true);
		accountLinkField.addListener(SWT.Selection,
				(Listener & Serializable) e -> reportDate.setEnabled(!accountLinkField.isChecked()));
		return grid;
	}

	// The paths the action works on: a path and Add put a row into the table, Delete takes it out.
	private Composite buildObjectsTab(Composite folder) {
		Composite area = Widgets.createFillComposite(folder, 1);
		Composite addRow = Widgets.createRow(area, 3);
		TextField pathField = new TextField(addRow, "Path", "", 1024);
		Button addButton = Widgets.createButton(addRow, "Add");
		String pathKey = ExportDialog.strings[18];
		TResult paths = new TResult();
		resultTable = new BasePanel(area, new String[]{pathKey}, EnumSet.of(HashAlgorithm.NO_DETAILS, HashAlgorithm.NO_TOOLBAR)) {

			@Override
			protected TResult loadResult() {
				return paths;
			}

			@Override
			protected boolean accepts(TObject row) {
				return true;
			}

			// the New action adds the path of the path field
			@Override
			protected void onNew() {
				addPath(paths, pathField);
			}

			// editing a row puts its path back into the path field
			@Override
			protected void onSelect(TObject row) {
				pathField.setValue(row.get(pathKey));
				paths.removeObject(row);
				showPaths(paths);
			}

			@Override
			protected void onDelete(TObject row) {
				paths.removeObject(row);
				showPaths(paths);
			}
		};
		addButton.addListener(SWT.Selection, (Listener & Serializable) e -> addPath(paths, pathField));
		statusLabel = Widgets.createLabel(area, "Paths with blanks are quoted; Delete removes the selected path.");
		return area;
	}

	private void addPath(TResult paths, TextField pathField) {
		String path = pathField.getText().trim();
		if (path.isEmpty()) {
			return;
		}
		paths.add(new TObject().put(ExportDialog.strings[18], path));
		pathField.setValue("");
		showPaths(paths);
	}

	private void showPaths(TResult paths) {
		resultTable.setResult(paths);
		fillItem(paths, field);
	}

	// The style and its recurrence: period, unit and day of the week (classic), or the months,
	// weeks of the month, days of the week and days of the month (enhanced).
	private Composite buildRecurrenceTab(Composite folder) {
		Composite area = Widgets.createGrid(folder, 1);
		Composite styleRow = Widgets.createGrid(area, 2);
		typeField = new ComboField(styleRow, caption(ExportDialog.strings[11]), levels);
		typeField.addListener(SWT.Selection, (Listener & Serializable) e -> updateStyle());

		Composite classic = Widgets.createGrid(area, 2);
		Widgets.createLabel(classic, Widgets.formatLabel(caption(ExportDialog.strings[48])));
		Composite periodRow = Widgets.createRow(classic, 2);
		accountField = new NumberField(periodRow, 1, 1, 999);
		openField = new ComboField(periodRow, "", sources).setWidth(100);
		openField.addListener(SWT.Selection, (Listener & Serializable) e -> updateUnits());
		serviceField = new ComboField(classic, caption(ExportDialog.strings[6]), values);

		Composite enhanced = Widgets.createGrid(area, 4);
		dateField = new TextField(enhanced, caption(ExportDialog.strings[69]), ExportDialog.strings[12], 40);
		Widgets.setSpan(dateField.getControl(), 3);
		forwardTypeGroup = new ValueGroup(enhanced, commands, caption(ExportDialog.strings[21]), 14);
		sourceField = new ValueGroup(enhanced, nameValues, caption(ExportDialog.strings[63]), 14);
		locationField = new ValueGroup(enhanced, values, caption(ExportDialog.strings[52]), 14);
		return area;
	}

	// The objects are a command (the format field) for the command and macro actions, else the paths.
	private void updateAction() {
		String action = enableField.getValue();
		boolean command = action.equalsIgnoreCase(ExportDialog.strings[49]) || action.equalsIgnoreCase(ExportDialog.strings[30]);
		format.setEnabled(command);
		resultTable.getTable().setEnabled(!command);
	}

	// The last duration unit (indefinite) and the last period unit (one time) take no number.
	private void updateUnits() {
		regionField.setEnabled(closeField.getSelectionIndex() != modes.size() - 1);
		accountField.setEnabled(typeField.getSelectionIndex() == 0 && openField.getSelectionIndex() != sources.size() - 1);
	}

	// The first style (classic) uses the period fields, the other one the month, week and day lists.
	private void updateStyle() {
		boolean classic = typeField.getSelectionIndex() == 0;
		openField.setEnabled(classic);
		serviceField.setEnabled(classic);
		dateField.setEnabled(!classic);
		forwardTypeGroup.setEnabled(!classic);
		sourceField.setEnabled(!classic);
		locationField.setEnabled(!classic);
		updateUnits();
		initializeBounds();
	}

	/** Writes the form into a new request and defines the client schedule through the session. */
	@Override
	protected boolean apply() throws ServiceException {
		if (!validate(nameField) || !validate(codeField)) {
			return false;
		}
		TObject request = new TObject();
		if (!writeTo(request)) {
			return false;
		}
		return check(DataReader.read(request));
	}

}
