/*
 * Lists the rows that the status page's settings return from queryStockRows, and shows every one
 * of them, because accepts never filters.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.HashAlgorithm;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * The list under the database block of a server's status page (SummaryTab): the file systems of
 * the server's database, read through the page's session.
 */
class DetailTable2 extends BasePanel {

	final SummaryTab owner;

	DetailTable2(SummaryTab owner, Composite parent, String[] columns, EnumSet<HashAlgorithm> options) {
		super(parent, columns, options);
		this.owner = owner;
	}

	@Override
	protected TResult loadResult() {
		try {
			return owner.settings.queryStockRows();
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
		}
		// When the read fails, the message is shown and null is returned in place of a result.
		return null;
	}

	@Override
	protected boolean accepts(TObject row) {
		return true;
	}
}
