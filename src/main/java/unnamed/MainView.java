/*
 * Navigation view whose content is an ItemEditPanel built with the fixed library columns. The
 * session is also kept in model for the panel.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BaseDialog;

/**
 * The view of the server's libraries in the navigation tree: the list page (ItemEditPanel) over
 * the libraries the session reads.
 */
public class MainView extends BaseDialog {

	/** The session of the server (the page reads it under this name). */
	final Session2 model;

	/** Columns of the list: the server's library table. */
	private static final String[] COLUMNS = { "LIBRARY_NAME", "LIBRARY_TYPE", "SHARED", "PRIMARY_LIB_MANAGER",
			"AUTOLABEL", "SERIAL", "LAST_UPDATE_BY", "LAST_UPDATE" };

	public MainView(Session2 model) {
		super(model);
		this.model = model;
	}

	@Override
	public void createContent(Composite parent) {
		// The panel builds itself into parent, and no reference to it is kept.
		new ItemEditPanel(this, parent, COLUMNS);
	}
}
