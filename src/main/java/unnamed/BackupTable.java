/*
 * A basket table whose Archive button opens ArchiveBackupPage on the chosen rows. Its rows live in
 * the view's backupResults.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.HashAlgorithm;

import tobject.TResult;

/**
 * The local tab of the file view: the basket of local file systems to archive. The button archives
 * the chosen rows (ArchiveBackupPage); a double click edits a row, Del takes it out of the basket.
 */
class BackupTable extends BasketTable {

	BackupTable(SyncTabsView view, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags) {
		super(view, parent, columns, flags, "Archive", rows -> new ArchiveBackupPage(view, rows).open());
	}

	@Override
	protected TResult loadResult() {
		// Created on the first load, so every later load returns the same result object held by
		// the view.
		if (view.backupResults == null) {
			view.backupResults = new TResult();
		}
		return view.backupResults;
	}
}
