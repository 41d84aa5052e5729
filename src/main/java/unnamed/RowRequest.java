/*
 * Edits a stored report definition by filling the OptionsPage form with its values. The
 * constructor looks the definition up by name in the settings and falls back to the given row when
 * nothing is stored. editedObject and record then refer to the same clone. createContents first
 * lets the superclass build the widgets, then copies each stored value into its field.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import tobject.TObject;

/**
 * The editor of an existing local report definition: the report definition form (OptionsPage)
 * filled with the stored definition, which it saves under the same number.
 */
public class RowRequest extends OptionsPage {

	private static final long serialVersionUID = 1L;

	public RowRequest(TObject row) {
		TObject stored = AppBootstrap.settings.find(row.get(NAME));
		editedObject = (stored.isEmpty() ? row : stored).clone();
		record = editedObject;
	}

	@Override
	public void createContents(Composite parent) {
		super.createContents(parent);
		TObject report = editedObject;
		firstTextField.setValue(report.get(NAME));
		secondTextField.setValue(report.get(DESCRIPTION));
		firstCheckBox.setValue(report.getBool(ENABLED));
		firstCombo.setValue(report.get(PERIOD));
		if (report.hasKey(MODE)) {
			// The stored number picks an item of the mode list, clamped into range: with three
			// items, 5 picks the last and -1 the first.
			modeCombo.setValue(modeComboItems.get(Math.max(0, Math.min(modeComboItems.size() - 1, report.getInt(MODE)))));
		}
		modeCheckBox.setValue(report.getBool(DETAILS));
		namesCombo.setValue(report.get(IGNORED));
		queryCombo.setValue(report.get(SERVER));
		secondCheckBox.setValue(report.getBool(ATTACH));
		subjectField.setValue(report.get(SUBJECT));
		senderField.setValue(report.get(SENDER));
		toggleCheckBox.setValue(report.getBool(FILTERED));
		toggledTextField.setValue(report.get(FILTER));
		toggledTextField.setEnabled(report.getBool(FILTERED));
		translatedTextField.setValue(report.get(HEADER));
		// An empty time, or a day of zero or less, leaves the field as the superclass built it.
		if (!report.get(TIME).isEmpty()) {
			timeField.setValue(report.get(TIME));
		}
		if (report.getInt(DAY) > 0) {
			dayField.setValue(report.getInt(DAY));
		}
		// Weekdays are stored comma-separated, and each non-blank trimmed name is ticked, so "Mon,
		// ,Tue" ticks Mon and Tue.
		for (String day : report.get(WEEKDAYS).split(",")) {
			if (!day.trim().isEmpty()) {
				valueGroup.setValue(day.trim());
			}
		}
		// Only an explicitly stored false limits the servers; a definition without the key keeps
		// the form as built. Each stored id is matched against the ID column of tableResult,
		// matches are added by name, and an id with no match is skipped.
		if (!report.getBool(ALLSERVERS) && report.hasKey(ALLSERVERS)) {
			if (checkBox != null) {
				checkBox.setValue(false);
			}
			resultPanel.getTable().setEnabled(true);
			for (String id : report.get(SERVERS).split(",")) {
				for (TObject server : tableResult) {
					if (server.get(ID).equals(id.trim())) {
						resultPanel.add(server.get(NAME));
					}
				}
			}
		}
	}
}
