/*
 * Lets the value of a LabelField change after the form is built: every new value, whether from
 * setValue or setText, makes SWT lay the control out again. The chaining methods create, bold and
 * setWidth return the same field.
 */
package shop;

import org.eclipse.swt.widgets.Composite;

/**
 * Изменяемая надпись: подпись и значение (или одна надпись), значение потом обновляется через setValue/setText.
 */
public class LabelField2 extends LabelField {

	public LabelField2(Composite parent, String caption, String valueText) {
		super(parent, caption, valueText);
	}

	/** Подпись и флаг (да/нет). */
	public LabelField2(Composite parent, String caption, boolean valueFlag) {
		super(parent, caption, valueFlag);
	}

	/** Одна надпись. */
	public LabelField2(Composite parent, String text) {
		super(parent, text);
	}

	/** Завершить построение: родитель раскладывается заново; возвращает само поле. */
	public LabelField2 create() {
		// Flushes the parent's cached sizes so that the newly added widgets are measured.
		getControl().getParent().layout(true);
		return this;
	}

	/** Выделить значение жирным шрифтом. */
	public LabelField2 bold() {
		emphasize();
		return this;
	}

	/** Новое значение; ячейка подстраивается под его длину. */
	@Override
	public void setValue(Object valueObject) {
		super.setValue(valueObject);
		// requestLayout lets the parent recompute the cell when a longer or shorter value arrives.
		getControl().requestLayout();
	}

	public void setText(String text) {
		setValue(text);
	}

	public LabelField2 setWidth(int width) {
		Widgets.applyWidth(getControl(), width);
		return this;
	}
}
