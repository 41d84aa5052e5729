/*
 * Builds the client node dialog. createContent hands the columns to TabbedPage, which calls the
 * three tab methods for the selected node. Each tab method builds a fresh composite in the given
 * folder and returns it as the tab's control.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;

import shop.BaseDialog;
import shop.BaseDialog2;
import shop.HashAlgorithm;
import shop.Widgets;
import tobject.TObject;

/**
 * The client nodes of a backup server (TabbedPage: register, change and remove), with three tabs
 * for the selected node: its record, the schedules it is associated with, and its file spaces
 * (ToolItemPanel).
 */
public class AppContext extends BaseDialog {

	private static final String[] COLUMNS = { "NODE_NAME", "LOCKED", "DOMAIN_NAME", "PLATFORM_NAME", "LASTACC_TIME" };
	private static final String[] FILESPACE_COLUMNS = { "FILESPACE_NAME", "FILESPACE_ID", "FILESPACE_TYPE", "CAPACITY",
			"PCT_UTIL", "BACKUP_START", "BACKUP_END" };

	public AppContext(Session2 session) {
		super(session);
	}

	@Override
	public void createContent(Composite parent) {
		store.show(DriveType.NODESSHORT);
		new TabbedPage(this, parent, COLUMNS);
	}

	/** The node's record as the server has it now. */
	Control createMainTab(TabFolder folder, TObject node) {
		final Composite page = Widgets.createComposite(folder, 2);
		final TObject record = service.getRecord(node.get("NODE_NAME"));
		// When the server returns no record for the name, the row from the list is shown instead,
		// so the tab is never blank.
		final TObject shown = record.isEmpty() ? node : record;
		ListTab.showValues(page, shown);
		return page;
	}

	/** The schedules the node is associated with. */
	Control createExtraTab(TabFolder folder, TObject node) throws ServiceException {
		final Composite page = Widgets.createFillComposite(folder, 1);
		BaseDialog2.addTable(page, service.getMembers(node.get("NODE_NAME")));
		return page;
	}

	/** The file spaces of the node. */
	Control createOptionsTab(TabFolder folder, TObject node) throws ServiceException {
		final Composite page = Widgets.createFillComposite(folder, 1);
		new ToolItemPanel(this, page, FILESPACE_COLUMNS, EnumSet.of(HashAlgorithm.NO_DETAILS), node);
		return page;
	}
}
