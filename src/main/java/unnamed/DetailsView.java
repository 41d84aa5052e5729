/*
 * A dialog that reads the backup objects of one row when its area is built and hands them to a
 * DetailsPage. load stores the rows in result and can be called again to replace them. The page's
 * columns come from keysOf of that result.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.HashAlgorithm;

import tobject.TObject;
import tobject.TResult;

/**
 * The details of a row of the file view below its top level (SyncTabsView.adjustCount, the history
 * tab) or of a local file system in the path search (FileSearchPage): the objects that the node
 * holds for it, read again on each refresh, with the details of the chosen one (DetailsPage).
 */
class DetailsView extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	private final SyncTabsView view;
	private final TObject item;
	/** The objects read by the last load. */
	TResult result = new TResult();

	DetailsView(SyncTabsView view, TObject item) {
		super(SyncTable.titleOf(item), 900, 600);
		this.view = view;
		this.item = item;
	}

	DetailsView(FileSearchPage page, TObject item) {
		// A search page reaches the REST client through the SyncTabsView it belongs to, its owner.
		this(page.owner, item);
	}

	/** Reads the objects of the row from the node. */
	void load() {
		result = SyncTable.objectsOf(view.restClient.getBackupObject(item.clone()));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		// load must run before the page is made, because the page's columns are the keys of the
		// rows just read.
		load();
		new DetailsPage(this, area, SyncTable.keysOf(result), EnumSet.of(HashAlgorithm.T_NOMENU));
		return area;
	}
}
