/*
 * Builds a 1000 by 700 dialog whose list page shows the stored servers and is kept in listPanel so
 * it can be read again. When a row's details open, fillDetails puts that server's command log in
 * the detail area.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BaseDialog2;
import shop.BasePanel;
import shop.HashAlgorithm;
import shop.Widgets;
import tobject.TObject;

/**
 * The backup servers of the local store: their list (ObjectPanel, with new, edit and delete) and,
 * under it, the command log of the chosen server (ToolbarPanel, with a connection test).
 */
public class PanelHandler extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	/** The list of the servers, read again after a connection test. */
	BasePanel listPanel;

	public PanelHandler() {
		super("Backup servers", 1000, 700);
	}

	/** Builds the list into the parent. */
	public Composite createContent(Composite parent) {
		Composite content = Widgets.createComposite(parent, 1);
		listPanel = new ObjectPanel(this, content, new String[] { Session2.NAME, Session2.ADDRESS, Session2.PORT,
				Session2.ADMIN, Session2.ACCESS_LEVEL, "ENABLED" });
		return content;
	}

	/** The command log of the server into the detail area of the list. */
	void fillDetails(Composite parent, TObject server) {
		// The server row passed last tells the panel whose log to show; the column names are those
		// of the log rows.
		new ToolbarPanel(this, parent, new String[] { "TIME", "COMMAND", "USER", "RESULT", "END" },
				EnumSet.of(HashAlgorithm.NO_DETAILS), server);
	}
}
