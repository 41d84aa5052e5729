/*
 * The first read returns the rows the view already holds; every later read, as on a refresh, asks
 * the session again.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import tobject.TResult;

/**
 * The nodes of the server (a tab of the shared resources view, PreferencesPage): the view read
 * them when it opened; a refresh reads them anew.
 */
class ToolsPanel extends RowsPanel {

	final PreferencesPage context;
	private boolean loaded;

	ToolsPanel(PreferencesPage context, Composite parent, String[] columns) {
		this.context = context;
		super(parent, columns, null);
	}

	@Override
	TResult readRows() throws ServiceException {
		// The flag is per panel, so only this panel's first read uses the view's rows.
		if (!loaded) {
			loaded = true;
			return context.baseResult;
		}
		return context.session.getBaseResult(false);
	}
}
