/*
 * Lists the view's archive items, or an empty result before they exist. A double click hands the
 * row to the view's restoreObject, and the Open button passes the selected row to adjustCount.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.HashAlgorithm;

import tobject.TObject;
import tobject.TResult;

/**
 * The remote tab of the file view: the node's archived file systems. A double click puts a file
 * system into the retrieve basket (the archive tab); the button shows the chosen one, its summary
 * at the top level of the view and its objects below it.
 */
class RemoteTable extends SyncTable {

	RemoteTable(SyncTabsView view, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags) {
		super(view, parent, columns, flags);
	}

	@Override
	protected void init() {
		addToolItem("Open").addListener(SWT.Selection, (Listener & Serializable) event -> {
			final TObject row = getSelected();
			// An empty row is skipped, so the button does nothing when no usable row is chosen.
			if (!row.isEmpty()) {
				view.adjustCount(row);
			}
		});
	}

	@Override
	protected TResult loadResult() {
		// When the view holds items, that result itself is returned, not a new one.
		return view.archiveItems == null ? new TResult() : view.archiveItems;
	}

	@Override
	protected void onSelect(TObject row) {
		view.restoreObject(row);
	}
}
