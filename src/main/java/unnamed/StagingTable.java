/*
 * The restore basket keeps its rows in the view's stagingItems. Its Restore button hands the
 * chosen rows to a RestoreWizardPage, and the job counts as started when open() returns true.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.HashAlgorithm;

import tobject.TResult;

/**
 * The staging tab of the file view: the basket of backup objects to restore. The button restores
 * the chosen rows (RestoreWizardPage); a double click edits a row, Del takes it out of the basket.
 */
class StagingTable extends BasketTable {

	StagingTable(SyncTabsView view, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags) {
		super(view, parent, columns, flags, "Restore", rows -> new RestoreWizardPage(view, rows).open());
	}

	@Override
	protected TResult loadResult() {
		// The list is created on first load and is then always the same object, so rows added from
		// other tabs and rows removed here all act on the one list the view keeps.
		if (view.stagingItems == null) {
			view.stagingItems = new TResult();
		}
		return view.stagingItems;
	}
}
