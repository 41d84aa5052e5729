/*
 * Lists, for one row of the file view, the backup objects that the node holds for it. loadResult
 * sends a clone of the row to the view's REST client and turns the answer into rows through
 * objectsOf. A double click passes the chosen row to the view's addArchiveItem.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.HashAlgorithm;

import tobject.TObject;
import tobject.TResult;

/**
 * The details of a row of the file view (SyncTabsView.createDetailPane): the backup objects that
 * the node holds for it. A double click stages an object for a restore (the staging tab).
 */
class DetailPane extends SyncTable {

	private final TObject item;

	DetailPane(SyncTabsView view, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags, TObject item) {
		super(view, parent, columns, flags);
		this.item = item;
	}

	@Override
	protected TResult loadResult() {
		return objectsOf(view.restClient.getBackupObject(item.clone()));
	}

	@Override
	protected void createDetails(Composite area, TObject row) {
		// the pane is itself the details of a row
	}

	@Override
	protected void onSelect(TObject row) {
		view.addArchiveItem(row);
	}
}
