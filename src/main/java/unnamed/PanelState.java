/*
 * Holds, for each list page of the all-servers tab, the rows read so far and the distinct values
 * of one filter column. addTab builds four views, each of which creates its own state in its
 * constructor, and addPage hands that state to a page builder. Loads append rows through add,
 * which also feeds the filter combos. apply clears both and starts a new background load, and does
 * nothing until page is set. Several fields are aliases of one object, so writing through any of
 * the names changes all of them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.function.BiFunction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.dialog.SessionState;
import shop.BasePanel;
import shop.ComboField;
import shop.ComboField2;
import shop.HashAlgorithm;
import shop.LabelField2;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The state of a list page whose rows are read from all the user's backup servers by a
 * background load (MemoryPanel, ResultFilterPanel, ResultPage2, FilterEditor3): the page's fields,
 * the rows read and the values of the filter column that were found, and the view that says what
 * is read. The pages read the rows, the values and the view under their own names.
 */
public class PanelState {

	/** Reads the rows of one server; days is the period that the page chose (0 when it has none). */
	@FunctionalInterface
	public interface Reader {
		/**
		 * days is passed through unchanged; the Activity reader is the one that turns it into
		 * hours.
		 */
		TResult read(Session2 session, int days) throws ServiceException;
	}

	/**
	 * What the pages of a state read and show: the reader of the rows, the column whose values
	 * become the choices of the page's filter, the choices of the pages' other fields, and the
	 * details of a row.
	 */
	public static class View {
		/**
		 * The choices of the field that narrows the rows to those with the chosen value: the query
		 * field (MemoryPanel), the second filter (ResultFilterPanel), the date field (ResultPage2).
		 */
		final ArrayList<String> queryConfig;
		final ArrayList<String> items;
		final ArrayList<String> dateOptions;
		/** What the loader reads: this view. */
		final View loadConfig = this;
		final View source = this;

		final Reader reader;
		final String filterColumn;
		/** The state whose rows the loads fill. */
		final PanelState state;

		public View(Reader reader, String filterColumn, ArrayList<String> choices) {
			this.reader = reader;
			// A null column becomes empty, which makes add skip the value collection for this
			// view.
			this.filterColumn = filterColumn == null ? "" : filterColumn;
			// A null list of choices becomes a fresh empty list; otherwise the caller's list is
			// kept, not copied, so all views made from one list share it.
			this.queryConfig = choices == null ? new ArrayList<>() : choices;
			this.items = this.queryConfig;
			this.dateOptions = this.queryConfig;
			// Created last, so the state receives a fully set-up view; every view owns exactly one
			// state.
			this.state = new PanelState(this);
		}

		/** Every value of the row with its caption. */
		void showDetails(Composite parent, TObject row) {
			ListTab.showValues(Widgets.createComposite(parent, 2), row);
		}

		void fill(Composite parent, TObject row) {
			showDetails(parent, row);
		}
	}

	/** The fields of the pages (made by the pages). */
	ComboField categoryField;
	ComboField2 queryField;
	ComboField2 primaryField;
	ComboField2 secondaryField;
	ComboField2 filterCombo;
	ComboField2 dateCombo;
	ComboField2 filter;
	ComboField2 secondary;
	LabelField2 countLabel;
	LabelField2 sumLabel;
	LabelField2 sizeLabel;

	/** The rows read from the servers. */
	final TResult results = new TResult();
	final TResult result = results;
	/** The values of the filter column in the rows read. */
	final ArrayList<String> bundle = new ArrayList<>();
	final ArrayList<String> items = bundle;
	final ArrayList<String> source = bundle;

	/** The page whose load button runs {@link #apply()} (FilterEditor3). */
	BasePanel page;

	/** The view of the state. */
	final View context;
	final View runner;
	final View owner;

	PanelState(View view) {
		this.context = view;
		this.runner = view;
		this.owner = view;
	}

	/**
	 * Adds the rows read and the values of their filter column that are new; the page's filter
	 * gets the values found so far.
	 */
	void add(TResult rows) {
		// All rows are kept even when no filter column is set; only the value collection is
		// skipped then.
		results.append(rows);
		if (owner.filterColumn.isEmpty()) {
			return;
		}
		for (String value : rows.distinctValues(owner.filterColumn)) {
			// Empty values and values already present are skipped. Rows with BACKUP, BACKUP and an
			// empty value add BACKUP once, in first-seen order.
			if (!value.isEmpty() && !bundle.contains(value)) {
				bundle.add(value);
			}
		}
		// Any of the three combos may be unset or already disposed when a load finishes; each live
		// one gets the whole list found so far.
		for (ComboField2 combo : new ComboField2[] { primaryField, filterCombo, filter }) {
			if (combo != null && !combo.getControl().isDisposed()) {
				combo.setList(bundle);
			}
		}
	}

	/** Reads the rows again from all the user's servers; the page shows them when they arrive. */
	void apply() {
		final ResultLoader loader = new ResultLoader(context.source);
		// Only a state whose page was set, the storage pools tab, can reload. When the loader is
		// not confirmed nothing is cleared, so the old rows stay.
		if (page == null || !loader.open()) {
			return;
		}
		// Cleared only after the loader was confirmed and before the task starts, so the first add
		// after it works on an empty state.
		results.reset();
		bundle.clear();
		new LoadTask(page, "PanelState", "", loader).start();
	}

	/**
	 * The rows of all the user's servers in one tab of the main view: the activity of the last days,
	 * the file spaces, the nodes and the storage pools, each page with a state of its own. The second
	 * choice of each page is a server.
	 */
	public static void addTab(Composite parent) {
		final ArrayList<String> servers = SessionState.getInstance().getResults().values(Session2.NAME);
		final TabFolder folder = new TabFolder(parent, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The activity reader asks for 24 hours per day, with at least one day: 0 or 1 days give
		// 24 hours, 3 days give 72.
		addPage(folder, "Activity", new View((session, days) -> session.getRecent(24 * Math.max(1, days)), "ACTIVITY",
				servers), (state, area) -> new MemoryPanel(state, area, new String[] { "SERVER_NAME", "START_TIME",
						"END_TIME", "ACTIVITY", "ENTITY", "AFFECTED", "FAILED", "BYTES", "SUCCESSFUL" }, NONE));
		addPage(folder, "File spaces", new View((session, days) -> session.rows(false), "NODE_NAME", servers),
				(state, area) -> new ResultFilterPanel(state, area, new String[] { "SERVER_NAME", "NODE_NAME",
						"FILESPACE_NAME", "FILESPACE_TYPE", "CAPACITY", "PCT_UTIL", "BACKUP_END" }, NONE));
		addPage(folder, "Nodes", new View((session, days) -> session.getBaseResult(false), "DOMAIN_NAME", servers),
				(state, area) -> new ResultPage2(state, area, new String[] { "SERVER_NAME", "NODE_NAME", "DOMAIN_NAME",
						"PLATFORM_NAME", "LASTACC_TIME", "LOCKED" }, NONE));
		// This builder also stores the panel in state.page, which apply needs before it will
		// reload.
		addPage(folder, "Storage pools", new View((session, days) -> session.queryItemRows(), "DEVCLASS", servers),
				(state, area) -> state.page = new FilterEditor3(state, area, new String[] { "SERVER_NAME", "STGPOOL_NAME",
						"POOLTYPE", "DEVCLASS", "EST_CAPACITY_MB", "PCT_UTILIZED", "NEXTSTGPOOL" }, NONE));
	}

	private static final EnumSet<HashAlgorithm> NONE = EnumSet.noneOf(HashAlgorithm.class);

	// a tab of the folder with the page that the builder makes over the view's state
	private static void addPage(TabFolder folder, String title, View view,
			BiFunction<PanelState, Composite, BasePanel> builder) {
		final TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(title);
		final Composite area = Widgets.createFillComposite(folder, 1);
		// The page is built over the view's own state into the area, and only then is the area set
		// as the tab's control.
		builder.apply(view.state, area);
		item.setControl(area);
	}
}
