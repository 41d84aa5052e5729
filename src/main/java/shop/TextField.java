/*
 * Form text field: an optional caption Label followed by a Text, both created in the same parent
 * so they take two neighbouring grid cells. Fluent setters (required, editable, build, focus,
 * setFormat, setWidth) adjust the widgets after construction and return the field for chaining.
 * Values are read through the Widgets contract, with getRawValue trimming whitespace. multiline
 * swaps the Text for a new widget, so it must run before listeners or other per-widget settings
 * are added.
 */
package shop;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Текстовое поле формы: подпись и однострочный Text.
 */
public class TextField implements Widgets {

	/** Высота многострочного поля. */
	private static final int MULTILINE_HEIGHT = 60;

	/**
	 * Stays null when the field is built with the no-caption constructor; required() and
	 * Widgets.setEnabled both check for that.
	 */
	Label label;
	/**
	 * Not final: multiline() replaces it with a new widget, so callers must not keep an older
	 * reference from getControl().
	 */
	Text text;

	/** Поле ввода; password скрывает вводимые символы. */
	public TextField(Composite parent, String labelText, String value, int maxLength, boolean password) {
		// The label is created before the text, so in a grid parent the caption lands in the cell
		// to the left of the input.
		this.label = Widgets.createLabel(parent, Widgets.formatLabel(labelText));
		this.text = createText(parent, SWT.BORDER | SWT.SINGLE | (password ? SWT.PASSWORD : SWT.NONE), value, maxLength);
	}

	/** Поле ввода не длиннее maxLength символов. */
	public TextField(Composite parent, String labelText, String value, int maxLength) {
		this(parent, labelText, value, maxLength, false);
	}

	/** Поле для показа значения: только чтение, пока не вызван editable() или build(). */
	public TextField(Composite parent, String labelText, String value) {
		// A maxLength of 0 sets no limit in createText, so this display field accepts text of any
		// length once made editable.
		this(parent, labelText, value, 0, false);
		text.setEditable(false);
	}

	/** Поле ввода без подписи: ячейку подписи занимает соседний элемент. */
	public TextField(Composite parent, String value, int maxLength) {
		this.text = createText(parent, SWT.BORDER | SWT.SINGLE, value, maxLength);
	}

	private static Text createText(Composite parent, int style, String value, int maxLength) {
		final Text text = new Text(parent, style);
		// Zero or a negative number leaves the widget's default limit in place.
		if (maxLength > 0) {
			text.setTextLimit(maxLength);
		}
		text.setText(value == null ? "" : value);
		// The input grabs spare horizontal space and is centred vertically against its caption.
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	@Override
	public String getText() {
		return text.getText();
	}

	@Override
	public String getRawValue() {
		// Trimmed, so "  42 " reads as "42" while getText() still returns the spaces.
		return text.getText().trim();
	}

	@Override
	public void setValue(Object value) {
		// Non-string values are shown via String.valueOf, so an Integer 5 appears as "5"; null
		// clears the field.
		text.setText(value == null ? "" : String.valueOf(value));
	}

	@Override
	public Text getControl() {
		return text;
	}

	@Override
	public Label getLabel() {
		return label;
	}

	/** В поле ничего не введено. */
	public boolean isEmpty() {
		// Checks the trimmed value, so an input of only spaces counts as empty.
		return getRawValue().isEmpty();
	}

	/** Обязательное поле: подпись получает звёздочку. */
	public TextField required() {
		// The endsWith check makes repeated calls harmless: "Name:" becomes "Name: *" once and
		// then stays so.
		if (label != null && !label.getText().endsWith("*")) {
			label.setText(label.getText() + " *");
		}
		return this;
	}

	/** Разрешить правку значения. */
	public TextField editable() {
		text.setEditable(true);
		return this;
	}

	/** Завершить построение: поле доступно для ввода, родитель заново раскладывается. */
	public TextField build() {
		// Unlike editable(), this also lays out the parent again so the finished field is sized
		// and placed.
		text.setEditable(true);
		text.getParent().layout(true);
		return this;
	}

	/** Поставить курсор в поле. */
	public TextField focus() {
		text.setFocus();
		return this;
	}

	/** Подсказка о формате ввода, видная в пустом поле. */
	public TextField setFormat(String format) {
		// The hint is only shown while the field is empty; null clears it.
		text.setMessage(format == null ? "" : format);
		return this;
	}

	public TextField setWidth(int width) {
		// Sets widthHint on the Text's GridData only; the caption keeps its own width.
		Widgets.applyWidth(text, width);
		return this;
	}

	/** Принимать только цифры. */
	public void setNumeric() {
		// The Verify check runs for every insertion, including pastes: typing "12a" or pasting
		// "3x" is rejected as a whole, while deletions carry empty text and always pass.
		text.addListener(SWT.Verify, (Listener & Serializable) (Event event) -> {
			for (final char c : event.text.toCharArray()) {
				if (!Character.isDigit(c)) {
					event.doit = false;
					return;
				}
			}
		});
	}

	/** Сделать поле многострочным (вызывается сразу после создания). */
	public void multiline() {
		// Copies limit, content, editable and enabled state to the new widget; listeners, hint
		// text and width on the old Text are lost with it, which is why this is called right after
		// construction.
		final Text old = text;
		text = new Text(old.getParent(), SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		text.setTextLimit(old.getTextLimit());
		text.setText(old.getText());
		text.setEditable(old.getEditable());
		text.setEnabled(old.getEnabled());
		// Puts the new widget directly after the old one in the parent's child order, so it takes
		// over the same grid cell.
		text.moveBelow(old);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.heightHint = MULTILINE_HEIGHT;
		text.setLayoutData(data);
		// The old widget is disposed only after its values have been copied, then the parent is
		// laid out so the taller field appears.
		old.dispose();
		text.getParent().layout(true);
	}
}
