/*
 * Lists the rows that sent(view) returns for the file view. A double click opens a DetailsView on
 * the row, and a delete only removes the row from this table through removeRow.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.HashAlgorithm;

import tobject.TObject;
import tobject.TResult;

/**
 * The history tab of the file view: the rows sent in the archive, restore and retrieve jobs of the
 * view, the latest first. A double click shows the objects of a row.
 */
class HistoryTable extends SyncTable {

	HistoryTable(SyncTabsView view, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags) {
		super(view, parent, columns, flags);
	}

	@Override
	protected TResult loadResult() {
		return sent(view);
	}

	@Override
	protected void onSelect(TObject row) {
		new DetailsView(view, row).open();
	}

	@Override
	protected void onDelete(TObject row) {
		removeRow(row);
	}
}
