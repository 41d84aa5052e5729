/*
 * Shows a read-only field in one of two modes. Most constructors create a caption label and a
 * value label in consecutive cells of the parent's grid, with the value stretched across its cell.
 * The text-only constructors create a single label and point both fields at it, so getText,
 * setValue, color and tooltip calls then all act on that one label. Boolean values are rendered
 * through Answer.format with YES_NO.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.Answer;

/**
 * Поле только для чтения: подпись и значение двумя надписями в соседних ячейках сетки,
 * или одна надпись (тогда она и подпись, и значение).
 */
public class LabelField implements Widgets {

	/**
	 * In single-label mode label and value refer to the same Label.
	 */
	Label label;
	Label value;

	public LabelField(Composite parent, String caption, String valueText) {
		// Only the caption goes through Widgets.formatLabel; the value text is shown as given.
		this.label = Widgets.createLabel(parent, Widgets.formatLabel(caption));
		this.value = Widgets.createLabel(parent, valueText);
		this.value.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/** Логическое значение показывается ответом да/нет. */
	public LabelField(Composite parent, String caption, boolean valueFlag) {
		this(parent, caption, Answer.format(valueFlag, Answer.YES_NO));
	}

	/** Неизвестное (null) логическое значение показывается пустым. */
	public LabelField(Composite parent, String caption, Boolean valueFlag) {
		// Null is shown as an empty value rather than as an answer.
		this(parent, caption, valueFlag == null ? "" : Answer.format(valueFlag, Answer.YES_NO));
	}

	/** Одна надпись со стилем SWT. */
	public LabelField(Composite parent, String text, int style) {
		this.label = new Label(parent, style);
		this.label.setText(text == null ? "" : text);
		// Sharing one Label makes getControl and getLabel return the same widget.
		this.value = this.label;
	}

	/** Одна надпись. */
	public LabelField(Composite parent, String text) {
		this(parent, text, SWT.NONE);
	}

	@Override
	public String getText() {
		return value.getText();
	}

	@Override
	public String getRawValue() {
		return getText();
	}

	@Override
	public void setValue(Object valueObject) {
		// Null clears the value; anything else is shown through String.valueOf.
		value.setText(valueObject == null ? "" : String.valueOf(valueObject));
	}

	/** Надпись значения. */
	@Override
	public Label getControl() {
		return value;
	}

	/** Надпись подписи. */
	@Override
	public Label getLabel() {
		return label;
	}

	/** Выделить значение жирным шрифтом. */
	public LabelField emphasize() {
		Widgets.highlight(value);
		return this;
	}

	/** Значение занимает ширину своего текста, а не всю ячейку; родитель раскладывается заново. */
	public LabelField autoSize() {
		// In single-label mode the layout data is left unchanged, so only a two-label field
		// shrinks its value to the text width.
		if (value != label) {
			value.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		}
		// The parent is laid out again so the new size takes effect at once.
		value.getParent().layout(true);
		return this;
	}

	/** Цвет текста значения. */
	public void setColor(Color color) {
		value.setForeground(color);
	}

	/** Подсказка к полю. */
	public void setToolTip(String text) {
		// In single-label mode the same Label receives the tip twice.
		label.setToolTipText(text);
		value.setToolTipText(text);
	}
}
