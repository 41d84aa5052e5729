/*
 * A table panel over records supplied by an ExecutorTask model. It shows three checkboxes that
 * control which records appear, formats two columns and styles one. init() builds the checkboxes,
 * stores them on the model and makes each one call model.refresh(). accepts() later reads those
 * checkboxes, so init() must run before any filtering. Every label and field name is an entry in a
 * static string table that is filled once, when the class loads.
 */
package app.dialog;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ActionRunner;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.Colors;
import shop.DateFormats;
import shop.LabelField2;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

import unnamed.ObjectTable;

class ColorPickerPanel extends BasePanel {

	final ExecutorTask model;

	ColorPickerPanel(ExecutorTask model, Composite parent, String[] strings) {
		// The model is set before the base constructor runs, as the base may already call init().
		this.model = model;
		super(parent, strings);
	}

	@Override
	protected void init() {
		createToolbar();
		// Each checkbox starts from the matching flag on the model and is stored back on the
		// model, which is where accepts() reads it.
		model.firstCheck = new CheckBoxField(controls.composite, strings[6], model.firstChecked);
		// The intersection cast makes the lambda Serializable as well as a Listener.
		model.firstCheck.addListener(SWT.Selection, (Listener & Serializable) event -> model.refresh());
		model.secondCheck = new CheckBoxField(controls.composite, strings[12], model.secondChecked);
		model.secondCheck.addListener(SWT.Selection, (Listener & Serializable) event -> model.refresh());
		model.thirdCheck = new CheckBoxField(controls.composite, strings[26], model.thirdChecked);
		model.thirdCheck.addListener(SWT.Selection, (Listener & Serializable) event -> model.refresh());
	}

	@Override
	protected TResult loadResult() {
		// Records come from the result already held by the model's loader.
		return model.loader.result;
	}

	@Override
	protected TObject createTemplate() {
		return ObjectTable.newObject(strings[3]);
	}

	@Override
	public void onNew() {}

	@Override
	public void onSelect(TObject record) {}

	@Override
	public void onDelete(TObject record) {}

	@Override
	protected void startBackgroundLoad() {
		new ActionRunner(this, strings[1]).start();
	}

	@Override
	public String formatValue(TObject record, String field) {
		try {
			// Field names are compared ignoring case; the first branch that matches returns, and
			// any other field returns its raw value.
			if (field.equalsIgnoreCase(strings[18])) {
				return ValueFormatter.format(record.get(field));
			}
		} catch (IllegalArgumentException ex) {
			throw wrap(ex);
		}
		try {
			if (field.equalsIgnoreCase(strings[24])) {
				return DateFormats.format(record.get(field));
			}
		} catch (IllegalArgumentException ex) {
			throw wrap(ex);
		}
		return record.get(field);
	}

	@Override
	protected boolean accepts(TObject record) {
		// The status is upper-cased once, and each check below compares it exactly.
		String status = record.get(strings[21]).toUpperCase();
		try {
			// With the second box unchecked, a record whose status equals table entry 2 is hidden;
			// entries 27 and 10 are paired the same way with the first and third boxes.
			if (!model.secondCheck.isChecked() && status.equals(strings[2])) {
				return false;
			}
		} catch (IllegalArgumentException ex) {
			throw wrap(ex);
		}
		try {
			if (!model.firstCheck.isChecked() && status.equals(strings[27])) {
				return false;
			}
		} catch (IllegalArgumentException ex) {
			throw wrap(ex);
		}
		try {
			if (!model.thirdCheck.isChecked() && status.equals(strings[10])) {
				return false;
			}
		} catch (IllegalArgumentException ex) {
			throw wrap(ex);
		}
		// A record that passes all three status checks is then decided by matchesAny over table
		// fields 22, 16 and 4.
		return matchesAny(record, new String[] { strings[22], strings[16], strings[4] });
	}

	@Override
	protected Color getForeground(TObject record, String field) {
		try {
			// Only the column named by table entry 14 gets a custom foreground, a white background
			// and the panel font; every other column gets null.
			return field.equalsIgnoreCase(strings[14]) ? DateFormats.statusColor(record.get(field)) : null;
		} catch (IllegalArgumentException ex) {
			throw wrap(ex);
		}
	}

	@Override
	protected Color getBackground(TObject record, String field) {
		try {
			return field.equalsIgnoreCase(strings[14]) ? Colors.WHITE.getColor() : null;
		} catch (IllegalArgumentException ex) {
			throw wrap(ex);
		}
	}

	@Override
	protected Font getFont(TObject record, String field) {
		try {
			return field.equalsIgnoreCase(strings[14]) ? font : null;
		} catch (IllegalArgumentException ex) {
			throw wrap(ex);
		}
	}

	@Override
	protected void createDetails(Composite composite, TObject record) {
		new LabelField2(getDetailArea(), record.getTypeName(strings[7]), DateFormats.format(record.get(strings[7])));
	}

	// Decodes the string table: two blocks of length-prefixed chunks, each chunk XORed with a block key and a 7-step mask.
	static {
		String[] decoded = new String[28];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = ' ';
		int position = -1;
		int key = 31;
		boolean lastBlock = false;
		while (true) {
			position++;
			// position is incremented first, so the substring skips the length character that
			// comes before each chunk.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 58;
						break;
					case 2:
						mask = 22;
						break;
					case 3:
						mask = 32;
						break;
					case 4:
						mask = 4;
						break;
					case 5:
						mask = 115;
						break;
					default:
						mask = 90;
						break;
				}
				// Each character is XORed with key ^ mask; for example, index 8 uses mask 58
				// because 8 % 7 is 1.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// The character after a chunk gives the next chunk's length.
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// The second block resets the cursor, uses key 112 and starts with a chunk length of
			// '\t' (9).
			data = "";
			dataLength = "".length();
			chunkLength = '\t';
			position = -1;
			key = 112;
			lastBlock = true;
		}
		strings = decoded;
	}

	private static final String[] strings;

	/**
	 * This returns the same exception unchanged, so each catch rethrows the original.
	 */
	private static IllegalArgumentException wrap(IllegalArgumentException ex) {
		return ex;
	}

}
