/*
 * Provides a labelled, read-only drop-down whose items come from rows that give a value and a
 * display text. fill adds each text and stores the value in the Combo's data under that text.
 * getRawValue, setValue and setItems all look the value up again through the shown text. The
 * constructors without a label, and the no-argument constructor followed by attach, let callers
 * place the list themselves.
 */
package shop;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

import tobject.TObject;
import tobject.TResult;

/**
 * Поле выбора из списка: подпись и Combo только для выбора.
 * Элементы - строки-пары (значение, текст) или строки списка; значение показанного текста хранится в данных Combo.
 */
public class ComboField implements Widgets {

	/** Ширина списка по умолчанию (0 - по содержимому). */
	public static int defaultWidth = 0;

	Label label;
	Combo combo;

	/** Поле без элемента: его создаёт attach(). */
	public ComboField() {
	}

	public ComboField(Composite parent, String labelText, TResult items, String selected) {
		this.label = Widgets.createLabel(parent, Widgets.formatLabel(labelText));
		attach(parent, items, selected);
	}

	public ComboField(Composite parent, String labelText, ArrayList<String> items, String selected) {
		this(parent, labelText, ResultUtil.fromList(items), selected);
	}

	public ComboField(Composite parent, String labelText, TResult items) {
		this(parent, labelText, items, "");
	}

	public ComboField(Composite parent, String labelText, ArrayList<String> items) {
		this(parent, labelText, ResultUtil.fromList(items), "");
	}

	/** Поле без подписи. */
	public ComboField(Composite parent, TResult items, String selected) {
		attach(parent, items, selected);
	}

	public ComboField(Composite parent, TResult items) {
		this(parent, items, "");
	}

	/** Создать список в parent с элементами items и выбрать selected (значение или текст). */
	public void attach(Composite parent, TResult items, String selected) {
		combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// A zero or negative defaultWidth leaves the width to the content.
		if (defaultWidth > 0) {
			data.widthHint = defaultWidth;
		}
		combo.setLayoutData(data);
		fill(items, selected);
	}

	private void fill(TResult items, String selected) {
		combo.removeAll();
		boolean found = false;
		for (final TObject row : items) {
			final String value = ResultUtil.valueOf(row);
			final String text = ResultUtil.textOf(row);
			combo.add(text);
			// Keyed by text, so two items with the same text share one stored value, the later
			// one.
			combo.setData(text, value);
			// Only the first match is selected; the value match ignores case but the text match
			// does not, so selected "abc" matches the value "ABC".
			if (!found && selected != null && (value.equalsIgnoreCase(selected) || text.equals(selected))) {
				combo.select(combo.getItemCount() - 1);
				found = true;
			}
		}
		// Falls back to the first item when nothing matched, so a non-empty list always shows a
		// selection.
		if (!found && combo.getItemCount() > 0) {
			combo.select(0);
		}
	}

	/** Заменить элементы, сохранив выбор, если он есть среди новых. */
	public void setItems(ArrayList<String> items) {
		// The current value is read before fill clears the list, so it can be found again among
		// the new items; otherwise the first item is chosen.
		fill(ResultUtil.fromList(items), getRawValue());
	}

	@Override
	public String getText() {
		return combo.getText();
	}

	/** Текст поля; defaultText, если он пуст. */
	public String getText(String defaultText) { return getText().isEmpty() ? defaultText : getText(); }

	/** Значение выбранного элемента (его текст, если значения нет). */
	@Override
	public String getRawValue() {
		// Covers the no-argument constructor before attach has run.
		if (combo == null) {
			return "";
		}
		final String text = combo.getText();
		if (text == null || text.isEmpty()) {
			return "";
		}
		final Object value = combo.getData(text);
		// When the data is missing or not a String, the shown text is used instead.
		return value instanceof String ? (String) value : text;
	}

	/** Выбрать элемент по значению или тексту. */
	@Override
	public void setValue(Object value) {
		// Null becomes an empty string; when nothing matches, the current selection stays
		// unchanged.
		final String wanted = value == null ? "" : String.valueOf(value);
		for (int i = 0; i < combo.getItemCount(); i++) {
			final String text = combo.getItem(i);
			final Object data = combo.getData(text);
			if (text.equals(wanted) || (data instanceof String && ((String) data).equalsIgnoreCase(wanted))) {
				combo.select(i);
				return;
			}
		}
	}

	@Override
	public Combo getControl() {
		return combo;
	}

	public Combo getCombo() {
		return combo;
	}

	@Override
	public Label getLabel() {
		return label;
	}

	/** Значение выбранного элемента как число (-1, если это не число). */
	public Integer getIntValue() {
		try {
			// For example, a value " 12 " gives 12 after trimming, while an empty value gives -1.
			return Integer.valueOf(getRawValue().trim());
		} catch (final NumberFormatException e) {
			return -1;
		}
	}

	public Integer getSelectionIndex() {
		return combo.getSelectionIndex();
	}

	public int getSelectedIndex() { return combo.getSelectionIndex(); }

	/** Ничего не выбрано. */
	public boolean isEmpty() {
		return getRawValue().isEmpty();
	}

	public ComboField setWidthHint(int width) { return setWidth(width); }

	public void addHandler(int eventType, org.eclipse.swt.widgets.Listener listener) { addListener(eventType, listener); }

	public ComboField setWidth(int width) {
		Widgets.applyWidth(combo, width);
		return this;
	}

	/** Оповестить слушателей о текущем выборе (начальная настройка зависимых полей). */
	public void fireSelection() {
		// The event carries no selection details, so listeners should read the current choice from
		// the Combo itself.
		combo.notifyListeners(SWT.Selection, new Event());
	}
}
