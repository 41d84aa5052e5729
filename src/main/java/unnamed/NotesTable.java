/*
 * Lists the node's file systems from the rows the view loaded last, passes a selected row to the
 * view to open, and adds a tool button that hands every chosen row to the view's restore staging.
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
 * The notes tab of the file view: the node's backed-up file systems. A double click shows the
 * objects of a file system, to open them further; the button stages the backup objects of the
 * chosen file systems for a restore (the staging tab).
 */
class NotesTable extends SyncTable {

	NotesTable(SyncTabsView view, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags) {
		super(view, parent, columns, flags);
	}

	@Override
	protected void init() {
		addToolItem("Stage for restore").addListener(SWT.Selection,
				(Listener & Serializable) event -> chosenRows().forEach(view::addArchiveItem));
	}

	@Override
	protected TResult loadResult() {
		// A view that has loaded nothing gives an empty result instead of null, so the table
		// always has rows to show, even if none.
		return view.backupItems == null ? new TResult() : view.backupItems;
	}

	@Override
	protected void onSelect(TObject row) {
		view.openItem(row);
	}
}
