/*
 * Supplies the contract every form field implements (shown text, raw value, control, optional
 * label) plus defaults that derive value checks and enabling from the control, and a set of static
 * helpers for building screens. Container helpers create composites with a GridLayout and, through
 * placeIn, give them GridData only when the parent also lays out by grid; size helpers reach the
 * same data through gridData. Font, colour, tab-title and message helpers guard against null or
 * disposed widgets. Message helpers fall back to the application log when the current thread has
 * no display, and clipboard copying falls back to browser script under RAP.
 */
package shop;

import java.io.Serializable;
import java.util.logging.Level;

import org.eclipse.rap.json.JsonValue;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.JavaScriptExecutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.ToolTip;

import app.AppLogger;

/**
 * Поле формы (подпись + элемент ввода) и набор статических помощников для построения экранов.
 */
public interface Widgets {

	// ---------------------------------------------------------------------------------------
	// Контракт поля: то, что реализует каждое поле
	// ---------------------------------------------------------------------------------------

	/** Текст, показанный в элементе ввода. */
	String getText();

	/** Значение поля (код выбранного элемента, введённый текст...). */
	String getRawValue();

	/** Установить значение поля. */
	void setValue(Object value);

	/** Элемент ввода. */
	Control getControl();

	/** Подпись поля (может быть null). */
	Control getLabel();

	// ---------------------------------------------------------------------------------------
	// Контракт поля: общее поведение
	// ---------------------------------------------------------------------------------------

	/** Значение поля для сохранения. */
	default String getValue() {
		// Returns the raw value unchanged unless an implementation overrides this; hasValue relies
		// on it.
		return getRawValue();
	}

	/** Поле активно и в нём есть значение. */
	default boolean hasValue() {
		final String value = getValue();
		// A disabled field reports no value even when it holds text, so inactive fields are
		// skipped by callers that test hasValue.
		return isActive() && value != null && !value.isEmpty();
	}

	/** Выбрать элемент по номеру (для полей со списком). */
	default Widgets setSelectionIndex(int index) {
		// Only acts on Combo controls; for any other field the call does nothing and still returns
		// this for chaining.
		if (getControl() instanceof Combo) {
			select((Combo) getControl(), index);
		}
		return this;
	}

	default boolean isEnabled() {
		final Control control = getControl();
		// A null or disposed control counts as disabled instead of throwing.
		return control != null && !control.isDisposed() && control.getEnabled();
	}

	/** Включить или выключить поле вместе с подписью. */
	default void setEnabled(boolean enabled) {
		final Control control = getControl();
		// Disposed widgets are skipped because SWT throws on most calls to them; the label is
		// optional, so both are checked separately.
		if (control != null && !control.isDisposed()) {
			control.setEnabled(enabled);
		}
		final Control label = getLabel();
		if (label != null && !label.isDisposed()) {
			label.setEnabled(enabled);
		}
	}

	/** Поле участвует в вводе (включено). */
	default boolean isActive() {
		return isEnabled();
	}

	default void setActive(boolean active) {
		setEnabled(active);
	}

	default void addListener(int eventType, Listener listener) {
		// No null check here: getControl() must return a live control before listeners are added.
		getControl().addListener(eventType, listener);
	}

	// ---------------------------------------------------------------------------------------
	// Статические помощники полей
	// ---------------------------------------------------------------------------------------

	/** Подпись поля: текст с двоеточием (пустой текст остаётся пустым). */
	static String formatLabel(String text) {
		// Examples: " Name " gives "Name:", "Total:" stays "Total:", and "  " or null give "", so
		// an empty caption never shows a lone colon.
		if (text == null) {
			return "";
		}
		final String trimmed = text.trim();
		if (trimmed.isEmpty() || trimmed.endsWith(":")) {
			return trimmed;
		}
		return trimmed + ":";
	}

	/** Выбрать элемент списка, если номер в его пределах. */
	static void select(Combo combo, int index) {
		// An index outside 0..itemCount-1, a null or a disposed combo is ignored rather than
		// raising an error.
		if (combo != null && !combo.isDisposed() && index >= 0 && index < combo.getItemCount()) {
			combo.select(index);
		}
	}

	/** Ширина элемента поля (подписи может не быть). */
	static void applyWidth(Control control, int width) {
		// Delegates to setWidth, which changes only the given control's GridData and leaves any
		// caption alone.
		setWidth(control, width);
	}

	// ---------------------------------------------------------------------------------------
	// Контейнеры
	// ---------------------------------------------------------------------------------------

	/** Контейнер с сеткой из columns колонок, растянутый по ширине. */
	static Composite createComposite(Composite parent, int columns) {
		// Column counts below 1 become 1, and the composite stretches horizontally but keeps its
		// preferred height.
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(Math.max(1, columns), false));
		placeIn(parent, composite, false);
		return composite;
	}

	/** Контейнер с сеткой и заданными полями и промежутками. */
	static Composite createComposite(Composite parent, int columns, int marginWidth, int marginHeight, int spacing) {
		// Reuses the basic composite and then overwrites its margins and spacing; the same spacing
		// is used both across and down.
		final Composite composite = createComposite(parent, columns);
		final GridLayout layout = (GridLayout) composite.getLayout();
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		layout.horizontalSpacing = spacing;
		layout.verticalSpacing = spacing;
		return composite;
	}

	/** Контейнер с сеткой, занимающий всё свободное место. */
	static Composite createFillComposite(Composite parent, int columns) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(Math.max(1, columns), false));
		placeIn(parent, composite, true);
		return composite;
	}

	/** Строка элементов без полей вокруг, растянутая по ширине. */
	static Composite createRow(Composite parent, int columns) {
		// No outer margin and 5-pixel gaps, so a row of controls sits flush with its neighbours.
		return createComposite(parent, columns, 0, 0, 5);
	}

	/** Колонки одинаковой ширины без полей вокруг. */
	static Composite createSplit(Composite parent, int columns) {
		// Same as a row but every column gets equal width, giving an even split of the available
		// space.
		final Composite composite = createComposite(parent, columns, 0, 0, 5);
		((GridLayout) composite.getLayout()).makeColumnsEqualWidth = true;
		return composite;
	}

	/**
	 * Прокручиваемая область: возвращает содержимое (сетка из columns колонок), размер прокрутки
	 * пересчитывается при каждой перекладке содержимого.
	 */
	static Composite createScrollArea(Composite parent, int columns) {
		// Both expand flags let the content fill the visible area when it is smaller than it,
		// while the minimum size set in fitScroller decides when scroll bars appear.
		final ScrolledComposite scroller = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		placeIn(parent, scroller, true);
		// layout is overridden so that every layout pass over the content also recomputes the
		// scroller's minimum size; without it, controls added later would be cut off without
		// scroll bars.
		final Composite content = new Composite(scroller, SWT.NONE) {
			@Override
			public void layout(boolean changed, boolean all) {
				super.layout(changed, all);
				fitScroller(scroller, this);
			}
		};
		content.setLayout(new GridLayout(Math.max(1, columns), false));
		scroller.setContent(content);
		// The intersection cast makes the lambda serializable along with the widget tree; the
		// listener keeps the minimum size right when the viewport changes width.
		scroller.addListener(SWT.Resize, (Listener & Serializable) event -> fitScroller(scroller, content));
		return content;
	}

	private static void fitScroller(ScrolledComposite scroller, Composite content) {
		if (scroller.isDisposed() || content.isDisposed()) {
			return;
		}
		// The content's height is computed for the current viewport width so wrapped content gets
		// its real height; before the first layout the width is 0, and the natural width is used
		// instead.
		final int width = scroller.getClientArea().width;
		scroller.setMinSize(content.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT));
	}

	/** Рамка с заголовком и сеткой из columns колонок. */
	static Composite createGroup(Composite parent, String title, int columns) {
		// A null title becomes an empty caption, and the group fills its cell horizontally only.
		final Group group = new Group(parent, SWT.NONE);
		group.setText(title == null ? "" : title);
		group.setLayout(new GridLayout(Math.max(1, columns), false));
		placeIn(parent, group, false);
		return group;
	}

	/** Рамка с заголовком, занимающая всё свободное место. */
	static Composite createFillGroup(Composite parent, String title, int columns) {
		final Composite group = createGroup(parent, title, columns);
		// createGroup already set grid data without vertical grab; calling placeIn again replaces
		// it with data that also grabs vertical space.
		placeIn(parent, group, true);
		return group;
	}

	/** Рамка без заголовка. */
	static Composite newGroup(Composite parent, int columns) {
		// The empty title still draws the group frame, just without a caption.
		return createGroup(parent, "", columns);
	}

	/** Папка вкладок, занимающая всё свободное место. */
	static TabFolder createTabFolder(Composite parent) {
		// Tabs sit at the top, and the folder grabs space in both directions.
		final TabFolder folder = new TabFolder(parent, SWT.TOP);
		placeIn(parent, folder, true);
		return folder;
	}

	// другие имена контейнеров
	static Composite createGrid(Composite parent, int columns) { return createComposite(parent, columns); }
	static Composite createPanel(Composite parent, int columns) { return createComposite(parent, columns); }
	static Composite createContainer(Composite parent, int columns) { return createComposite(parent, columns); }
	static Composite createArea(Composite parent, int columns) { return createComposite(parent, columns); }
	static Composite createPage(Composite parent, int columns) { return createComposite(parent, columns); }
	static Composite createFormComposite(Composite parent, int columns) { return createComposite(parent, columns); }
	static Composite composite(Composite parent, int columns) { return createComposite(parent, columns); }
	static Composite grid(Composite parent, int columns) { return createComposite(parent, columns); }
	static Composite panel(Composite parent, int columns) { return createComposite(parent, columns); }
	static Composite fill(Composite parent, int columns) { return createFillComposite(parent, columns); }
	static Composite fillPanel(Composite parent, int columns) { return createFillComposite(parent, columns); }
	static Composite mainComposite(Composite parent, int columns) { return createFillComposite(parent, columns); }
	static Composite group(Composite parent, String title, int columns) { return createGroup(parent, title, columns); }
	static Composite titledGrid(Composite parent, String title, int columns) { return createGroup(parent, title, columns); }
	static Composite titledPanel(Composite parent, String title, int columns) { return createGroup(parent, title, columns); }
	static Composite titledSection(Composite parent, String title, int columns) { return createGroup(parent, title, columns); }
	static TabFolder tabFolder(Composite parent) { return createTabFolder(parent); }

	/** Данные сетки для нового элемента, если родитель раскладывает детей сеткой. */
	private static void placeIn(Composite parent, Control control, boolean grabVertical) {
		// A parent with no layout yet or a GridLayout gets GridData on the child; under any other
		// layout the child is left without data, since GridData only means something to a
		// GridLayout.
		final Layout layout = parent.getLayout();
		if (layout == null || layout instanceof GridLayout) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, grabVertical));
		}
	}

	// ---------------------------------------------------------------------------------------
	// Кнопки
	// ---------------------------------------------------------------------------------------

	/** Кнопка подтверждения без собственной надписи у вызывающего. */
	static Button createButton(Composite parent) {
		// Uses the fixed caption "OK" for callers that do not supply one.
		return createButton(parent, "OK");
	}

	static Button createButton(Composite parent, String text) {
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(text == null ? "" : text);
		return button;
	}

	/** Кнопка заданного стиля SWT. */
	static Button createButton(Composite parent, int style) {
		// The style is passed through unchanged and no text is set, so check boxes or radio
		// buttons need their text set by the caller.
		return new Button(parent, style);
	}

	static Button button(Composite parent) { return createButton(parent); }
	static Button button(Composite parent, String text) { return createButton(parent, text); }
	static Button control(Composite parent) { return createButton(parent); }

	/** Кнопка панели инструментов. */
	static ToolItem addToolItem(ToolBar toolBar, String text) {
		final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text == null ? "" : text);
		return item;
	}

	/** Кнопка по умолчанию своего окна (срабатывает по Enter). */
	static void makeDefault(Button button) {
		if (button != null && !button.isDisposed()) {
			// Each shell has one default button, so this replaces any earlier default in the same
			// window.
			button.getShell().setDefaultButton(button);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Надписи
	// ---------------------------------------------------------------------------------------

	static Label createLabel(Composite parent, String text) {
		// No layout data is set, so in a grid parent the label gets GridLayout's default
		// placement.
		final Label label = new Label(parent, SWT.NONE);
		label.setText(text == null ? "" : text);
		return label;
	}

	static Label addLabel(Composite parent, String text) { return createLabel(parent, text); }
	static Label label(Composite parent, String text) { return createLabel(parent, text); }

	/** Выделить надпись жирным шрифтом. */
	static Label highlight(Label label) {
		setFontStyle(label, SWT.BOLD);
		return label;
	}

	/** Заголовок раздела. */
	static Label addHeading(Composite parent, String text) {
		// Same as a plain label but switched to the bold style of its current font.
		return highlight(createLabel(parent, text));
	}

	/** Надпись со счётчиком, выделенная цветом. */
	static Label addCountLabel(Composite parent, String text, Color color, String count) {
		// Joins text and count with one space: "Orders" and "5" give "Orders 5"; with both null
		// the label reads a single space.
		final Label label = createLabel(parent, (text == null ? "" : text) + " " + (count == null ? "" : count));
		if (color != null) {
			label.setForeground(color);
		}
		return label;
	}

	/** Строка «подпись — значение»; ключ остаётся в данных надписи значения. */
	static Label addInfoRow(Composite parent, String key, String caption, String value) {
		// Uses two grid cells, caption then value; the key is stored under "key" on the value
		// label, so code can find that label later.
		createLabel(parent, formatLabel(caption));
		final Label valueLabel = createLabel(parent, value);
		valueLabel.setData("key", key);
		return valueLabel;
	}

	// ---------------------------------------------------------------------------------------
	// Промежутки
	// ---------------------------------------------------------------------------------------

	/** Пустая ячейка размером size по обеим сторонам. */
	static Label addSpacer(Composite parent, int size) {
		// Sets the hint in both directions, so a size of 10 gives a 10x10 empty cell; the data is
		// attached only for a grid parent.
		final Label spacer = new Label(parent, SWT.NONE);
		final GridData data = new GridData();
		data.widthHint = size;
		data.heightHint = size;
		setData(parent, spacer, data);
		return spacer;
	}

	/** Пустая строка высотой height на span колонок. */
	static Label addSpacer(Composite parent, int height, int span) {
		final Label spacer = new Label(parent, SWT.NONE);
		final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.heightHint = Math.max(0, height);
		// The span is clamped to the parent's column count: span 5 in a 3-column grid becomes 3,
		// and 0 becomes 1.
		data.horizontalSpan = Math.max(1, Math.min(span, columnsOf(parent)));
		setData(parent, spacer, data);
		return spacer;
	}

	static Label spacer(Composite parent, int size) { return addSpacer(parent, size); }

	// ---------------------------------------------------------------------------------------
	// Очистка
	// ---------------------------------------------------------------------------------------

	/** Удалить всё содержимое контейнера. */
	static void clear(Composite composite) {
		// Disposes every child but does not lay out the container again; callers that add new
		// content must trigger layout themselves.
		if (composite == null || composite.isDisposed()) {
			return;
		}
		for (final Control child : composite.getChildren()) {
			child.dispose();
		}
	}

	/** Показать в таблице панели эти строки (без нового чтения). */
	static void refresh(BasePanel table, tobject.TResult rows) {
		// A null table is ignored; otherwise the rows are handed to setResult as given.
		if (table != null) {
			table.setResult(rows);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Размеры и раскладка
	// ---------------------------------------------------------------------------------------

	static void setWidth(Control control, int width) {
		// gridData returns null when the control cannot take GridData, in which case the width is
		// not changed.
		final GridData data = gridData(control);
		if (data != null) {
			data.widthHint = width;
		}
	}

	/**
	 * Like setWidth, silently does nothing for controls that cannot take GridData.
	 */
	static void setHeight(Control control, int height) {
		final GridData data = gridData(control);
		if (data != null) {
			data.heightHint = height;
		}
	}

	/** Занять span колонок сетки. */
	static void setSpan(Control control, int span) {
		final GridData data = gridData(control);
		if (data != null) {
			// Spans below 1 become 1; unlike addSpacer, no upper bound by the parent's column
			// count is applied.
			data.horizontalSpan = Math.max(1, span);
		}
	}

	static void setHorizontalSpan(Control control, int span) { setSpan(control, span); }

	/** Поля вокруг содержимого контейнера (или отступ элемента). */
	static void setMargins(Control control, int margin) {
		// A composite laid out by grid gets outer margins; any other control gets the value as
		// left and top indent within its own cell.
		if (control instanceof Composite && ((Composite) control).getLayout() instanceof GridLayout) {
			final GridLayout layout = (GridLayout) ((Composite) control).getLayout();
			layout.marginWidth = margin;
			layout.marginHeight = margin;
		} else {
			final GridData data = gridData(control);
			if (data != null) {
				data.horizontalIndent = margin;
				data.verticalIndent = margin;
			}
		}
	}

	/** Разложить содержимое в columns колонок одинаковой ширины. */
	static void alignColumns(Composite composite, int columns) {
		// An existing GridLayout is reused so its margins and spacing survive; otherwise a default
		// one is created before switching to equal-width columns.
		final GridLayout layout = composite.getLayout() instanceof GridLayout
				? (GridLayout) composite.getLayout() : new GridLayout();
		layout.numColumns = Math.max(1, columns);
		layout.makeColumnsEqualWidth = true;
		composite.setLayout(layout);
		// Lays out at once so the new column arrangement shows without waiting for another layout
		// pass.
		composite.layout(true);
	}

	/** Сетка из columns колонок для готового контейнера. */
	static void applyLayout(Composite composite, int columns) {
		// Replaces any existing layout with a fresh grid, dropping earlier margins and spacing
		// settings.
		composite.setLayout(new GridLayout(Math.max(1, columns), false));
	}

	/** Переложить контейнер вместе с levels родителями над ним. */
	static void adjustLayout(Composite composite, int levels) {
		Composite target = composite;
		// Climbs at most levels parents and stops early at a control without a parent: levels 2
		// lays out the grandparent, and a large value stops at the top shell.
		for (int i = 0; i < levels && target.getParent() != null; i++) {
			target = target.getParent();
		}
		// Passing all=true lays out every descendant as well, not only the target's direct
		// children.
		target.layout(true, true);
	}

	/** Кнопка на span колонок, по правому краю. */
	static void adjustButton(Button button, int span) {
		final GridData data = gridData(button);
		if (data != null) {
			data.horizontalSpan = Math.max(1, span);
			// END alignment pushes the button to the right edge of the spanned cells.
			data.horizontalAlignment = SWT.END;
		}
	}

	/** Высота текстового поля в строках. */
	static void setTextHeight(Text text, int lines) {
		// Height is lines times the font's line height: 3 lines at 15 pixels give a height hint of
		// 45; fewer than 1 line counts as 1.
		setHeight(text, Math.max(1, lines) * text.getLineHeight());
	}

	/** Отступ текстового поля слева. */
	static void setTextIndent(Text text, int indent) {
		// Indent is applied only through GridData, so controls in other layouts are left
		// unchanged.
		final GridData data = gridData(text);
		if (data != null) {
			data.horizontalIndent = indent;
		}
	}

	/** Отступ текстового поля слева и сверху. */
	static void setTextMargin(Text text, int margin) {
		// Same value for left and top indent, unlike setTextIndent which only indents from the
		// left.
		final GridData data = gridData(text);
		if (data != null) {
			data.horizontalIndent = margin;
			data.verticalIndent = margin;
		}
	}

	/** Данные сетки: растянуть по ширине. */
	static GridData fillHorizontal() {
		// A new object each call, because one GridData must not be shared between controls.
		return new GridData(SWT.FILL, SWT.CENTER, true, false);
	}

	/**
	 * Builds a layout without attaching it; callers set it on a composite themselves.
	 */
	static GridLayout createGridLayout(int columns, int marginWidth, int marginHeight,
			int horizontalSpacing, int verticalSpacing, boolean equalWidth) {
		final GridLayout layout = new GridLayout(Math.max(1, columns), equalWidth);
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		layout.horizontalSpacing = horizontalSpacing;
		layout.verticalSpacing = verticalSpacing;
		return layout;
	}

	/**
	 * Short form: spacing stays at GridLayout's defaults and columns are not equal width.
	 */
	static GridLayout createGridLayout(int columns, int marginWidth, int marginHeight) {
		final GridLayout layout = new GridLayout(Math.max(1, columns), false);
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		return layout;
	}

	/** Данные сетки элемента: имеющиеся или новые, если родитель раскладывает сеткой. */
	private static GridData gridData(Control control) {
		// Returns null for null or disposed controls so all size helpers can quietly do nothing.
		if (control == null || control.isDisposed()) {
			return null;
		}
		if (control.getLayoutData() instanceof GridData) {
			// Existing GridData is edited in place, so earlier settings such as span or alignment
			// are kept.
			return (GridData) control.getLayoutData();
		}
		final Layout layout = control.getParent() == null ? null : control.getParent().getLayout();
		// Other layout data, or a parent laid out by something other than a grid, means no
		// GridData is forced onto the control.
		if (control.getLayoutData() != null || !(layout == null || layout instanceof GridLayout)) {
			return null;
		}
		// A fresh default GridData is attached, so the change made by the caller takes effect on
		// the next layout.
		final GridData data = new GridData();
		control.setLayoutData(data);
		return data;
	}

	private static void setData(Composite parent, Control control, GridData data) {
		// Same rule as placeIn: the spacer's data is attached only when the parent has no layout
		// or a grid.
		final Layout layout = parent.getLayout();
		if (layout == null || layout instanceof GridLayout) {
			control.setLayoutData(data);
		}
	}

	private static int columnsOf(Composite parent) {
		// A parent without a GridLayout counts as one column, which makes addSpacer's span clamp
		// to 1.
		return parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
	}

	// ---------------------------------------------------------------------------------------
	// Шрифты
	// ---------------------------------------------------------------------------------------

	/** Крупнее на size пунктов (заголовки, подробный текст). */
	static void applyStyle(Control control, int size) {
		// Grows the current size by size points, keeping style: 10 pt plus 2 gives 12 pt; a
		// negative value shrinks it, but never below 1.
		changeFont(control, -1, size, -1);
	}

	/** Начертание шрифта: SWT.NORMAL, SWT.BOLD, SWT.ITALIC. */
	static void setFontStyle(Control control, int style) {
		// Passes grow 0 and height -1, so only the style changes.
		changeFont(control, style, 0, -1);
	}

	/** Размер шрифта в пунктах. */
	static void setFontSize(Control control, int height) {
		// A height of 0 or less changes nothing, because changeFont only applies positive heights.
		changeFont(control, -1, 0, height);
	}

	/**
	 * Style -1 keeps the current style; a positive height replaces the size and takes priority
	 * over grow, which is used only when height is not positive.
	 */
	private static void changeFont(Control control, int style, int grow, int height) {
		if (control == null || control.isDisposed()) {
			return;
		}
		// Works on the current font's data and builds a new Font from it, so every call replaces
		// the control's font with a new object.
		final FontData[] data = control.getFont().getFontData();
		for (final FontData fd : data) {
			if (style >= 0) {
				fd.setStyle(style);
			}
			if (height > 0) {
				fd.setHeight(height);
			} else if (grow != 0) {
				fd.setHeight(Math.max(1, fd.getHeight() + grow));
			}
		}
		control.setFont(new Font(control.getDisplay(), data));
	}

	// ---------------------------------------------------------------------------------------
	// Цвета
	// ---------------------------------------------------------------------------------------

	/** Системный цвет SWT.COLOR_*. */
	static Color color(int id) {
		// System colours belong to the display, so callers must not dispose the returned colour.
		return display().getSystemColor(id);
	}

	static Color color(int red, int green, int blue) {
		// Creates a new Color object each call for the given RGB values.
		return new Color(display(), red, green, blue);
	}

	private static Display display() {
		// Prefers the display bound to the calling thread and falls back to the default one.
		final Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	// ---------------------------------------------------------------------------------------
	// Вкладки
	// ---------------------------------------------------------------------------------------

	/** Отметить вкладку, в которой есть данные. */
	static void markTab(TabItem item, boolean marked) {
		// Marked tabs get " *" after their base title; unmarking restores the base title.
		setTabSuffix(item, marked ? " *" : "");
	}

	/** Показать значок (например число записей) в заголовке вкладки. */
	static void setBadge(TabItem item, String badge) {
		// A badge of "12" turns "Orders" into "Orders (12)"; a null or empty badge restores the
		// plain title.
		setTabSuffix(item, badge == null || badge.isEmpty() ? "" : " (" + badge + ")");
	}

	/** Число записей в заголовке вкладки. */
	static void updateTabItem(TabItem item, int count) {
		// The count is always shown, so 0 gives "(0)" rather than removing the badge.
		setBadge(item, String.valueOf(count));
	}

	private static void setTabSuffix(TabItem item, String suffix) {
		if (item == null || item.isDisposed()) {
			return;
		}
		// заголовок без отметки; если вызывающий сменил заголовок сам, берём новый
		Object base = item.getData("baseText");
		// "shownText" remembers the title last set here; if the current title differs, the caller
		// renamed the tab, so the current text becomes the new base. Thus "Orders" with badge 3
		// then badge 4 reads "Orders (4)", not "Orders (3) (4)".
		if (!(base instanceof String) || !item.getText().equals(item.getData("shownText"))) {
			base = item.getText();
			item.setData("baseText", base);
		}
		item.setText(base + suffix);
		// Recorded after setText so the next call can tell its own text apart from one set
		// elsewhere.
		item.setData("shownText", item.getText());
	}

	// ---------------------------------------------------------------------------------------
	// Сообщения
	// ---------------------------------------------------------------------------------------

	/** Сообщение об ошибке; всегда false, чтобы писать return showError(...). */
	static boolean showError(String message) {
		// Logged at WARNING only when no shell is available; with a shell the box is shown
		// instead.
		openBox(SWT.ICON_ERROR | SWT.OK, "Error", message, Level.WARNING);
		return false;
	}

	static void showInfo(String message) {
		openBox(SWT.ICON_INFORMATION | SWT.OK, "Information", message, Level.INFO);
	}

	/** Сообщение пользователю; всегда false. */
	static boolean showMessage(String message) {
		openBox(SWT.ICON_WARNING | SWT.OK, "Message", message, Level.INFO);
		return false;
	}

	/** Вопрос «да/нет»; true, если пользователь ответил «да». */
	static boolean confirm(String message) {
		// Uses "Confirmation" as the window title.
		return confirm("Confirmation", message);
	}

	static boolean confirm(String title, String message) {
		// Without a shell, openBox returns SWT.NO, so confirmation is refused rather than assumed.
		return openBox(SWT.ICON_QUESTION | SWT.YES | SWT.NO, title, message, Level.INFO) == SWT.YES;
	}

	/** Короткое сообщение о ходе работы, которое исчезает само и не ждёт ответа. */
	static void showStatus(String message) {
		// With no shell the message goes only to the log, as in openBox.
		final Shell shell = shell();
		if (shell == null) {
			AppLogger.LOGGER_MAIN.write(Level.INFO, message);
			return;
		}
		final ToolTip tip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
		tip.setMessage(message == null ? "" : message);
		tip.setAutoHide(true);
		final Point size = shell.getSize();
		// toDisplay turns shell-relative coordinates into screen ones: the tip is anchored at the
		// middle of the shell's top edge, e.g. x 400 for an 800-pixel-wide shell.
		tip.setLocation(shell.toDisplay(size.x / 2, 0));
		tip.setVisible(true);
	}

	/**
	 * Returns the id of the button the user pressed, or SWT.NO when no shell exists.
	 */
	private static int openBox(int style, String title, String message, Level level) {
		final Shell shell = shell();
		if (shell == null) {
			// нет интерфейса в этом потоке: сообщение остаётся в журнале
			AppLogger.LOGGER_MAIN.write(level, message);
			return SWT.NO;
		}
		final MessageBox box = new MessageBox(shell, style);
		box.setText(title == null ? "" : title);
		box.setMessage(message == null ? "" : message);
		// The empty-string defaults keep a null title or message from being passed to the box.
		return box.open();
	}

	/** Активное окно сеанса (или любое открытое, или новое). */
	private static Shell shell() {
		// Only the calling thread's display is used; a thread without one gets null and the
		// callers fall back to logging.
		final Display display = Display.getCurrent();
		if (display == null || display.isDisposed()) {
			return null;
		}
		final Shell active = display.getActiveShell();
		if (active != null && !active.isDisposed()) {
			return active;
		}
		final Shell[] shells = display.getShells();
		// Scans the shells from the end of the array and takes the first one that is visible and
		// not disposed.
		for (int i = shells.length - 1; i >= 0; i--) {
			if (!shells[i].isDisposed() && shells[i].isVisible()) {
				return shells[i];
			}
		}
		// When no window is visible a new, unopened shell is created and used as the parent for
		// the message.
		return new Shell(display);
	}

	// ---------------------------------------------------------------------------------------
	// Прочее
	// ---------------------------------------------------------------------------------------

	/** Скопировать текст в буфер обмена браузера. */
	static void copyText(String text) {
		// Does nothing without a display in this thread or with null text; empty text is still
		// copied.
		final Display display = Display.getCurrent();
		if (display == null || text == null) {
			return;
		}
		final Clipboard clipboard = new Clipboard(display);
		try {
			// The text is offered only as plain text through TextTransfer.
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} catch (SWTException | IllegalStateException | IllegalArgumentException e) {
			// буфер недоступен через клиент RAP: пишем напрямую из браузера
			final JavaScriptExecutor executor = RWT.getClient().getService(JavaScriptExecutor.class);
			if (executor != null) {
				// JsonValue.valueOf produces a quoted, escaped string literal, so a"b is sent as
				// "a\"b" and quotes or line breaks cannot break the script; the
				// navigator.clipboard check skips browsers without the API.
				executor.execute("navigator.clipboard && navigator.clipboard.writeText("
						+ JsonValue.valueOf(text).toString() + ");");
			}
		} finally {
			// The clipboard object is disposed whether copying succeeded, fell back to script, or
			// did nothing.
			clipboard.dispose();
		}
	}

	static boolean isNotBlank(String text) {
		// Whitespace-only text counts as blank, so "  " gives false.
		return text != null && !text.isBlank();
	}
}
