/*
 * A dialog editor that switches, through a top combo, between a search panel (choice list, two
 * checkboxes, a key combo feeding a dependent list, and a text field) and a detail panel (choice
 * list, type combo and two checkboxes). The constructor fills the option lists from session
 * config, `DetailView` rows and session names before any widget exists. Each combo change clears
 * and rebuilds the content area, so the widget fields reflect the most recently built panel.
 * `writeTo` copies only the controls that `isShown` accepts, and `apply` fills `editedObject` and
 * saves it through `DetailView`.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;

import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.TextField;
import shop.Widgets;
import shop.ValueGroup;

import tobject.TObject;

public class FilterEditor2 extends BaseEditor {
	private final String selectedName;
	private final ArrayList<String> sortOptions = new ArrayList<>(Arrays.asList(strings[47], strings[18]));
	/**
	 * `keys` and `values` are parallel lists that both start with an empty entry, so combo index 0
	 * maps to an empty value; `loadKeys` appends to both in step to keep the indexes aligned.
	 */
	private final ArrayList<String> keys = new ArrayList<>(List.of(""));
	private final ArrayList<String> values = new ArrayList<>(List.of(""));
	private final ArrayList<String> selectedItems = new ArrayList<>();
	/**
	 * The empty first entry comes before the config values.
	 */
	private final ArrayList<String> filterOptions = new ArrayList<>(List.of(""));
	private final ArrayList<String> choices = new ArrayList<>();
	private ComboField sortCombo;
	private ValueGroup choiceList;
	private CheckBoxField flagCheck;
	private ComboField keyCombo;
	private CheckBoxField enabledCheck;
	private ValueGroup selectedList;
	private Widgets textFieldHelper;
	private ComboField typeCombo;
	private CheckBoxField boolOne;
	private CheckBoxField boolTwo;

	public FilterEditor2(Session2 session, String selectedName) throws ServiceException {
		super(session);
		this.selectedName = selectedName;
		filterOptions.addAll(session.getConfig().values(strings[28]));
		loadKeys();
		choices.addAll(session.getNames());
		setTitle(strings[43]);
		setMessage(strings[26]);
		setResizable(true);
	}

	/**
	 * Keeps only rows whose kind and value fields do not match the excluded strings, compared
	 * case-insensitively. Each kept row appends its kind to `keys` and a third field to `values`
	 * at the same index.
	 */
	private void loadKeys() throws ServiceException {
		String kind;
		String value;
		for (TObject item : DetailView.listAll()) {
			kind = item.get(strings[8]);
			value = item.get(strings[17]);
			if (!(kind.equalsIgnoreCase(strings[27]) || value.equalsIgnoreCase(strings[16]) || value.equalsIgnoreCase(strings[2]))) {
				keys.add(kind);
				values.add(item.get(strings[44]));
			}
		}
	}

	@Override
	public void createContents(Composite parent) {
		Composite ccImages = Widgets.createComposite(parent, 2);
		ccImages.setLayoutData(new GridData(64));
		sortCombo = new ComboField(ccImages, strings[35], sortOptions, strings[34]).setWidth(250);
		Composite contentField = Widgets.createComposite(parent, 1);
		// Clearing first discards the previous panel's controls. Index 0 builds the search panel
		// and any other index builds the detail panel; `layout` and `initializeBounds` then resize
		// the dialog to the new contents.
		sortCombo.addListener(SWT.Selection, (Listener & Serializable) e -> {
			Widgets.clear(contentField);
			if (sortCombo.getSelectionIndex() == 0) {
				buildSearchPanel(contentField);
			} else {
				buildDetailPanel(contentField);
			}
			contentField.layout(true);
			initializeBounds();
		});
		// Firing once builds the initial panel, so the widget fields are set before the user can
		// apply.
		sortCombo.fireSelection();
	}

	/**
	 * The selected list is editable only while both checkboxes are unchecked.
	 */
	private void updateButtons() {
		selectedList.setEnabled(!(enabledCheck.isChecked() || flagCheck.isChecked()));
	}

	private void refreshItems() throws ServiceException {
		// Looks up the value at the combo's index, which depends on the alignment of `keys` and
		// `values`.
		String selKey = values.get(keyCombo.getSelectionIndex());
		selectedItems.clear();
		// When `enabledCheck` is checked, every row is kept. Otherwise, rows whose status field
		// equals the marker string are dropped.
		DetailView.findRows(selKey).stream().filter(rec -> !rec.get(strings[37]).equalsIgnoreCase(strings[20]) || enabledCheck.isChecked()).forEach(rec -> selectedItems.add(rec.get(strings[14])));
	}

	private void buildSearchPanel(Composite parent) {
		Composite searchPanel = Widgets.createPanel(parent, 2);
		choiceList = new ValueGroup(searchPanel, choices, strings[24], 5);
		choiceList.setHorizontalSpan(2);
		choiceList.add(selectedName);
		flagCheck = new CheckBoxField(searchPanel, strings[32], false);
		flagCheck.addListener(SWT.Selection, (Listener & Serializable) e -> {
			// Checking the flag disables the key combo.
			keyCombo.setEnabled(!flagCheck.isChecked());
			updateButtons();
		});
		enabledCheck = new CheckBoxField(searchPanel, strings[31], true);
		enabledCheck.addListener(SWT.Selection, (Listener & Serializable) e -> updateButtons());
		keyCombo = new ComboField(searchPanel, strings[21], keys, "");
		// This listener uses `selectedList`, which is created below; that works because it only
		// runs on a later user selection.
		keyCombo.addListener(SWT.Selection, (Listener & Serializable) e -> {
			try {
				refreshItems();
				selectedList.setValues(selectedItems);
				updateButtons();
			} catch (ServiceException ex) {
				Widgets.showError(ex.getMessage());
			}
		});
		selectedList = new ValueGroup(searchPanel, selectedItems, strings[25], 5);
		selectedList.setHorizontalSpan(2);
		textFieldHelper = new TextField(searchPanel, strings[41], "", 250);
		// `enabledCheck` starts checked, so the selected list starts disabled.
		updateButtons();
	}

	private void buildDetailPanel(Composite parent) {
		Composite detailPanel = Widgets.createPanel(parent, 2);
		choiceList = new ValueGroup(detailPanel, choices, strings[1], 8);
		choiceList.add(selectedName);
		choiceList.setHorizontalSpan(2);
		typeCombo = new ComboField(detailPanel, strings[40], filterOptions, "");
		boolOne = new CheckBoxField(detailPanel, strings[4], false);
		boolTwo = new CheckBoxField(detailPanel, strings[33], false);
	}

	@Override
	protected boolean writeTo(TObject item) {
		// The choice list exists in both panels, so it is written unconditionally.
		item.put(strings[6], choiceList.getText());
		// The guards keep out controls from the panel that is not currently shown.
		if (isShown(flagCheck)) item.put(strings[22], flagCheck.formatValue(Answer.YES_NO));
		if (isShown(boolOne)) item.put(strings[13], boolOne.formatValue(Answer.YES_NO));
		if (isShown(keyCombo)) item.put(strings[19], keyCombo.getValue());
		if (isShown(enabledCheck)) item.put(strings[10], enabledCheck.formatValue(Answer.YES_NO));
		if (isShown(selectedList)) item.put(strings[7], selectedList.getText());
		if (isShown(typeCombo)) item.put(strings[3], typeCombo.getValue());
		if (isShown(boolTwo)) item.put(strings[9], boolTwo.formatValue(Answer.YES_NO));
		if (isShown(textFieldHelper)) item.put(strings[48], textFieldHelper.getValue());
		return true;
	}

	@Override
	protected boolean apply() {
		// Stops without saving when filling the object fails.
		if (!fillObject(editedObject)) return false;
		try {
			// The object returned by the save becomes the dialog's result.
			setResult(DetailView.save(editedObject));
		} catch (ServiceException e) {
			// Returns whatever `showError` returns, after showing the service message.
			return Widgets.showError(e.getMessage());
		}
		return true;
	}

	/**
	 * Filled once by the static block; the editor reads every label and key from it by index.
	 */
	private static final String[] strings;

	// Decodes the string table in two passes, each with its own seed.
	static {
		String[] decoded = new String[49];
		int index = 0;
		String data = "";
		int dataLength = "".length();
		// A char is used as the numeric length of the first chunk.
		char chunkLength = '\'';
		int position = -1;
		int seed = 83;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int offset = 0;
			do {
				int mask;
				// The mask cycles through seven values by offset, and each char is XORed with
				// `seed ^ mask`. For example, at offset 8 with seed 83, 8 % 7 = 1 gives mask 23,
				// so the key is 83 ^ 23 = 68.
				switch (offset % 7) {
					case 0:
						mask = 109;
						break;
					case 1:
						mask = 23;
						break;
					case 2:
						mask = 86;
						break;
					case 3:
						mask = 15;
						break;
					case 4:
						mask = 78;
						break;
					case 5:
						mask = 35;
						break;
					default:
						mask = 33;
						break;
				}
				chars[offset] = (char) (chars[offset] ^ (seed ^ mask));
				offset++;
			} while (offset < chars.length);
			decoded[index++] = new String(chars).intern();
			// Skips past the chunk just decoded. If data remains, the char there gives the next
			// chunk's length.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Resets the state for the second pass, which uses a new seed and first chunk length.
			data = "";
			dataLength = "".length();
			chunkLength = '\u001a';
			position = -1;
			seed = 49;
			secondPart = true;
		}
		strings = decoded;
	}
}
