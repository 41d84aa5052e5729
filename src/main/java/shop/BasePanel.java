/*
 * Builds a reusable table view made of a root grid with three parts: a tool row (toolbar, optional
 * filter text, a filter area and an info area), a table with a checkbox on each row, and a detail
 * area below the table. Pages supply rows through loadResult, setResult or a background load. They
 * shape the rows through accepts and the cell formatting hooks. showRows is the single path that
 * filters, sorts and rewrites every table item, then calls updateSummary and rebuilds the detail
 * area. The constructor only creates widgets. build runs init and the first load once, either from
 * the first accessor that needs them or from the asyncExec queued at the end of the constructor.
 * Checks are kept as row uuids in a set, so they survive filtering, sorting and reloading.
 */
package shop;

import java.io.Serializable;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.AppLogger;

import shop.func.MyShop;

import tobject.Property;
import tobject.TObject;
import tobject.TResult;
import tobject.ValueType;

/**
 * Табличная панель: таблица строк TResult с панелью инструментов (обновить, фильтр, выгрузка,
 * отметить все), строкой фильтров и сводки, контекстным меню «создать/изменить/удалить»,
 * оформлением ячеек через крюки formatValue/getBackground/getForeground/getFont, областью
 * подробностей выбранной строки и периодическим обновлением.
 * <p>
 * Страницы присваивают свои поля то до, то после вызова конструктора базы, поэтому конструктор
 * только строит элементы; крюки страницы (init, первая загрузка) вызываются, когда панель впервые
 * нужна (getTable, refresh, reload...), а иначе сразу после текущего события (display.asyncExec).
 * <p>
 * Крюки (одно имя на место): init (элементы страницы), loadResult (чтение строк), accepts (фильтр
 * строк), createDetails (подробности выбранной строки), onNew (действие «создать»), onSelect
 * (действие «изменить», двойной щелчок), onDelete (действие «удалить»), startBackgroundLoad
 * (фоновая загрузка: страница запускает ActionRunner; без него строки читаются сразу), clearState
 * (сброс кэша перед принудительным обновлением), updateSummary (после показа строк: сводка, кнопки
 * в ячейках), createTemplate (образец строки со всеми полями).
 */
public abstract class BasePanel
{
	/** Ширина поля фильтра (на планшете меньше, её задаёт SessionState). */
	public static int defaultSize = 150;

	/** Области строки инструментов; страницы зовут их по-разному. */
	public static class Areas
	{
		/** Панель кнопок. */
		public ToolBar toolbar;
		/** Поля фильтров и прочие элементы управления страницы. */
		public Composite filterArea, composite, container, shell, parent, display, toolBar, filterBar, left, right,
				mainRow, optionRow, filters, controls, controlArea, comboBar, DISPLAY;
		/** Сводка и надписи состояния. */
		public Composite infoArea, summaryArea, statusArea, statusBar, status, headerArea, panel, content, footer, infoBar;

		/**
		 * Points every alias field at one of the three given composites, so whichever name a page
		 * uses reaches the same widget. The Composite field toolBar receives the filter area, not
		 * the ToolBar.
		 */
		void set(ToolBar bar, Composite filtersArea, Composite infoPart) {
			toolbar = bar;
			filterArea = composite = container = shell = parent = display = toolBar = filterBar = left = right = mainRow
					= optionRow = filters = controls = controlArea = comboBar = DISPLAY = filtersArea;
			infoArea = summaryArea = statusArea = statusBar = status = headerArea = panel = content = footer = infoBar = infoPart;
		}
	}

	/** Цвета выделения ячеек. */
	public static class Highlight
	{
		/**
		 * highlight and HIGHLIGHT hold the first color, and accent and accentColor hold the second
		 * one.
		 */
		public final Color highlight, HIGHLIGHT, accent, accentColor;

		Highlight(Color color, Color accentColor) {
			highlight = color;
			HIGHLIGHT = color;
			accent = accentColor;
			this.accentColor = accentColor;
		}
	}

	/** Таблица панели с выборками по столбцу. */
	public static class PanelTable extends Table
	{
		private static final long serialVersionUID = 1L;

		public PanelTable(Composite parent, int style) {
			super(parent, style);
		}

		/**
		 * SWT's Table.checkSubclass rejects subclasses declared outside SWT, so this empty
		 * override is what allows PanelTable to be constructed at all.
		 */
		@Override
		protected void checkSubclass() {
			// подкласс нужен ради выборок ниже; поведение Table не меняется
		}

		/**
		 * Items whose data is not a TObject yield a fresh empty TObject instead of null, so the
		 * loops below never need a null check.
		 */
		private static TObject rowOf(TableItem item) {
			return item.getData() instanceof TObject ? (TObject) item.getData() : new TObject();
		}

		/** Число строк таблицы, у которых столбец равен значению. */
		public long count(String column, String value) {
			// A null value is compared as the empty string, and case is ignored, so "ABC" and
			// "abc" are counted alike.
			long n = 0;
			for (TableItem item : getItems()) {
				if (rowOf(item).get(column).equalsIgnoreCase(value == null ? "" : value)) n++;
			}
			return n;
		}

		/** Значения столбца всех строк таблицы. */
		public ArrayList<String> getColumnValues(String column) {
			// Values come in the table's current item order, which is the filtered and sorted
			// order written by showRows.
			final ArrayList<String> values = new ArrayList<>();
			for (TableItem item : getItems()) {
				values.add(rowOf(item).get(column));
			}
			return values;
		}

		/** Строки, выделенные в таблице. */
		public TResult selectedRows() {
			// Rows follow the order returned by getSelection. Selected items without a TObject add
			// an empty TObject.
			final TResult rows = new TResult();
			for (TableItem item : getSelection()) {
				rows.add(rowOf(item));
			}
			return rows;
		}

		/** Числовые значения столбца выделенных строк. */
		public List<Integer> getSelectedValues(String column) {
			final List<Integer> values = new ArrayList<>();
			for (TableItem item : getSelection()) {
				// Adds one boxed getInt result per selected item, so the list length equals the
				// selection size.
				values.add(Integer.valueOf(rowOf(item).getInt(column)));
			}
			return values;
		}
	}

	// ---------------------------------------------------------------------------------------
	// Поля, которые читают страницы и выгрузка
	// ---------------------------------------------------------------------------------------

	/** Столбцы таблицы: ключ - свойство с подписью столбца (читает ExportDialog). */
	public final LinkedHashMap<String, Property> fields = new LinkedHashMap<>();

	/** Области строки инструментов под именами, которыми их зовут страницы. */
	protected final Areas displayHolder = new Areas();
	/**
	 * Every alias refers to the single displayHolder instance, so changing a field through one
	 * name is seen through all the others.
	 */
	protected final Areas DisplayHolder = displayHolder, Display2 = displayHolder, FilterBar = displayHolder,
			MainWindow = displayHolder, GuiContext = displayHolder, toolbar = displayHolder, parts = displayHolder,
			areas = displayHolder, sections = displayHolder, controls = displayHolder, filterBar = displayHolder;
	/** Области фильтров и сводки напрямую. */
	protected final Composite filterComposite, infoComposite;

	/** Шрифты для выделения ячеек. */
	protected Font boldFont, highlightFont, font, alternateFont, secondaryResults;

	/** Цвет выделения текста ячеек (страницы зовут его по-разному). */
	protected final Highlight Palette, ColorPalette, listHeader;
	/** Цвет выделения фона ячеек. */
	protected final Highlight Theme;

	// ---------------------------------------------------------------------------------------
	// Устройство панели
	// ---------------------------------------------------------------------------------------

	private final String[] keys;
	/**
	 * titles runs parallel to keys: titles[i] is the header of the column whose key is keys[i].
	 */
	private final String[] titles;
	/**
	 * Holds the option flags tested by has(); it is empty when none were given.
	 */
	private final EnumSet<HashAlgorithm> options;
	/**
	 * spec is null for the two constructors without a context. Every use is guarded by a null
	 * check.
	 */
	private final PageContext spec;

	/**
	 * root owns every widget of the panel, and its dispose event runs release.
	 */
	private final Composite root;
	private final Composite bar;
	private final ToolBar toolBar;
	private final Composite filterPart;
	private final Composite infoPart;
	private final Composite detailArea;
	private final PanelTable table;
	private Text filterText;
	private Menu menu;

	/**
	 * Buttons are keyed by label. A second button with the same label replaces the map entry,
	 * while the first button stays on the toolbar.
	 */
	private final Map<String, ToolItem> buttons = new LinkedHashMap<>();
	/**
	 * Holds the editors made by addCellControl. showRows disposes them before removing the items
	 * they are attached to.
	 */
	private final List<TableEditor> cellEditors = new ArrayList<>();
	/**
	 * Holds the uuids of checked rows rather than items, so checks persist across item rebuilds
	 * and reloads.
	 */
	private final Set<String> checked = new LinkedHashSet<>();
	/**
	 * rows holds every loaded row, and visible holds the filtered and sorted subset currently
	 * shown.
	 */
	private TResult rows = new TResult();
	private TResult visible = new TResult();

	/**
	 * built makes build run once. standardItems makes ensureStandardItems run once.
	 */
	private boolean built;
	private boolean standardItems;
	/**
	 * loading is true between beginLoad and endLoad. loadStarted tells startLoad whether the hook
	 * began a background load.
	 */
	private boolean loading;
	private boolean loadStarted;
	/**
	 * reloading is true while reload fetches and applies rows. selectRow checks it so a missing
	 * row does not trigger a second fetch.
	 */
	private boolean reloading;
	private boolean changed;
	/**
	 * packed records that columns were auto-sized once. sortColumn is -1 until a header is
	 * clicked.
	 */
	private boolean packed;
	private int sortColumn = -1;
	private boolean sortUp = true;

	private boolean autoRefresh;
	private int refreshPeriod;
	private ToolItem autoItem;
	/**
	 * A single Runnable instance is kept because timerExec(-1, tick) cancels only that same
	 * runnable. The intersection cast makes the lambda serializable.
	 */
	private final Runnable tick = (Runnable & Serializable) this::onTimer;

	// ---------------------------------------------------------------------------------------
	// Конструкторы
	// ---------------------------------------------------------------------------------------

	protected BasePanel(Composite parent, String[] columns) {
		// Uses the column keys as headers, with no options and no context.
		this(parent, columns, columns, null, null);
	}

	protected BasePanel(Composite parent, String[] columns, EnumSet<HashAlgorithm> options) {
		this(parent, columns, columns, options, null);
	}

	protected BasePanel(Composite parent, PageContext context) {
		// Takes keys, headers and options from the context and keeps the context for preset rows,
		// selection and export names.
		this(parent, context.keys, context.headers, context.options, context);
	}

	/**
	 * Each title comes from the header at the same index. When the header is missing, null or
	 * equal to the key, it falls back to Property.typeNameOf(key). Example: keys {"name","qty"}
	 * with headers {"Name"} gives "Name" and typeNameOf("qty").
	 */
	private BasePanel(Composite parent, String[] columnKeys, String[] headers, EnumSet<HashAlgorithm> flags, PageContext context) {
		keys = columnKeys == null ? new String[0] : columnKeys;
		titles = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			final String header = headers != null && i < headers.length ? headers[i] : keys[i];
			titles[i] = header == null || header.equals(keys[i]) ? Property.typeNameOf(keys[i]) : header;
			// Registers one STRING property per column, in column order. A duplicate key leaves a
			// single entry carrying the later title.
			fields.put(keys[i], new Property(keys[i], titles[i], "", ValueType.STRING));
		}
		// EnumSet.copyOf takes a copy, so later changes to the caller's set do not affect the
		// panel.
		options = flags == null || flags.isEmpty() ? EnumSet.noneOf(HashAlgorithm.class) : EnumSet.copyOf(flags);
		spec = context;

		root = new Composite(parent, SWT.NONE);
		final GridLayout rootLayout = new GridLayout(1, false);
		rootLayout.marginWidth = 0;
		rootLayout.marginHeight = 0;
		root.setLayout(rootLayout);
		root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		bar = new Composite(root, SWT.NONE);
		// The four columns hold the toolbar, the filter text (when present), the filter area and
		// the info area, in that order.
		final GridLayout barLayout = new GridLayout(4, false);
		barLayout.marginWidth = 0;
		barLayout.marginHeight = 0;
		bar.setLayout(barLayout);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toolBar = new ToolBar(bar, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// The search field is created only without NO_TOOLBAR. Pages then get "" from
		// getFilterText, so matchesAny accepts every row.
		if (!has(HashAlgorithm.NO_TOOLBAR)) {
			filterText = new Text(bar, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
			final GridData filterData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			filterData.widthHint = defaultSize;
			filterText.setLayoutData(filterData);
			filterText.setMessage("Filter");
			// Each edit re-runs showRows without loading, and the page's accepts decides which
			// rows still show.
			filterText.addListener(SWT.Modify, (Listener & Serializable) event -> refresh());
		}
		// The filter area takes the spare width, and the info area stays at the right end of the
		// row.
		filterPart = rowArea(bar, true);
		infoPart = rowArea(bar, false);
		displayHolder.set(toolBar, filterPart, infoPart);
		filterComposite = filterPart;
		infoComposite = infoPart;

		// SWT.CHECK gives every item a checkbox, and onTableEvent copies each toggle into the
		// checked set.
		table = new PanelTable(root, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// formatPercent reads this same data key to decide whether to return HTML or plain text.
		if (has(HashAlgorithm.T_MARKUP_ENABLED)) {
			table.setData(RWT.MARKUP_ENABLED, Boolean.TRUE);
		}
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(!has(HashAlgorithm.NO_HEADER));
		table.setLinesVisible(true);
		for (int i = 0; i < keys.length; i++) {
			// Copies the loop index, because the sort listener must remember its own column.
			final int index = i;
			final TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[i]);
			column.setWidth(100);
			column.setMoveable(true);
			if (!has(HashAlgorithm.NO_SORT)) {
				column.addListener(SWT.Selection, (Listener & Serializable) event -> sortBy(index));
			}
		}
		// Selection goes to onTableEvent, default selection (double click or Enter) goes to
		// onSelect, and the Del key goes to onDelete, each for the first selected row.
		table.addListener(SWT.Selection, (Listener & Serializable) this::onTableEvent);
		table.addListener(SWT.DefaultSelection, (Listener & Serializable) event -> editSelected());
		table.addListener(SWT.KeyDown, (Listener & Serializable) event -> {
			if (event.keyCode == SWT.DEL) deleteSelected();
		});

		detailArea = new Composite(root, SWT.NONE);
		detailArea.setLayout(new GridLayout(1, false));
		final GridData detailData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// exclude keeps a hidden detail area from reserving space in the root grid.
		detailData.exclude = has(HashAlgorithm.NO_DETAILS);
		detailArea.setLayoutData(detailData);
		detailArea.setVisible(!has(HashAlgorithm.NO_DETAILS));

		// Derives the bold and italic fonts from the first FontData of the table font. boldFont is
		// shared by four fields, and release disposes both fonts.
		final FontData data = table.getFont().getFontData()[0];
		boldFont = new Font(root.getDisplay(), data.getName(), data.getHeight(), SWT.BOLD);
		highlightFont = boldFont;
		font = boldFont;
		secondaryResults = boldFont;
		alternateFont = new Font(root.getDisplay(), data.getName(), data.getHeight(), SWT.ITALIC);
		// One text color pair is shared by Palette, ColorPalette and listHeader. Theme holds a
		// separate pair meant for backgrounds.
		final Highlight text = new Highlight(Colors.BLUE_LIGHT.getColor(), Colors.OCEAN.getColor());
		Palette = text;
		ColorPalette = text;
		listHeader = text;
		Theme = new Highlight(Colors.YELLOW2.getColor(), Colors.LIGHTGRAY.getColor());

		// ensureStandardItems adds the menu button only when menu is non-null, so T_NOMENU removes
		// both the popup and that button.
		if (!has(HashAlgorithm.T_NOMENU)) {
			createMenu();
		}
		root.addListener(SWT.Dispose, (Listener & Serializable) event -> release());
		// Building is deferred until after the current event, so fields that a page assigns after
		// super() are set before init and the first load. build does nothing if an accessor
		// already ran it.
		root.getDisplay().asyncExec(() -> {
			if (!root.isDisposed()) build(true);
		});
	}

	private static Composite rowArea(Composite parent, boolean grab) {
		final Composite area = new BarArea(parent);
		// A grabbing area fills the spare width. The other one hugs the end of the bar without
		// grabbing.
		area.setLayoutData(new GridData(grab ? SWT.FILL : SWT.END, SWT.CENTER, grab, false));
		return area;
	}

	/** Строка элементов: сетка, у которой столько колонок, сколько в ней элементов. */
	private static final class BarArea extends Composite
	{
		private static final long serialVersionUID = 1L;

		BarArea(Composite parent) {
			super(parent, SWT.NONE);
			final GridLayout layout = new GridLayout(1, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			setLayout(layout);
		}

		/**
		 * Gives the grid one column per child, with at least 1, so all children of the area sit on
		 * a single line.
		 */
		private void fitColumns() {
			((GridLayout) getLayout()).numColumns = Math.max(1, getChildren().length);
		}

		/**
		 * Recounting before each size computation and layout lets pages add controls at any time
		 * without adjusting the layout themselves.
		 */
		@Override
		public Point computeSize(int widthHint, int heightHint, boolean changed) {
			fitColumns();
			return super.computeSize(widthHint, heightHint, changed);
		}

		@Override
		public void layout(boolean changed, boolean all) {
			fitColumns();
			super.layout(changed, all);
		}
	}

	private boolean has(HashAlgorithm option) {
		return options.contains(option);
	}

	private void createMenu() {
		// Items appear in this order: New, Edit, Delete, a separator, Refresh, Export. Refresh
		// goes through refreshNow, so it also clears page state.
		menu = new Menu(table);
		menuItem("New", event -> onNew());
		menuItem("Edit", event -> editSelected());
		menuItem("Delete", event -> deleteSelected());
		new MenuItem(menu, SWT.SEPARATOR);
		menuItem("Refresh", event -> refreshNow());
		menuItem("Export", event -> export());
		table.setMenu(menu);
	}

	private void menuItem(String text, Listener listener) {
		final MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		// Wraps the listener in a serializable lambda, like every other listener in the panel.
		item.addListener(SWT.Selection, (Listener & Serializable) listener::handleEvent);
	}

	private void release() {
		// A negative delay cancels the pending tick. autoRefresh is cleared first, so a tick
		// already queued returns at once.
		if (autoRefresh) {
			autoRefresh = false;
			root.getDisplay().timerExec(-1, tick);
		}
		// Disposes only the two fonts created in the constructor. The other font fields reuse
		// boldFont.
		if (!boldFont.isDisposed()) boldFont.dispose();
		if (!alternateFont.isDisposed()) alternateFont.dispose();
	}

	// ---------------------------------------------------------------------------------------
	// Крюки страниц
	// ---------------------------------------------------------------------------------------

	/** Строит элементы страницы (кнопки, поля фильтров); вызывается один раз. */
	protected void init() {
	}

	/** Читает строки таблицы. */
	protected abstract TResult loadResult();

	/** Показывать ли строку (фильтр страницы). */
	protected abstract boolean accepts(TObject row);

	/** Заполняет область подробностей выбранной строки. */
	protected void createDetails(Composite area, TObject row) {
	}

	/** Действие «создать». */
	protected void onNew() {
	}

	/** Действие «изменить» над строкой (двойной щелчок, меню). */
	protected void onSelect(TObject row) {
	}

	/** Действие «удалить» над строкой (клавиша Del, меню). */
	protected void onDelete(TObject row) {
	}

	/** Фоновая загрузка строк (страница запускает ActionRunner); без неё строки читаются сразу. */
	protected void startBackgroundLoad() {
	}

	/** Сбрасывает кэш данных перед принудительным обновлением (кнопка, таймер). */
	protected void clearState() {
	}

	/** Вызывается после показа строк: сводка, кнопки в ячейках. */
	protected void updateSummary() {
	}

	/** Образец строки со всеми полями; null - поля берутся из первой строки. */
	protected TObject createTemplate() {
		return null;
	}

	/** Текст ячейки. */
	protected String formatValue(TObject row, String column) {
		return cellText(row, column);
	}

	/** Цвет текста ячейки; null - по умолчанию. */
	protected Color getForeground(TObject row, String column) {
		return null;
	}

	/** Цвет фона ячейки; null - по умолчанию. */
	protected Color getBackground(TObject row, String column) {
		return null;
	}

	/** Шрифт ячейки; null - по умолчанию. */
	protected Font getFont(TObject row, String column) {
		return null;
	}

	// ---------------------------------------------------------------------------------------
	// Построение и загрузка
	// ---------------------------------------------------------------------------------------

	private void build(boolean load) {
		// built is set before init runs, so accessors called from inside init return here instead
		// of recursing.
		if (built) return;
		built = true;
		// Standard buttons are placed before init, so buttons a page adds in init come after them.
		ensureStandardItems();
		try {
			init();
		} catch (RuntimeException e) {
			AppLogger.LOGGER_MAIN.write(Level.SEVERE, getClass().getSimpleName() + ": " + e);
		}
		layoutBar();
		if (load) {
			// Rows preset in the context are shown directly, and loadResult is never called for
			// them.
			if (spec != null && spec.rows != null) {
				applyRows(spec.rows);
			} else {
				startLoad();
			}
		}
	}

	/** Загрузка крюком фоновой загрузки, а если он её не начал - сразу. */
	private void startLoad() {
		// Clears loadStarted so that only a beginLoad call made by startBackgroundLoad can
		// suppress the synchronous reload.
		loadStarted = false;
		startBackgroundLoad();
		if (!loadStarted) reload(true);
	}

	/** Принудительное обновление (кнопка, меню, таймер): сброс кэша и новая загрузка. */
	public void refreshNow() {
		// build(false) makes sure init ran without starting the initial load, because this method
		// loads next. Nothing happens while a background load is running.
		build(false);
		if (loading) return;
		clearState();
		startLoad();
	}

	/** Начало фоновой загрузки (ActionRunner); false - загрузка уже идёт или панели нет. */
	boolean beginLoad() {
		// loadStarted is set even when false is returned, so startLoad does not add a synchronous
		// load on top of a running one.
		loadStarted = true;
		if (loading || root.isDisposed()) return false;
		loading = true;
		setBusy(true);
		return true;
	}

	/** Конец фоновой загрузки: строки в таблицу или сообщение об ошибке. */
	void endLoad(TResult result, Throwable error) {
		// loading is cleared before the dispose check, so a late result never leaves the flag
		// stuck.
		loading = false;
		if (root.isDisposed()) return;
		setBusy(false);
		if (error != null) {
			// On error the message is shown, or toString when the message is null, and the current
			// rows stay as they were.
			Widgets.showError(error.getMessage() == null ? error.toString() : error.getMessage());
			return;
		}
		applyRows(result);
	}

	Display display() {
		return root.getDisplay();
	}

	/** Перечитывает строки (fetch) или только показывает их заново. */
	public void reload(boolean fetch) {
		build(false);
		if (!fetch) {
			showRows();
			return;
		}
		// The previous flag is restored rather than set to false, so a nested reload does not
		// clear the outer one's guard.
		final boolean nested = reloading;
		reloading = true;
		try {
			applyRows(loadResult());
		} catch (RuntimeException e) {
			AppLogger.LOGGER_MAIN.write(Level.SEVERE, getClass().getSimpleName() + ": " + e);
			Widgets.showError(e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			reloading = nested;
		}
	}

	/** Показывает строки заново (фильтр, порядок) без чтения. */
	public void refresh() {
		build(false);
		showRows();
	}

	/** Ставит строки панели и показывает их. */
	public void setResult(TResult result) {
		build(false);
		applyRows(result);
	}

	private void applyRows(TResult result) {
		// A null result becomes an empty list, and changed is reset because the rows are now
		// freshly loaded.
		rows = result == null ? new TResult() : result;
		changed = false;
		showRows();
		// Reselects the row named by the context after every apply. Because reloading is true
		// during reload, selectRow will not fetch again.
		if (spec != null && !spec.keyColumn.isEmpty() && !spec.selected.isEmpty()) {
			selectRow(spec.keyColumn, spec.selected);
		}
	}

	/**
	 * A row whose filter throws is shown rather than hidden.
	 */
	private boolean safeAccepts(TObject row) {
		try {
			return accepts(row);
		} catch (RuntimeException e) {
			return true;
		}
	}

	/**
	 * Runs in order: remember the selected uuids, filter rows through accepts, sort, rebuild all
	 * items with the cell hooks, then restore checks and selection by uuid. The same row therefore
	 * stays selected after a reload, even at a new position.
	 */
	private void showRows() {
		if (table.isDisposed()) return;
		final Set<String> selectedIds = new LinkedHashSet<>();
		for (TableItem item : table.getSelection()) {
			if (item.getData() instanceof TObject) selectedIds.add(((TObject) item.getData()).getUuid());
		}
		final List<TObject> list = new ArrayList<>();
		for (TObject row : rows) {
			if (safeAccepts(row)) list.add(row);
		}
		// List.sort is stable, so rows with equal cells keep their load order. The multiplier
		// reverses the order for descending sorts.
		if (sortColumn >= 0 && sortColumn < keys.length) {
			final String key = keys[sortColumn];
			list.sort((a, b) -> compareCells(a.get(key), b.get(key)) * (sortUp ? 1 : -1));
		}
		visible = new TResult();
		list.forEach(visible::add);
		// Cell editors are disposed before removeAll, because their items are about to go.
		clearCellControls();
		// Redraw stays off until all items are written, which avoids a repaint per item.
		table.setRedraw(false);
		table.removeAll();
		final List<Integer> selection = new ArrayList<>();
		for (TObject row : list) {
			final TableItem item = new TableItem(table, SWT.NONE);
			item.setData(row);
			for (int i = 0; i < keys.length; i++) {
				final String text = formatValue(row, keys[i]);
				// A null text from formatValue is written as "". Color and font hooks returning
				// null leave the defaults.
				item.setText(i, text == null ? "" : text);
				final Color foreground = getForeground(row, keys[i]);
				if (foreground != null) item.setForeground(i, foreground);
				final Color background = getBackground(row, keys[i]);
				if (background != null) item.setBackground(i, background);
				final Font cellFont = getFont(row, keys[i]);
				if (cellFont != null) item.setFont(i, cellFont);
			}
			item.setChecked(checked.contains(row.getUuid()));
			// The item just created is the last one, so its index is itemCount - 1.
			if (selectedIds.contains(row.getUuid())) selection.add(Integer.valueOf(table.getItemCount() - 1));
		}
		// Columns are auto-sized only the first time rows exist, with a 60 px floor. A column
		// packing to 40 px becomes 60. Later widths set by the user are kept.
		if (!packed && !list.isEmpty()) {
			for (TableColumn column : table.getColumns()) {
				column.pack();
				if (column.getWidth() < 60) column.setWidth(60);
			}
			packed = true;
		}
		// An empty index array clears the selection.
		table.setSelection(selection.stream().mapToInt(Integer::intValue).toArray());
		table.setRedraw(true);
		// updateSummary runs after the items exist, so it can attach cell controls to them. Its
		// failure is only logged.
		try {
			updateSummary();
		} catch (RuntimeException e) {
			AppLogger.LOGGER_MAIN.write(Level.WARNING, getClass().getSimpleName() + ": " + e);
		}
		showDetails();
	}

	/**
	 * Compares numerically when both texts parse as doubles, otherwise case-insensitively. "9"
	 * sorts before "10", while "9" against "abc" falls back to text order.
	 */
	private static int compareCells(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	private void sortBy(int index) {
		// A new column starts ascending, and clicking the same column again flips the direction.
		// Example: click column 2 gives up, click 2 again gives down, click 3 gives up.
		sortUp = sortColumn != index || !sortUp;
		sortColumn = index;
		table.setSortColumn(table.getColumn(index));
		table.setSortDirection(sortUp ? SWT.UP : SWT.DOWN);
		showRows();
	}

	private void onTableEvent(Event event) {
		// A checkbox toggle only updates the checked set and changed. Any other selection rebuilds
		// the detail area.
		if (event.detail == SWT.CHECK && event.item instanceof TableItem) {
			final TableItem item = (TableItem) event.item;
			if (item.getData() instanceof TObject) {
				final String id = ((TObject) item.getData()).getUuid();
				if (item.getChecked()) checked.add(id); else checked.remove(id);
				changed = true;
			}
			return;
		}
		showDetails();
	}

	private void showDetails() {
		// Disposes the old detail widgets and lets createDetails fill the area for the current
		// row. Relayout follows even when nothing is selected.
		if (has(HashAlgorithm.NO_DETAILS) || detailArea.isDisposed()) return;
		for (Control child : detailArea.getChildren()) {
			child.dispose();
		}
		final TObject row = selectedRow();
		if (row != null) {
			try {
				createDetails(detailArea, row);
			} catch (RuntimeException e) {
				AppLogger.LOGGER_MAIN.write(Level.WARNING, getClass().getSimpleName() + ": " + e);
			}
		}
		root.layout(true, true);
	}

	private TObject selectedRow() {
		// -1 means nothing is selected. Items without a TObject are treated as no selection.
		final int index = table.getSelectionIndex();
		if (index < 0) return null;
		final Object data = table.getItem(index).getData();
		return data instanceof TObject ? (TObject) data : null;
	}

	private void editSelected() {
		final TObject row = selectedRow();
		if (row != null) onSelect(row);
	}

	private void deleteSelected() {
		final TObject row = selectedRow();
		if (row != null) onDelete(row);
	}

	// ---------------------------------------------------------------------------------------
	// Панель инструментов
	// ---------------------------------------------------------------------------------------

	/** Ставит стандартные кнопки (меню, обновить, отметить все, выгрузить) - один раз. */
	public void createToolbar() {
		ensureStandardItems();
	}

	private void ensureStandardItems() {
		// Runs once. With NO_TOOLBAR it adds nothing, and layoutBar then hides the empty toolbar.
		if (standardItems) return;
		standardItems = true;
		if (has(HashAlgorithm.NO_TOOLBAR)) return;
		if (menu != null && !has(HashAlgorithm.T_NOMENUICON)) {
			final ToolItem menuItem = new ToolItem(toolBar, SWT.PUSH);
			menuItem.setText("\u2630");
			menuItem.setToolTipText("Actions");
			menuItem.addListener(SWT.Selection, (Listener & Serializable) event -> {
				// Opens the popup just below the button, converting toolbar coordinates to display
				// coordinates.
				final Rectangle bounds = menuItem.getBounds();
				menu.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
				menu.setVisible(true);
			});
		}
		if (!has(HashAlgorithm.T_NOREFRESHICON)) {
			addToolItem("Refresh").addListener(SWT.Selection, (Listener & Serializable) event -> refreshNow());
		}
		// The All toggle goes through checkAll, so it affects only rows currently passing the
		// filter.
		if (!has(HashAlgorithm.T_NOBTNCHECKALL)) {
			final ToolItem all = new ToolItem(toolBar, SWT.CHECK);
			all.setText("All");
			all.setToolTipText("Check all");
			all.addListener(SWT.Selection, (Listener & Serializable) event -> checkAll(all.getSelection()));
		}
		addToolItem("Export").addListener(SWT.Selection, (Listener & Serializable) event -> export());
	}

	/** Кнопка панели инструментов с надписью. */
	public ToolItem addToolItem(String text) {
		// A null label is stored as "", so getButton(null) finds a button added with a null label.
		final String label = text == null ? "" : text;
		final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(label);
		buttons.put(label, item);
		return item;
	}

	/** Кнопка панели инструментов с надписью и значком. */
	public ToolItem addToolItem(String text, Image image) {
		final ToolItem item = addToolItem(text);
		if (image != null) item.setImage(image);
		return item;
	}

	/** Кнопка с этой надписью; если её нет, она добавляется. */
	public ToolItem getButton(String text) {
		// A missing or disposed button is recreated, so callers always get a live item.
		final ToolItem item = buttons.get(text == null ? "" : text);
		return item != null && !item.isDisposed() ? item : addToolItem(text);
	}

	/** Разделитель на панели инструментов. */
	public void addSeparator() {
		new ToolItem(toolBar, SWT.SEPARATOR);
	}

	/** Раскладывает строку инструментов после добавления элементов страницы. */
	public void layoutBar() {
		if (bar.isDisposed()) return;
		// An empty toolbar is excluded and hidden so it leaves no gap. Both levels are relaid out
		// so the new controls get their size.
		final boolean noTools = toolBar.getItemCount() == 0;
		((GridData) toolBar.getLayoutData()).exclude = noTools;
		toolBar.setVisible(!noTools);
		bar.layout(true, true);
		root.layout(true, true);
	}

	/** Выгрузка видимых строк (ExportDialog). */
	public void export() {
		build(false);
		// Without a context, the export gets empty name and subtitle.
		final String name = spec == null ? "" : spec.name;
		final String subtitle = spec == null ? "" : spec.id;
		// автора выгрузки панель не знает (имя входа хранится под ключом страницы входа)
		new ExportDialog(this, getVisibleResult(), name, subtitle, "").open();
	}

	// ---------------------------------------------------------------------------------------
	// Таблица и области
	// ---------------------------------------------------------------------------------------

	/** Таблица панели. */
	public PanelTable getTable() {
		// Calling this starts the deferred build and load early when the queued asyncExec has not
		// yet run.
		build(true);
		return table;
	}

	/** Таблица строится вместе с панелью; для страниц, которые её «создают», - показать её. */
	public void createTable() {
		build(false);
		table.setVisible(true);
	}

	/** Высота таблицы в строках. */
	public void setVisibleRows(int count) {
		final GridData data = (GridData) table.getLayoutData();
		// Height is rows times item height, plus the header when shown. Example: count 5, item
		// height 20 and header 25 give 125. Counts below 1 are treated as 1.
		data.heightHint = Math.max(1, count) * table.getItemHeight() + (table.getHeaderVisible() ? table.getHeaderHeight() : 0);
		root.layout(true, true);
	}

	/** Элемент управления в ячейке строки (кнопка в столбце column). */
	public void addCellControl(int width, Button button, TableItem item, String column) {
		final TableEditor editor = new TableEditor(table);
		editor.minimumWidth = width;
		editor.horizontalAlignment = SWT.CENTER;
		// An unknown column key places the control in column 0.
		editor.setEditor(button, item, Math.max(0, columnIndex(column)));
		cellEditors.add(editor);
	}

	private void clearCellControls() {
		for (TableEditor editor : cellEditors) {
			// The button is disposed along with its editor, since items are rebuilt and the
			// control would otherwise stay on screen.
			if (editor.getEditor() != null && !editor.getEditor().isDisposed()) editor.getEditor().dispose();
			editor.dispose();
		}
		cellEditors.clear();
	}

	/** Номер столбца по ключу; -1, если такого нет. */
	public int columnIndex(String column) {
		// Matching ignores case and the first matching key wins.
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equalsIgnoreCase(column)) return i;
		}
		return -1;
	}

	/** Столбец таблицы по ключу (первый, если такого нет). */
	public TableColumn getColumn(String column) {
		// Unknown keys fall back to column 0. This assumes the panel has at least one column.
		return table.getColumn(Math.max(0, columnIndex(column)));
	}

	/** Область подробностей выбранной строки. */
	public Composite getDetailArea() {
		return detailArea;
	}

	/** Новая сетка из columns колонок в области подробностей. */
	public Composite createColumns(int columns) {
		// Adds a grid with the given column count to the detail area. It is disposed at the next
		// showDetails like any other detail child.
		return Widgets.createComposite(detailArea, columns);
	}

	/** Сетка из двух колонок внутри parent. */
	public Composite createGrid(Composite parent) {
		return Widgets.createComposite(parent, 2);
	}

	/** Показывает заново подробности выбранной строки. */
	public void refreshForm() {
		showDetails();
	}

	// ---------------------------------------------------------------------------------------
	// Строки
	// ---------------------------------------------------------------------------------------

	/** Все прочитанные строки. */
	public TResult getResult() {
		// Delegates to allRows, so code that needs every row can bypass a subclass override of
		// getResult.
		return allRows();
	}

	/** Все прочитанные строки, даже если подкласс сужает getResult (как ResultTable). */
	public TResult allRows() {
		// Returns the panel's own rows object, so changes to it show only after the next refresh.
		build(true);
		return rows;
	}

	/** Строки, прошедшие фильтр, в порядке таблицы. */
	public TResult getVisibleResult() {
		// visible is replaced by each showRows, so a reference held earlier no longer tracks the
		// table.
		build(true);
		return visible;
	}

	/** Выбранная строка; пустая, если ничего не выбрано. */
	public TObject getSelected() {
		build(true);
		final TObject row = selectedRow();
		// Never returns null. With no selection it returns an empty TObject.
		return row == null ? new TObject() : row;
	}

	/** Отмеченные строки, а если их нет - выделенные. */
	public TResult getSelectedRows() {
		// Prefers checked rows and falls back to the table selection only when nothing is checked.
		final TResult result = getCheckedRows();
		return result.isEmpty() ? table.selectedRows() : result;
	}

	/** Отмеченные строки. */
	public TResult getCheckedRows() {
		build(true);
		final TResult result = new TResult();
		// Walks all rows, so rows checked but hidden by the filter are included, in load order.
		for (TObject row : rows) {
			if (checked.contains(row.getUuid())) result.add(row);
		}
		return result;
	}

	/** Отмечена хотя бы одна строка. */
	public boolean isValid() {
		return !getCheckedRows().isEmpty();
	}

	/** Отмечает строку по её идентификатору (TObject.getUuid). */
	public void markChecked(String uuid) {
		// Takes effect in the table only at the next showRows.
		checked.add(uuid);
	}

	/** Отмечает строки, у которых столбец равен одному из значений. */
	public void check(String column, Collection<String> values) {
		build(true);
		for (TObject row : rows) {
			for (String value : values) {
				// Values are trimmed and compared ignoring case, and null values are skipped.
				// Existing checks are never removed.
				if (value != null && row.get(column).equalsIgnoreCase(value.trim())) {
					checked.add(row.getUuid());
				}
			}
		}
		showRows();
	}

	/** Отмечает строки по списку значений одной строкой (через запятую, точку с запятой или пробел). */
	public void setOption(String column, String values) {
		final List<String> list = new ArrayList<>();
		// Splits on runs of commas, semicolons and whitespace. "a, b;c d" gives a, b, c, d. A
		// leading separator yields an empty first piece, which is dropped.
		for (String value : (values == null ? "" : values).split("[,;\\s]+")) {
			if (!value.isEmpty()) list.add(value);
		}
		check(column, list);
	}

	/** Отмечает или снимает отметку со всех видимых строк. */
	public void checkAll(boolean check) {
		// Only visible rows change, so rows hidden by the filter keep their check state.
		for (TObject row : visible) {
			if (check) checked.add(row.getUuid()); else checked.remove(row.getUuid());
		}
		changed = true;
		showRows();
	}

	/** Выбирает строку со значением в столбце (после перечитывания, если её ещё нет). */
	public void selectRow(String column, Object value) {
		build(true);
		final String text = value == null ? "" : String.valueOf(value);
		// When the value is not among the visible rows, the rows are fetched once more, unless a
		// reload is already running. Then the first matching item is selected and scrolled into
		// view. No match leaves the selection unchanged.
		if (visible.searchObj(column, text).isEmpty() && !reloading) {
			reload(true);
		}
		for (int i = 0; i < table.getItemCount(); i++) {
			final Object data = table.getItem(i).getData();
			if (data instanceof TObject && ((TObject) data).get(column).equalsIgnoreCase(text)) {
				table.setSelection(i);
				table.showSelection();
				showDetails();
				return;
			}
		}
	}

	/** Добавляет строки к прочитанным и показывает их. */
	public void addRows(TResult more) {
		build(true);
		// Appends to the current rows without calling loadResult. A null argument only redraws.
		if (more != null) rows.append(more);
		changed = true;
		showRows();
	}

	/** Итог формы или команды: true - данные изменились, строки перечитываются. */
	public void applyResult(boolean changedData) {
		// false does nothing, so the table keeps its current rows.
		if (changedData) reload(true);
	}

	/** Итог команды сервера: сообщение пользователю, при успехе строки перечитываются. */
	public void applyResult(TResult result) {
		// Counter.check decides from the result whether the rows are read again.
		applyResult(Counter.check(result));
	}

	/** Текст ячейки для показа (как в таблице). */
	public String displayValue(TObject row, String column) {
		// Formats exactly as the table does, with null turned into "". matchesAny uses it to match
		// the shown text.
		final String text = formatValue(row, column);
		return text == null ? "" : text;
	}

	/** Текст ячейки по умолчанию: значение, даты в виде для показа. */
	protected String cellText(TObject row, String column) {
		// Every cell text passes through DateFormats.format unless a page overrides formatValue.
		return DateFormats.format(row.get(column));
	}

	/** Поля образца строки (или первой строки), которых нет среди столбцов. */
	public Set<Map.Entry<String, Property>> getExtraEntries() {
		// Takes the template first, then the first loaded row, then an empty TObject. A throwing
		// template counts as null. Only keys not already in fields are returned.
		TObject sample;
		try {
			sample = createTemplate();
		} catch (RuntimeException e) {
			sample = null;
		}
		if (sample == null) sample = rows.isEmpty() ? new TObject() : rows.first();
		final LinkedHashMap<String, Property> extra = new LinkedHashMap<>();
		for (Map.Entry<String, Property> entry : sample) {
			if (!fields.containsKey(entry.getKey())) extra.put(entry.getKey(), entry.getValue());
		}
		return extra.entrySet();
	}

	// ---------------------------------------------------------------------------------------
	// Фильтры
	// ---------------------------------------------------------------------------------------

	/** Текст поля фильтра. */
	public String getFilterText() {
		// Trimmed, and "" when the panel has no filter field or it is disposed.
		return filterText == null || filterText.isDisposed() ? "" : filterText.getText().trim();
	}

	/** Строка подходит к тексту фильтра: он пуст или есть (без учёта регистра) в одном из столбцов. */
	public boolean matchesAny(TObject row, String... columns) {
		// An empty filter accepts every row. Otherwise both the raw value and the displayed text
		// are searched in lower case. Filter "Ab" becomes "ab" and matches the value "Tab".
		final String text = getFilterText();
		if (text.isEmpty()) return true;
		final String needle = text.toLowerCase(Locale.ROOT);
		for (String column : columns) {
			if (column == null) continue;
			if (row.get(column).toLowerCase(Locale.ROOT).contains(needle)) return true;
			if (displayValue(row, column).toLowerCase(Locale.ROOT).contains(needle)) return true;
		}
		return false;
	}

	/** Строка подходит к тексту фильтра в одном из столбцов таблицы. */
	public boolean matchesAnyColumn(TObject row) {
		// Searches every table column by key, in column order.
		return matchesAny(row, keys);
	}

	/** Строка отмечена. */
	public boolean matchesSelection(TObject row) {
		// A row counts as selected here only when its uuid is in the checked set, whether or not
		// it is highlighted.
		return checked.contains(row.getUuid());
	}

	// ---------------------------------------------------------------------------------------
	// Оформление
	// ---------------------------------------------------------------------------------------

	/** «Да» или «Нет». */
	public String yesNo(boolean value) {
		return value ? "Yes" : "No";
	}

	/** Зелёный для true, красный для false. */
	public Color flagColor(boolean value) {
		return value ? Colors.DARKGREEN.getColor() : Colors.RED.getColor();
	}

	/**
	 * Ячейка-процент: при разметке в таблице (RWT.MARKUP_ENABLED) - полоса шириной width точек
	 * с числом, иначе число со знаком процента; "" без значения.
	 */
	public String formatPercent(Double percent, Double width) {
		// The plain text has one decimal: 12.345 gives "12.3 %". HTML is returned only when a
		// width is given and the table has markup enabled.
		if (percent == null) return "";
		final String text = String.format(Locale.ROOT, "%.1f %%", percent.doubleValue());
		if (width == null || !Boolean.TRUE.equals(table.getData(RWT.MARKUP_ENABLED))) return text;
		// The bar is clamped to 0..100 percent. With width 80, 25% fills 20 px and 150% fills all
		// 80. The label still shows the unclamped number.
		final double value = Math.max(0, Math.min(100, percent.doubleValue()));
		final int pixels = (int) Math.round(width.doubleValue());
		final int filled = (int) Math.round(pixels * value / 100);
		// An outer bordered box of the full width holds the filled bar, and the text is centred
		// over both.
		return "<div style=\"position:relative;width:" + pixels + "px;height:14px;border:1px solid #a0a0a0\">"
				+ "<div style=\"width:" + filled + "px;height:14px;background-color:#9cc9a0\"></div>"
				+ "<div style=\"position:absolute;top:0;width:" + pixels + "px;text-align:center\">" + text + "</div></div>";
	}

	/** Дата-время сервера по образцу pattern; прочий текст - как в таблице. */
	public String formatDate(String value, String pattern) {
		try {
			// Any runtime failure, whether a null value, unparsable text or a bad pattern, falls
			// back to the default cell formatting.
			return MyShop.parseDateTime(value.trim()).format(DateTimeFormatter.ofPattern(pattern));
		} catch (RuntimeException e) {
			return DateFormats.format(value);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Состояние
	// ---------------------------------------------------------------------------------------

	/** Отмечает, что данные панели изменены (или сохранены). */
	public void setChanged(boolean value) {
		// Only stores the flag. No code shown here reads changed.
		changed = value;
	}

	/** Показывает, что панель занята (курсор ожидания над таблицей). */
	public void setBusy(boolean busy) {
		if (table.isDisposed()) return;
		// Passing null restores the table's default cursor.
		table.setCursor(busy ? root.getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null);
	}

	/** Периодическое обновление: флажок с надписью label на панели инструментов и таймер period мс. */
	public void enableAutoRefresh(String label, int period) {
		// Periods under one second are raised: 200 becomes 1000. The toggle is created once, so
		// later calls only change the period and restart the timer.
		refreshPeriod = Math.max(1000, period);
		if (autoItem == null) {
			final ToolItem item = new ToolItem(toolBar, SWT.CHECK);
			item.setText(label == null ? "" : label);
			item.addListener(SWT.Selection, (Listener & Serializable) event -> setAutoRefresh(item.getSelection()));
			autoItem = item;
			layoutBar();
		}
		setAutoRefresh(true);
	}

	/** Включает или выключает периодическое обновление. */
	public void setAutoRefresh(boolean enabled) {
		// Stays off until a positive period exists, which only enableAutoRefresh sets. A negative
		// delay cancels the pending tick.
		autoRefresh = enabled && refreshPeriod > 0;
		if (autoItem != null && !autoItem.isDisposed()) autoItem.setSelection(autoRefresh);
		root.getDisplay().timerExec(autoRefresh ? refreshPeriod : -1, tick);
	}

	private void onTimer() {
		// Stops the chain when refresh was switched off or the panel is gone. Otherwise it
		// refreshes only while visible and idle, and always schedules the next tick.
		if (!autoRefresh || root.isDisposed()) return;
		if (root.isVisible() && !loading) refreshNow();
		root.getDisplay().timerExec(refreshPeriod, tick);
	}

	// ---------------------------------------------------------------------------------------
	// Прочие помощники страниц
	// ---------------------------------------------------------------------------------------

	public void buildDefaultContent() { createToolbar(); createTable(); }

	/** Промежуток в строке фильтров. */
	public void addFilterSpacer() { Widgets.addSpacer(filterPart, 10); }

	/**
	 * Returns the panel itself, its root composite, and the shared Areas holder, for pages that
	 * ask for them under these names.
	 */
	public BasePanel getViewer() { return this; }
	public Composite getView() { return root; }
	public Areas statusArea() { return displayHolder; }

	/** Копия видимых строк (её можно перебирать, меняя строки панели). */
	public TResult getAllObjects() { return getVisibleResult().clone(); }

	/**
	 * Same as check: adds checks for matching rows and redraws.
	 */
	public void setValues(String column, Collection<String> values) { check(column, values); }
	/**
	 * Clears all checks but does not redraw, so the boxes update at the next showRows.
	 */
	public void resetState() { checked.clear(); }

	/**
	 * Boxes a primitive width and delegates, so a width is always present here.
	 */
	public String formatPercent(Double percent, double width) { return formatPercent(percent, Double.valueOf(width)); }
	/**
	 * Gives the same label as a default column title built from this key.
	 */
	public String labelFor(String column) { return Property.typeNameOf(column); }
	/**
	 * Same formatting as the default cell text.
	 */
	public String formatText(String value) { return DateFormats.format(value); }

	/**
	 * Alias of setBusy.
	 */
	public void setRunning(boolean busy) { setBusy(busy); }

	// ---------------------------------------------------------------------------------------
	// Флаги потока (как Counter: 0 в обычной работе)
	// ---------------------------------------------------------------------------------------

	/** 0 в обычной работе. */
	public static int stopFlag() {
		// Returns Counter.get() unchanged.
		return Counter.get();
	}

	/** Не 0 в обычной работе. */
	public static int continueFlag() {
		// Maps Counter.get() of 0 to 1 and any other value to 0. With a value of 3 the result is
		// 0.
		return Counter.get() == 0 ? 1 : 0;
	}
}
