/*
 * A section host whose section is a BasicTableSection over the host's result, built with T_NOMENU
 * and T_NOREFRESHICON.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.HashAlgorithm;

import tobject.TObject;

/**
 * The summary of a file system of the file view at its top level (SyncTabsView.adjustCount): the
 * objects that the node holds for it, each with a button that stages it for a restore.
 */
class SummaryView extends PlainSectionHost {

	private static final long serialVersionUID = 1L;

	SummaryView(SyncTabsView view, TObject item) {
		super(view, item);
	}

	@Override
	BasePanel createSection(Composite parent) {
		// The columns are the keys of the first row of result, so an empty result gives a table
		// with no columns.
		return new BasicTableSection(this, parent, SyncTable.keysOf(result), EnumSet.of(HashAlgorithm.T_NOMENU, HashAlgorithm.T_NOREFRESHICON));
	}
}
