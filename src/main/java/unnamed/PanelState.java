package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.ComboField2;
import shop.LabelField2;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The state of a list page whose rows are read from all the user's backup servers by a
 * background load (MemoryPanel, ResultFilterPanel, ResultPage2): the page's fields, the rows read
 * and the values of the filter column that were found, and the view that says what is read.
 * The pages read the rows, the values and the view under their own names.
 */
public class PanelState {

	/** Reads the rows of one server; days is the period that the page chose (0 when it has none). */
	@FunctionalInterface
	public interface Reader {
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
			this.filterColumn = filterColumn == null ? "" : filterColumn;
			this.queryConfig = choices == null ? new ArrayList<>() : choices;
			this.items = this.queryConfig;
			this.dateOptions = this.queryConfig;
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
	LabelField2 countLabel;
	LabelField2 sumLabel;
	LabelField2 sizeLabel;

	/** The rows read from the servers. */
	final TResult results = new TResult();
	final TResult result = results;
	/** The values of the filter column in the rows read. */
	final ArrayList<String> bundle = new ArrayList<>();
	final ArrayList<String> items = bundle;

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
		results.append(rows);
		if (owner.filterColumn.isEmpty()) {
			return;
		}
		for (String value : rows.distinctValues(owner.filterColumn)) {
			if (!value.isEmpty() && !bundle.contains(value)) {
				bundle.add(value);
			}
		}
		for (ComboField2 filter : new ComboField2[] { primaryField, filterCombo }) {
			if (filter != null && !filter.getControl().isDisposed()) {
				filter.setList(bundle);
			}
		}
	}
}
