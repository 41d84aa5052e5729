package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.HashAlgorithm;

import tobject.TObject;
import tobject.TResult;

/**
 * The local tab of the file view: the basket of local file systems to archive. The button archives
 * the chosen rows (ArchiveBackupPage); a double click edits a row, Del takes it out of the basket.
 */
class BackupTable extends SyncTable {

	BackupTable(SyncTabsView view, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags) {
		super(view, parent, columns, flags);
	}

	@Override
	protected void init() {
		addJobButton("Archive", rows -> new ArchiveBackupPage(view, rows).open());
	}

	@Override
	protected TResult loadResult() {
		if (view.backupResults == null) {
			view.backupResults = new TResult();
		}
		return view.backupResults;
	}

	@Override
	protected void onSelect(TObject row) {
		editRow(row);
	}

	@Override
	protected void onDelete(TObject row) {
		removeRow(row);
	}
}
