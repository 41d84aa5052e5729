/*
 * Shows the rows that the page's session returns from rows(false), in the columns the page passes
 * in.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import tobject.TResult;

/**
 * The file spaces of the nodes of the server (a tab of the shared resources view, PreferencesPage).
 */
class ExportPanel extends RowsPanel {

	final PreferencesPage context;

	ExportPanel(PreferencesPage context, Composite parent, String[] columns) {
		// Assigned before the base constructor runs, so any override it calls already finds the
		// page.
		this.context = context;
		super(parent, columns, null);
	}

	@Override
	TResult readRows() throws ServiceException {
		return context.session.rows(false);
	}
}
