/*
 * Shows the retrieve basket held on the view as a BasketTable, whose button opens a PageDialog for
 * the chosen rows.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.HashAlgorithm;

import tobject.TResult;

/**
 * The archive tab of the file view: the basket of archived objects to retrieve. The button
 * retrieves the chosen rows (PageDialog); a double click edits a row, Del takes it out of the basket.
 */
class RecentTable extends BasketTable {

	RecentTable(SyncTabsView view, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags) {
		super(view, parent, columns, flags, "Retrieve", rows -> new PageDialog(view, rows).open());
	}

	@Override
	protected TResult loadResult() {
		// The basket is created on the first load and stored on the view, so every later load
		// returns that same result object rather than a new empty one.
		if (view.recentResults == null) {
			view.recentResults = new TResult();
		}
		return view.recentResults;
	}
}
