/*
 * Builds an editor form from a property's stored values and, on apply, writes the changes back.
 * The constructor loads a values map through the session; createContents turns it into text,
 * combo, number and checkbox fields and wires selection listeners that enable or disable dependent
 * fields. apply validates and asks for confirmation. It then has DataReader copy the form into
 * pending and compares values against pending to choose which statements and size updates to
 * issue, before updating the settings entry. createContents must run before apply, which reads the
 * fields it creates.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;
import lombok.SneakyThrows;
import shop.CheckBoxField;
import shop.ComboField2;
import shop.InfoDialog;
import shop.NumberField;
import shop.TextField;

import tobject.TObject;

public class PropertyEditor extends AbstractEditor {
	/**
	 * Filled once in the static block; the keys, labels and messages below are read from it by
	 * index.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[64];
		// The second call starts at the index the first returned, so both packed strings fill one
		// contiguous run of the 64 slots.
		int count = decodeSegments(decoded, 0, "", 6, 110);
		decodeSegments(decoded, count, "", 7, 122);
		strings = decoded;
	}

	/**
	 * Splits a packed string into segments (the first one of the given length, every
	 * following one prefixed by its length char), XOR-decodes each segment and stores
	 * it in {@code out} starting at {@code count}. Returns the next free index.
	 */
	private static int decodeSegments(String[] out, int count, String packed, int firstLength, int key) {
		int[] table = {1, 4, 59, 14, 20, 32, 13};
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				// The key is combined with a table entry picked by position modulo 7, so with key
				// 110 the char at index 8 uses table[1] = 4 and is XORed with 106.
				chars[i] = (char) (chars[i] ^ (key ^ table[i % 7]));
				i++;
			} while (i < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// The char after a segment is read as a number giving the next segment's length, then
			// skipped.
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Hands a value from prop and the session to the superclass, then loads the values map the
	 * form and apply work on, keyed by another value from prop.
	 */
	public PropertyEditor(Session2 ctx, TObject prop) throws ServiceException {
		super(prop.get(strings[58]), ctx);

		this.values = ctx.loadProperties(prop.get(strings[31]));
		this.setTitle(strings[25]);
		this.setMessage(strings[59]);
	}

	@Override
	@SneakyThrows
	public void createContents(Composite parent) {
		Composite container = shop.Widgets.createGrid(parent, 2);
		this.nameField = new TextField(container, strings[22], this.values.get(strings[10]));
		this.typeField = new ComboField2(container, strings[54], this.typeItems, this.values.get(strings[8]));
		// event type 13 is SWT.Selection
		this.typeField.addListener(13, (Listener & Serializable) (e) -> {
			this.selectedType = this.typeField.getText();
		});
		this.secondaryField = new ComboField2(container, this.values.getTypeName(strings[13]),
				this.secondaryItems, this.values.get(strings[34]));
		this.enabledCheck = new CheckBoxField(container, strings[11], this.values.getBool(strings[0]));
		this.addSeparator(container);
		String sel = readSelection(this.values);
		this.valueCombo = new ComboField2(container, strings[39], this.valueItems, sel);
		this.valueCombo.addListener(13, (Listener & Serializable) (e) -> {
			this.countField.setEnabled(this.valueCombo.getText().equalsIgnoreCase(strings[41]));
		});
		// A blank value under strings[15] gives a starting count of 6; otherwise the integer
		// stored under strings[45] is used.
		int defaultCount = this.values.isBlank(strings[15]) ? 6 : this.values.getInt(strings[45]);
		this.countField = new NumberField(container, strings[27], defaultCount, 6, 8808, strings[36]);
		// Sets the starting state from the loaded selection, since the listener only reacts to
		// later selection events.
		this.countField.setEnabled(sel.equalsIgnoreCase(strings[48]));
		this.addSeparator(container);
		this.flagCheck = new CheckBoxField(container, this.values.getTypeName(strings[21]), this.values.getBool(strings[53]));
		this.optionCheck = new CheckBoxField(container, this.values.getTypeName(strings[19]), this.values.getBool(strings[33]));
		this.draftCheck = new CheckBoxField(container, this.values.getTypeName(strings[17]), this.values.getBool(strings[55]));
		this.addSeparator(container);
		this.modeCheck = new CheckBoxField(container, this.values.getTypeName(strings[16]),
				this.values.get(strings[37]).equalsIgnoreCase(strings[23]));
		this.modeCheck.addListener(13, (Listener & Serializable) (e) -> {
			this.modeCombo.setEnabled(this.modeCheck.isChecked());
		});
		String encType = this.values.get(strings[44]);
		// Taken from the raw stored value before the remappings below, so only that value decides
		// whether modeCheck can be toggled.
		boolean canCheck = encType.equalsIgnoreCase(strings[18]);
		// These checks run in order, so a value produced by one step is tested again by the later
		// ones.
		if (encType.equalsIgnoreCase(strings[20])) {
			encType = strings[9];
		}
		if (encType.equalsIgnoreCase(strings[40])) {
			encType = strings[14];
		}
		if (encType.equalsIgnoreCase(strings[56])) {
			encType = strings[57];
		}
		this.modeCombo = new ComboField2(container, strings[24], this.modeItems, encType);
		this.modeCheck.setEnabled(canCheck);
		// modeCombo starts disabled whatever modeCheck shows; only the modeCheck listener enables
		// it.
		this.modeCombo.setEnabled(false);
		this.extraCheck = new CheckBoxField(container, strings[42], false);
		this.addSeparator(container);
		this.labelField = new TextField(container, this.values.getTypeName(strings[35]), this.values.get(strings[61]), 255);
		this.descField = new TextField(container, strings[50], this.values.get(strings[1]), 255);
	}

	@Override
	@SneakyThrows
	protected boolean apply() {
		try {
			// A failed validation or a declined confirmation returns false before DataReader fills
			// pending.
			if (!this.validate(this.values)) {
				return false;
			}

			String tableName = this.values.get(strings[31]);
			InfoDialog info = new InfoDialog(strings[60] + tableName);
			if (!info.open()) {
				return false;
			}

			// From here values holds the old state and pending the new one; the comparisons below
			// ignore case.
			DataReader.updateField(this.values, this.pending);
			if (!this.values.get(strings[7]).equalsIgnoreCase(this.pending.get(strings[7]))) {
				// The new boolean picks adding or removing the flag statement.
				if (this.pending.getBool(strings[7])) {
					this.addStatement(DataReader.addFlagStatement(this.pending.get(strings[31])));
				} else {
					this.addStatement(DataReader.removeFlagStatement(this.pending.get(strings[31])));
				}
			}

			if (!this.values.get(strings[34]).equalsIgnoreCase(this.pending.get(strings[34]))) {
				// The old attribute is removed when non-blank and the new one queued when
				// non-blank, so clearing the value removes without adding.
				if (!this.values.isBlank(strings[34])) {
					DataReader.removeAttribute(this.values.get(strings[34]), this.pending.get(strings[31]));
				}

				if (!this.pending.isBlank(strings[34])) {
					this.addStatement(DataReader.addAttribute(this.pending.get(strings[34]), this.pending.get(strings[31])));
				}
			}

			if (this.hasSelection(this.valueCombo)) {
				// When countField is not editable both counts are 0, so only a change of the
				// selected value triggers a size update.
				int oldCount = this.isEditable(this.countField) ? this.values.getInt(strings[45]) : 0;
				int newCount = this.isEditable(this.countField) ? this.pending.getInt(strings[45]) : 0;
				String oldValue = this.hasSelection(this.valueCombo) ? readSelection(this.values) : "";
				String newValue = this.hasSelection(this.valueCombo) ? this.valueCombo.getText() : "";
				if (!oldValue.equalsIgnoreCase(newValue) || oldCount != newCount) {
					DataReader.updateFieldSize(this.pending.get(strings[31]), this.pending.get(strings[26]),
							Integer.valueOf(newCount));
				}
			}

			Long entryId = AppBootstrap.settings.findId(DataReader.source, this.values.get(strings[31]));
			// With no entry for the source and the old value under strings[31], one is created
			// from the old values so the update below has an id.
			if (entryId == null) {
				entryId = AppBootstrap.settings.create(DataReader.userName, DataReader.source,
						this.values.get(strings[3]), this.values.get(strings[31]),
						this.values.getInt(strings[62]));
			}
			AppBootstrap.settings.update(entryId, DataReader.userName,
					this.pending.get(strings[31]), this.pending.get(strings[12]),
					this.pending.get(strings[6]), this.pending.getInt(strings[49]));
			String changedTable = this.values.get(strings[31]);
			this.showMessage(strings[52] + changedTable + strings[4]);
			return true;
		} catch (ServiceException e2) {
			// Service failures are shown as an error and yield false, like a failed validation.
			shop.Widgets.showError(e2.getMessage());
			return false;
		}
	}
}
