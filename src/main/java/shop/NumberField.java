/*
 * Builds a labelled SWT Spinner, optionally followed by a unit label in a borderless two-column
 * row, and exposes it through the Widgets interface, where the text is always the spinner's
 * integer. The constructors create the label first and then call create, so both land in
 * consecutive cells of the parent's grid. NumberField2 uses the empty constructor and fills label,
 * spinner and row itself.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Числовое поле: подпись и Spinner в пределах min..max, за ним - необязательная единица измерения.
 */
public class NumberField implements Widgets {

	Label label;
	Spinner spinner;
	/** Строка из числа и текстов за ним (null, если их нет). */
	Composite row;

	public NumberField(Composite parent, String labelText, int value, int min, int max, String unitText) {
		this.label = Widgets.createLabel(parent, Widgets.formatLabel(labelText));
		create(parent, value, min, max, unitText);
	}

	public NumberField(Composite parent, String labelText, int value, int min, int max) {
		this(parent, labelText, value, min, max, "");
	}

	/** Поле без подписи. */
	public NumberField(Composite parent, int value, int min, int max) {
		create(parent, value, min, max, "");
	}

	/** Для NumberField2, которое строит элементы само. */
	NumberField() {
	}

	private void create(Composite parent, int value, int min, int max, String unitText) {
		Composite holder = parent;
		// Without a unit the spinner goes straight into the parent's cell; with one, a nested row
		// holds the spinner and the unit so they share one cell.
		if (unitText != null && !unitText.isEmpty()) {
			holder = new Composite(parent, SWT.NONE);
			final GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			holder.setLayout(layout);
			holder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		spinner = new Spinner(holder, SWT.BORDER);
		// The start value is clamped into min..max, with no decimal digits, step 1 and page step
		// 10; for example, value 150 with range 0..100 starts at 100.
		spinner.setValues(Math.max(min, Math.min(max, value)), min, max, 0, 1, 10);
		spinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		if (holder != parent) {
			row = holder;
			Widgets.createLabel(holder, unitText);
		}
	}

	@Override
	public String getText() {
		return String.valueOf(spinner.getSelection());
	}

	@Override
	public String getRawValue() {
		return getText();
	}

	/** Установить число; текст, который не является числом, не меняет поле. */
	@Override
	public void setValue(Object value) {
		setNumber(spinner, value);
	}

	/** Число в Spinner из Number или текста; нечисловое значение не меняет его. */
	static void setNumber(Spinner spinner, Object value) {
		try {
			// Numbers are truncated by intValue, so 3.9 becomes 3. Text is trimmed and parsed;
			// null or non-numeric text throws NumberFormatException, which leaves the selection
			// unchanged.
			spinner.setSelection(value instanceof Number ? ((Number) value).intValue()
					: Integer.parseInt(String.valueOf(value).trim()));
		} catch (final NumberFormatException e) {
			// не число: значение остаётся прежним
		}
	}

	@Override
	public Spinner getControl() {
		return spinner;
	}

	@Override
	public Label getLabel() {
		return label;
	}

	@Override
	public void setEnabled(boolean enabled) {
		Widgets.super.setEnabled(enabled);
		// The unit and note labels in the row follow the enabled state too.
		if (row != null && !row.isDisposed()) {
			for (final Control child : row.getChildren()) {
				child.setEnabled(enabled);
			}
		}
	}
}
