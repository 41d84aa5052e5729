/*
 * Feeds the checksum tab from the view's localItems and hands a double-clicked row to the view's
 * archive basket.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.HashAlgorithm;

import tobject.TObject;
import tobject.TResult;

/**
 * The checksum tab of the file view: the node's local file systems, read again by the view's
 * timer. A double click puts a file system into the archive basket (the local tab).
 */
class ChecksumTable extends SyncTable {

	ChecksumTable(SyncTabsView view, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags) {
		super(view, parent, columns, flags);
	}

	@Override
	protected TResult loadResult() {
		// A null localItems, before the view's first read, yields an empty table rather than a
		// null result.
		return view.localItems == null ? new TResult() : view.localItems;
	}

	@Override
	protected void onSelect(TObject row) {
		view.addBackupItem(row);
	}
}
