/*
 * A rows panel whose rows come from the session of the owning PreferencesPage through
 * queryStockRows. The panel keeps the page so readRows can reach it; a ServiceException is passed
 * on to RowsPanel.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import tobject.TResult;

/**
 * The file systems of the server's database, under the database sizes of the same tab of the
 * shared resources view (PreferencesPage).
 */
class ShortcutPanel extends RowsPanel {

	final PreferencesPage context;

	ShortcutPanel(PreferencesPage context, Composite parent, String[] columns) {
		this.context = context;
		super(parent, columns, null);
	}

	@Override
	TResult readRows() throws ServiceException {
		return context.session.queryStockRows();
	}
}
