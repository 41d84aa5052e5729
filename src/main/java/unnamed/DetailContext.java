/*
 * The proxy view: the validation list fills the upper half, and two relation tabs fill the lower
 * half. One tab shows the agents first, the other the targets first. The session's proxy node
 * table is reset before any page is built.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BaseDialog;
import shop.BasePanel;
import shop.HashAlgorithm;
import shop.Widgets;
import tobject.TResult;

/**
 * The view of the proxy node relations: the validation list (ValidationPage) over the server's
 * settings and, below it, the proxy relations of the node selected there (DetailTab), once with
 * the agents first and once with the targets first.
 */
public class DetailContext extends BaseDialog {

	/** The settings the validation list reads (the page fills it). */
	TResult settings = new TResult();

	/** The node selected in the validation list; the detail tabs show its relations. */
	String currentValue = "";

	/** The detail tabs, refreshed when a node is validated or selected. */
	BasePanel statusPanel;
	BasePanel generalPanel;
	BasePanel nodePanel;
	BasePanel extraPanel;

	private static final String TARGET = "TARGET_NAME";
	private static final String AGENT = "AGENT_NAME";
	private static final String[] LIST_COLUMNS = { "OPTION_NAME", "OPTION_VALUE" };

	public DetailContext(Session2 session) {
		super(session);
	}

	@Override
	public void createContent(Composite parent) {
		session.reset(DriveType.PROXYNODE);
		final SashForm sash = new SashForm(parent, SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));
		final Composite top = Widgets.createFillComposite(sash, 1);
		new ValidationPage(this, top, LIST_COLUMNS);

		final TabFolder folder = Widgets.createTabFolder(sash);
		nodePanel = addTab(folder, "Agents", new String[] { AGENT, TARGET });
		// Two fields name the same Agents tab, so a refresh through either reaches it; extraPanel
		// below does the same for the Targets tab.
		generalPanel = nodePanel;
		statusPanel = addTab(folder, "Targets", new String[] { TARGET, AGENT });
		extraPanel = statusPanel;
		// Equal weights split the view evenly between the list and the tabs.
		sash.setWeights(new int[] { 1, 1 });
	}

	private BasePanel addTab(TabFolder folder, String title, String[] columns) {
		final TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(title);
		final Composite area = Widgets.createFillComposite(folder, 1);
		item.setControl(area);
		// The tabs have no toolbar; each area is the control of its tab item, so switching tabs
		// shows it.
		return new DetailTab(this, area, columns, EnumSet.of(HashAlgorithm.NO_TOOLBAR));
	}
}
