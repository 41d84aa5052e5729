/*
 * A table of the server's nodes for the schedule form. Its rows come from the host dialog's
 * session, and its filter looks at node, domain and platform names.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import tobject.TObject;
import tobject.TResult;

/**
 * The nodes of the server in the schedule form: the nodes checked here are associated with the
 * schedule. TableTabPanel lists the file spaces the same way.
 */
class SourcesTabPanel extends BasePanel {

	final SettingsDialog host;

	SourcesTabPanel(SettingsDialog host, Composite parent, String[] columns, EnumSet options) {
		this.host = host;
		super(parent, columns, options);
	}

	@Override
	protected void init() {
		createTable();
	}

	/** The rows of the list. */
	TResult read(Session2 session) throws ServiceException {
		// Overriding read changes which rows are loaded while keeping the error handling of
		// loadResult.
		return session.readObjects(true);
	}

	@Override
	protected TResult loadResult() {
		try {
			return read(host.getSession());
		} catch (ServiceException e) {
			shop.Widgets.showError(e.getMessage());
			return new TResult();
		}
	}

	@Override
	protected boolean accepts(TObject row) {
		// A row passes the filter when matchesAny accepts it on NODE_NAME, DOMAIN_NAME or
		// PLATFORM_NAME.
		return matchesAny(row, "NODE_NAME", "DOMAIN_NAME", "PLATFORM_NAME");
	}
}
