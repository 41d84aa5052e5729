/*
 * Loads the domains into the service and lets DetailPanel2 list them. For a domain whose details
 * open, createControls reads its nodes by domain name and adds them as a table.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BaseDialog;
import shop.BaseDialog2;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The policy domains of a backup server (DetailPanel2: define, change and delete), with the nodes
 * of the selected domain in its details.
 */
public class PanelContext2 extends BaseDialog {

	private static final String[] COLUMNS = { "DOMAIN_NAME", "DESCRIPTION", "NUM_NODES", "DEFMGMTCLASS",
			"BACKRETENTION", "ARCHRETENTION", "SET_LAST_ACTIVATED", "CHG_TIME", "CHG_ADMIN" };

	public PanelContext2(Session2 session) {
		super(session);
	}

	@Override
	public void createContent(Composite parent) {
		service.show(DriveType.DOMAINS);
		new DetailPanel2(this, parent, COLUMNS);
	}

	/** The nodes of the domain into the details of the list. */
	void createControls(Composite parent, TObject domain) {
		TResult nodes;
		// On a server error the message is shown and an empty table is added, so the details area
		// is still built.
		try {
			nodes = service.getResult(domain.get("DOMAIN_NAME"));
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
			nodes = new TResult();
		}
		BaseDialog2.addTable(parent, nodes);
	}
}
