package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;

import shop.BasePanel;
import shop.BaseDialog;
import shop.CheckBoxField;
import shop.ComboField;
import shop.ComboField2;
import shop.Colors;
import shop.DateFormats;
import shop.DateTimeField;
import shop.Fonts;
import shop.HashAlgorithm;
import shop.LabelField2;
import shop.Counter;
import shop.PageContext;
import shop.QueryBuilder;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

public class FilterPanel extends BaseDialog implements RefreshTimer.Owner {

	private static final String[] STRINGS;

	static {
		final String[] strings = new String[103];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 5;
		int offset = -1;
		int key = 103;
		boolean secondPart = false;
		while (true) {
			++offset;
			final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0: {
						mask = 65;
						break;
					}
					case 1: {
						mask = 25;
						break;
					}
					case 2: {
						mask = 39;
						break;
					}
					case 3: {
						mask = 39;
						break;
					}
					case 4: {
						mask = 112;
						break;
					}
					case 5: {
						mask = 61;
						break;
					}
					default: {
						mask = 6;
						break;
					}
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				++pos;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			// the second block uses a different chunk length and key
			data = "";
			dataLength = data.length();
			chunkLength = 6;
			offset = -1;
			key = 111;
			secondPart = true;
		}
		STRINGS = strings;
	}

	final Color yellowColor = Colors.YELLOW2.get();
	final Color redColor = Colors.RED.get();
	BasePanel tableView;

	private BasePanel listView;

	final TResult results = new TResult();
	TResult result = new TResult();

	private TextField titleField;

	private Widgets subjectField;
	private final ArrayList<String> categories = new ArrayList<>(List.of(""));

	private ComboField2 categoryCombo;
	private final ArrayList<String> categoryOptions = new ArrayList<>(
			Arrays.asList(FilterPanel.STRINGS[8], STRINGS[75], STRINGS[43]));
	private ComboField typeCombo;
	private CheckBoxField activeCheckBox;
	boolean activeFlag = true;
	private DateTimeField startDateField;

	private DateTimeField endDateField;
	private DateTimeField startTimeField;
	private DateTimeField endTimeField;
	private Widgets extraField;
	private final ArrayList<String> extraOptions = new ArrayList<>(List.of(""));

	private ComboField2 extraCombo;
	private final ArrayList<String> extraOptions2 = new ArrayList<>(List.of(""));

	private ComboField2 extraCombo2;

	private TextField lastField;
	private Boolean includeFirstType = true;
	private Boolean includeSecondType = true;
	private Boolean matchBlankDescription = true;
	private Boolean matchEmptyDescription = true;
	private Boolean matchDescriptionPattern = true;
	private Boolean includeFilterMatches = true;
	private Boolean includePatternMatches = false;
	CheckBoxField firstListFilter;
	CheckBoxField secondListFilter;
	CheckBoxField thirdListFilter;
	CheckBoxField fourthListFilter;
	CheckBoxField fifthListFilter;
	Widgets itemCombo;
	private final int maxRows = 20000;

	private final Pattern pattern = Pattern.compile(STRINGS[71], 2);

	private final String patternText = STRINGS[99];
	private final String labelText = STRINGS[22];

	private final int refreshDelay = 1000;

	String errorMessage = "";

	public FilterPanel(int index) throws ServiceException {
		super(new Session2(AppBootstrap.settings.getContext(index)));
		appSettings.load();
		appSettings.select(AppBootstrap.dirSeparator);
		categories.addAll(appSettings.categoryTable().values(STRINGS[46]));
		extraOptions.addAll(appSettings.extraValues());
		extraOptions2.addAll(appSettings.extraTable().values(STRINGS[17]));
	}

	private void createSearchTab(Composite parent) {
		Composite search = Widgets.group(parent, STRINGS[3], 1);

		LocalDateTime now = LocalDateTime.now().withSecond(0).plusHours(1).withMinute(0);
		LocalDateTime then = LocalDateTime.now().withSecond(0).minusHours(2).withMinute(0);

		Composite fields = Widgets.panel(search, 13);
		fields.setLayoutData(new GridData(2));

		final int cWidth = 120;
		final int tWidth = 110;
		titleField = new TextField(fields, STRINGS[33], "", 4);
		titleField.setWidth(tWidth);
		titleField.setNumeric();

		subjectField = new TextField(fields, STRINGS[66], "", 100).setWidth(tWidth);

		categoryCombo = new ComboField2(fields, new QueryBuilder(categories).title(STRINGS[36]).build());
		categoryCombo.setWidth(cWidth);

		typeCombo = new ComboField(fields, STRINGS[42], categoryOptions, STRINGS[60]);
		typeCombo.setWidth(cWidth);
		typeCombo.addListener(13, (Listener & Serializable) event -> {
			boolean vals = typeCombo.getValue().equalsIgnoreCase(FilterPanel.STRINGS[64]);
			extraCombo.setActive(vals);
			extraCombo2.setActive(vals);
			extraField.setActive(vals);
			lastField.setActive(vals);
		});

		startDateField = new DateTimeField(fields, STRINGS[15], LocalDate.from(then));
		startTimeField = new DateTimeField(fields, "", LocalTime.from(then));

		ComboField combos = new ComboField();
		combos.attach(fields, shop.ResultUtil.fromList(AppBootstrap.ignoredNames),
				AppBootstrap.dirSeparator);
		combos.addListener(13, (Listener & Serializable) event -> {
			AppBootstrap.dirSeparator = combos.getValue();
			appSettings.select(AppBootstrap.dirSeparator);
		});
		combos.setWidth(100);

		extraCombo = new ComboField2(fields, new QueryBuilder(extraOptions).title(STRINGS[73]).build());
		extraCombo.setWidth(cWidth);

		extraCombo2 = new ComboField2(fields, new QueryBuilder(extraOptions2).title(STRINGS[40]).build());
		extraCombo2.setWidth(cWidth);

		extraField = new TextField(fields, STRINGS[87], "", 100).setWidth(tWidth);

		lastField = new TextField(fields, STRINGS[39], "", 10);
		lastField.setNumeric();
		lastField.setWidth(tWidth);
		endDateField = new DateTimeField(fields, STRINGS[58], LocalDate.from(now));
		endTimeField = new DateTimeField(fields, "", LocalTime.from(now));

		Button button = Widgets.button(fields);
		button.setLayoutData(new GridData(1808));
		button.addListener(13, (Listener & Serializable) event -> {
			executeSearch(collectValues());
			listView.reload(true);
		});
	}

	private void createOptionsTab(Composite parent) {
		Composite envComposite = Widgets.fillPanel(parent, 2);

		Composite optionsComposite = Widgets.group(envComposite, "", 6);
		GridData divGridData = new GridData(4);
		optionsComposite.setLayoutData(divGridData);
		Composite validateComposite = Widgets.group(envComposite, "", 14);
		divGridData = new GridData(772);
		validateComposite.setLayoutData(divGridData);

		Widgets.highlight(Widgets.label(optionsComposite, appSettings.getName().toUpperCase()));

		Widgets.spacer(optionsComposite, 10);

		activeCheckBox = new CheckBoxField(optionsComposite, STRINGS[47], activeFlag);
		activeCheckBox.addListener(13, (Listener & Serializable) event -> activeFlag = activeCheckBox.isChecked());
		Widgets.spacer(optionsComposite, 10);

		ComboField ignoreWords = new ComboField();
		ignoreWords.attach(optionsComposite, shop.ResultUtil.fromList(AppBootstrap.ignoredNames),
				AppBootstrap.dirSeparator);
		ignoreWords.addListener(13, (Listener & Serializable) event -> {
			AppBootstrap.dirSeparator = ignoreWords.getValue();
			appSettings.select(AppBootstrap.dirSeparator);
		});
		ignoreWords.setWidth(100);

		divGridData = new GridData(772);
		CheckBoxField firstTypeBox = new CheckBoxField(validateComposite, STRINGS[63], includeFirstType);
		firstTypeBox.getControl().setLayoutData(divGridData);
		firstTypeBox.addListener(13, (Listener & Serializable) event -> includeFirstType = firstTypeBox.isChecked());

		CheckBoxField secondTypeBox = new CheckBoxField(validateComposite, STRINGS[27], includeSecondType);
		secondTypeBox.getControl().setLayoutData(divGridData);
		secondTypeBox.addListener(13, (Listener & Serializable) event -> includeSecondType = secondTypeBox.isChecked());

		CheckBoxField blankDescriptionBox = new CheckBoxField(validateComposite, STRINGS[79], matchBlankDescription);
		blankDescriptionBox.getControl().setLayoutData(divGridData);
		blankDescriptionBox.addListener(13,
				(Listener & Serializable) event -> matchBlankDescription = blankDescriptionBox.isChecked());

		CheckBoxField emptyDescriptionBox = new CheckBoxField(validateComposite, STRINGS[51], matchEmptyDescription);
		emptyDescriptionBox.getControl().setLayoutData(divGridData);
		emptyDescriptionBox.addListener(13,
				(Listener & Serializable) event -> matchEmptyDescription = emptyDescriptionBox.isChecked());

		CheckBoxField descriptionPatternBox = new CheckBoxField(validateComposite, STRINGS[48],
				matchDescriptionPattern);
		descriptionPatternBox.getControl().setLayoutData(divGridData);
		descriptionPatternBox.addListener(13,
				(Listener & Serializable) event -> matchDescriptionPattern = descriptionPatternBox.isChecked());

		CheckBoxField filterMatchesBox = new CheckBoxField(validateComposite, STRINGS[59], includeFilterMatches);
		filterMatchesBox.getControl().setLayoutData(divGridData);
		filterMatchesBox.addListener(13,
				(Listener & Serializable) event -> includeFilterMatches = filterMatchesBox.isChecked());

		CheckBoxField patternMatchesBox = new CheckBoxField(validateComposite, STRINGS[95], includePatternMatches);
		patternMatchesBox.getControl().setLayoutData(divGridData);
		patternMatchesBox.addListener(13,
				(Listener & Serializable) event -> includePatternMatches = patternMatchesBox.isChecked());
	}

	final void addLinkButton(Composite c, String text) {
		if (text.isEmpty()) {
			new Label(c, SWT.NONE);
			return;
		}
		Button button = new Button(c, SWT.FLAT);
		button.setText("");
		button.addListener(SWT.Selection,
				(Listener & Serializable) event -> new TopicDialog(appSettings, text).open());
	}

	private boolean isValidFilter(TObject item) {
		String description = item.get(STRINGS[18]).toUpperCase();
		String desc = item.get(STRINGS[0]);
		String text = item.get(STRINGS[41]);

		if (!includeFirstType && text.equalsIgnoreCase(STRINGS[14])) {
			return false;
		}

		if (!includePatternMatches && desc.matches(STRINGS[20])) {
			return false;
		}

		if (!includeSecondType && text.equalsIgnoreCase(STRINGS[67])) {
			return false;
		}

		if (!includeFilterMatches
				&& matchesFilter(description, desc, item.get(STRINGS[83]))) {
			return false;
		}

		boolean a = matchEmptyDescription && description.equals("");
		boolean b = matchDescriptionPattern && description.matches(STRINGS[32]);
		boolean c = matchBlankDescription && description.equals("");

		return a || b || c;
	}

	private Composite createTableTab(CTabFolder parent) {
		Composite tab = Widgets.panel(parent, 1);
		createOptionsTab(tab);

		PageContext tableContext = PageContext.create(STRINGS[90],
                new String[]{STRINGS[57], STRINGS[35], STRINGS[29], STRINGS[45],
                        STRINGS[78], STRINGS[34], STRINGS[65]})
				.withOptions(EnumSet.of(HashAlgorithm.NO_HEADER, HashAlgorithm.NO_DETAILS,
						HashAlgorithm.NO_SORT));
		tableContext.setKeyColumn(STRINGS[2]);

		tableView = new ActionColumn(this, tab, tableContext);
		return tab;
	}

	private void createCheckboxes(Composite parent) {
		Composite filters = Widgets.group(parent, STRINGS[89], 13);
		Composite itemPanel = Widgets.panel(filters, 2);

		itemCombo = new LabelField2(itemPanel, STRINGS[77], "").create();

		firstListFilter = createCheckbox(filters, STRINGS[56]);
		secondListFilter = createCheckbox(filters, STRINGS[9]);
		thirdListFilter = createCheckbox(filters, STRINGS[19]);
		fourthListFilter = createCheckbox(filters, STRINGS[70]);
		fifthListFilter = createCheckbox(filters, STRINGS[12]);
		fifthListFilter.setValue(false);
	}

	private CheckBoxField createCheckbox(Composite parent, String text) {
		CheckBoxField status = new CheckBoxField(parent, text + "", true);
		GridData gridData = new GridData(772);
		status.getControl().setLayoutData(gridData);
		status.addListener(13, (Listener & Serializable) event -> listView.refresh());
		return status;
	}

	private void executeSearch(TObject context) {
		new MessageLoader(this, context).execute();

		if (maxRows <= result.size()) {
			Widgets.showMessage(STRINGS[69]);
		}
		if (!errorMessage.isEmpty()) {
			Widgets.showMessage(errorMessage);
		}
	}

	private Composite createOptionsFolderTab(CTabFolder parent) {
		Composite tab = Widgets.panel(parent, 1);
		createSearchTab(tab);
		createCheckboxes(tab);

		listView = new NoteColumn(this, tab,
				new String[] { STRINGS[49], STRINGS[68], STRINGS[97], STRINGS[81] },
				EnumSet.of(HashAlgorithm.NO_HEADER));
		typeCombo.fireSelection();
		return tab;
	}

	private TObject collectValues() {
		TObject object = new TObject();

		LocalDateTime from = DateTimeField.combineDateAndTime(startDateField, startTimeField);
		object.put(STRINGS[31], from.format(DateFormats.DATE));
		object.put(STRINGS[23], from.format(DateFormats.TIME));

		LocalDateTime to = DateTimeField.combineDateAndTime(endDateField, endTimeField);
		object.put(STRINGS[13], to.format(DateFormats.DATE));
		object.put(STRINGS[100], to.format(DateFormats.TIME));
		object.put(STRINGS[88], subjectField.getValue());

		object.put(STRINGS[1], titleField.getValue());
		object.put(STRINGS[72], categoryCombo.getValue());
		object.put(STRINGS[61], typeCombo.getValue());

		if (extraCombo.hasValue()) {
			object.put(STRINGS[85], extraCombo.getValue());
		}

		if (extraCombo2.hasValue()) {
			object.put(STRINGS[93], extraCombo2.getValue());
		}

		if (extraField.hasValue()) {
			object.put(STRINGS[82], extraField.getValue());
		}

		if (lastField.hasValue()) {
			object.put(STRINGS[50], lastField.getValue());
		}

		return object;
	}

	final boolean matchesFilter(String description, String series,
			String searchTag) {
		if (!series.equals(STRINGS[25])) {
			return false;
		}
		if (!description.equals("")) {
			return false;
		}
		return pattern.matcher(searchTag).find();
	}

	private void startRefreshTimer() {
		RefreshTimer refreshThread = new RefreshTimer(this, DateFormats.query(STRINGS[101], appSettings), 15000,
				refreshDelay);
		refreshThread.start();
	}

	@Override
	public boolean refreshOnTimer() {
		if (listView.getTable().isDisposed()) {
			return false;
		}
		executeSearch(collectValues());
		listView.reload(true);
		return true;
	}

	/**
	 * Adds the messages of the last search that pass the options to the table tab, each once,
	 * while collecting is on.
	 */
	void collectResults() {
		if (!activeFlag) {
			return;
		}
		for (TObject item : result) {
			if (isValidFilter(item) && !containsItem(item)) {
				results.add(item.clone().put(STRINGS[102], item.get(STRINGS[2])));
			}
		}
		if (tableView != null) {
			tableView.reload(false);
		}
	}

	private boolean containsItem(TObject item) {
		Counter[] markers = TopicDialog.getState();
		for (TObject object : results) {
			if (object.get(STRINGS[102]).equals(item.get(STRINGS[2]))) {
				return true;
			}
			// with markers present only the first entry is compared
			if (markers != null) {
				break;
			}
		}
		return false;
	}

	@Override
	public void createContent(Composite parent) {
		CTabFolder canvas = new ExtendedTabFolder(this, parent, 1024);

		final CTabItem tabTable = new CTabItem(canvas, SWT.NONE);
		tabTable.setText(FilterPanel.STRINGS[96]);
		tabTable.setControl(createTableTab(canvas));
		tabTable.setFont(Fonts.TITLE3.get());

		final CTabItem optionsFolder = new CTabItem(canvas, SWT.NONE);
		optionsFolder.setText(STRINGS[7]);
		optionsFolder.setControl(createOptionsFolderTab(canvas));
		optionsFolder.setFont(Fonts.TITLE3.get());

		canvas.setSelection(0);
		startRefreshTimer();
		return;
	}
}
