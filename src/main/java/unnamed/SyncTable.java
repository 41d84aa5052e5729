/*
 * Base of the file view's tables. It holds the view, filters rows on any column, and leaves
 * details and record editing to the view. It gives basket tables a job button that moves the rows
 * of a started job into the view's pendingItems. Static helpers turn the node's answers into rows,
 * column names and titles.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.HashAlgorithm;

import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * A table of the file view of a client node (SyncTabsView): the rows of one of the node's lists
 * (local, backed-up or archived file systems) or of one of the view's baskets (rows chosen for an
 * archive, restore or retrieve job), filtered by the text of the table's filter field.
 */
abstract class SyncTable extends BasePanel {

	/** A job started on the chosen rows of a basket; true when the node accepted it. */
	interface Job extends Serializable {
		/**
		 * Only a true result makes addJobButton move the rows; false leaves them in the basket.
		 */
		boolean start(TResult rows);
	}

	final SyncTabsView view;

	SyncTable(SyncTabsView view, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags) {
		super(parent, columns, flags);
		this.view = view;
	}

	/** The objects of the node's answer: the rows of all its lists. */
	static TResult objectsOf(TObject answer) {
		final TResult rows = new TResult();
		// Only values that are a TResult are appended, in the order the answer yields its entries:
		// {"a": 2 rows, "b": 3 rows, "c": text} gives 5 rows.
		for (Map.Entry<String, Property> entry : answer) {
			final Object value = answer.getObject(entry.getKey());
			if (value instanceof TResult) {
				rows.append((TResult) value);
			}
		}
		return rows;
	}

	/** The columns of the rows: the keys of the first one. */
	static String[] keysOf(TResult rows) {
		final ArrayList<String> keys = new ArrayList<>();
		// An empty list gives an empty array.
		if (!rows.isEmpty()) {
			for (Map.Entry<String, Property> entry : rows.first()) {
				keys.add(entry.getKey());
			}
		}
		return keys.toArray(new String[0]);
	}

	/** The first value of the row, as a title. */
	static String titleOf(TObject row) {
		// Returns on the first entry; a row with no entries gives "".
		for (Map.Entry<String, Property> entry : row) {
			return row.get(entry.getKey());
		}
		return "";
	}

	/** The history of the rows sent in jobs from the view (created on first use). */
	static TResult sent(SyncTabsView view) {
		// Created once and kept on the view, so every table of the view adds to the same history.
		if (view.pendingItems == null) {
			view.pendingItems = new TResult();
		}
		return view.pendingItems;
	}

	@Override
	protected boolean accepts(TObject row) {
		return matchesAnyColumn(row);
	}

	@Override
	protected void createDetails(Composite area, TObject row) {
		view.createDetailPane(area, row);
	}

	@Override
	protected void onNew() {
		refreshNow();
	}

	/** The rows the user chose: the checked ones, else the selected ones, else all. */
	TResult chosenRows() {
		final TResult rows = getSelectedRows();
		// When no row is selected, every row of the basket is used.
		return rows.isEmpty() ? allRows() : rows;
	}

	/**
	 * A toolbar button that hands the chosen rows of this basket to a job; the rows of a started
	 * job leave the basket for the history of the view.
	 */
	void addJobButton(String text, Job job) {
		// The cast to Listener & Serializable makes the lambda serializable, along with the panel
		// that holds it.
		addToolItem(text).addListener(SWT.Selection, (Listener & Serializable) event -> {
			final TResult rows = chosenRows();
			// An empty choice or a refused job leaves both the basket and the history as they
			// were.
			if (rows.isEmpty() || !job.start(rows)) {
				return;
			}
			final TResult history = sent(view);
			for (TObject row : rows) {
				history.insert(row);
			}
			// Rows are removed by identity (==), not equals, so an equal but distinct row stays;
			// with 3 rows in the basket and 2 sent, 1 remains.
			allRows().removeRows(row -> rows.stream().anyMatch(chosen -> chosen == row));
			reload(true);
		});
	}

	/** Edits the row of this basket (SyncTabsView.openRecord) and shows it again. */
	void editRow(TObject row) {
		view.openRecord(row);
		refresh();
	}

	/** Removes the row from this basket. */
	void removeRow(TObject row) {
		allRows().removeObject(row);
		reload(true);
	}
}
