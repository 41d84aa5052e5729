/*
 * Shows the file spaces of one node. The node name is taken from the row's NODE_NAME column once,
 * at construction, and every readRows asks the page model's statVms for the rows of that node.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

/**
 * The file spaces of the node of a row of the virtual machine list (the details of PageTab).
 */
class DetailPanel extends RowsPanel {

	final PageTab page;
	private final String node;

	DetailPanel(PageTab page, Composite parent, String[] columns, TObject row) {
		this.page = page;
		this.node = row.get("NODE_NAME");
		super(parent, columns, null);
	}

	@Override
	TResult readRows() throws ServiceException {
		return page.model.statVms.listPagesFor(node);
	}
}
