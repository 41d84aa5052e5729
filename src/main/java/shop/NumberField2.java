/*
 * Lays out a label, then a three-column borderless row holding the spinner, the unit and an
 * optional note, in the parent's next grid cell. It reuses NumberField's fields, so the getters
 * and setEnabled work unchanged.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * Числовое поле в строке: подпись, затем "[число] единица пояснение" в одной ячейке сетки.
 */
public class NumberField2 extends NumberField {

	/**
	 * @param value   начальное число (текст; пустой или нечисловой - min)
	 * @param unit    текст сразу после числа
	 * @param note    пояснение после единицы (пустое не показывается)
	 * @param tooltip подсказка к числу
	 */
	public NumberField2(Composite parent, String labelText, String value, String unit, String note, int min, int max,
			String tooltip) {
		this.label = Widgets.createLabel(parent, Widgets.formatLabel(labelText));
		row = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		spinner = new Spinner(row, SWT.BORDER);
		// The spinner starts at min. setValue leaves the selection alone for empty or non-numeric
		// text, so such text keeps min; for example, "abc" with range 5..50 shows 5.
		spinner.setValues(min, min, max, 0, 1, 10);
		setValue(value);
		if (tooltip != null && !tooltip.isEmpty()) {
			spinner.setToolTipText(tooltip);
		}
		Widgets.createLabel(row, unit);
		// Without a note the third column stays empty.
		if (note != null && !note.isEmpty()) {
			Widgets.createLabel(row, note);
		}
	}

	public NumberField2(Composite parent, String labelText, String value, String unit, String note, int min, int max) {
		this(parent, labelText, value, unit, note, min, max, "");
	}

	public Spinner getSpinner() {
		return spinner;
	}

	/** Шаг, с которым меняется число. */
	public void setMode(int step) {
		// Steps below 1 become 1.
		spinner.setIncrement(Math.max(1, step));
	}
}
