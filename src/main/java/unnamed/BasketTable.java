/*
 * Base of the basket tabs. It stores the button label and the job and adds that button in init.
 * Selecting a row edits it, and deleting a row removes it from the basket.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.HashAlgorithm;

import tobject.TObject;

/**
 * A basket tab of the file view (BackupTable, RecentTable, StagingTable): the button hands the
 * chosen rows to the basket's job; a double click edits a row, Del takes it out of the basket.
 */
abstract class BasketTable extends SyncTable {

	private final String action;
	private final Job job;

	BasketTable(SyncTabsView view, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags, String action, Job job) {
		super(view, parent, columns, flags);
		this.action = action;
		this.job = job;
	}

	@Override
	protected void init() {
		addJobButton(action, job);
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
