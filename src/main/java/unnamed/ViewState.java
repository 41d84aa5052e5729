/*
 * Builds a tab folder with a volumes tab and a servers tab. The volumes tab reads the pool table
 * and the distinct volume states and access modes once, when built. It then replaces its list each
 * time another pool is chosen, and openVolume works on the row selected in the current list. The
 * server list is a DetailView that reads the shared fields of this object.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.dialog.SessionState;
import shop.BasePanel;
import shop.ComboField2;
import shop.PageContext;
import shop.QueryBuilder;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The volumes view of the navigation tree: the volumes of a storage pool chosen above the list
 * (ResultTableView), the dialog of the selected volume (ItemDialog), and the servers of the user
 * with their synchronisation (DetailView).
 */
public class ViewState {

	/** The state of the user's browser session. */
	final SessionState session;
	/** The session of the server of the tree. */
	final Session2 service;
	/** The tab chosen in the details of the server list, kept while rows are selected. */
	int selectedTab;

	/** The volumes of the pool shown, read by the list. */
	TResult result = new TResult();
	ComboField2 stateFilter;
	ComboField2 typeFilter;
	/** The states and the access modes of the server's volumes, the choices of the list's filters. */
	final ArrayList<String> stateOptions = new ArrayList<>();
	final ArrayList<String> typeOptions = new ArrayList<>();

	private Composite volumeArea;
	private BasePanel volumes;
	private TResult pools = new TResult();

	private static final String POOL = "STGPOOL_NAME";
	private static final String[] VOLUME_COLUMNS = { "VOLUME_NAME", POOL, "DEVCLASS_NAME", "EST_CAPACITY_MB",
			"PCT_UTILIZED", "STATUS", "ACCESS", "READ_ERRORS", "WRITE_ERRORS", "LAST_WRITE_DATE" };
	private static final String[] SERVER_COLUMNS = { Session2.NAME, Session2.ADDRESS, Session2.PORT, Session2.ADMIN,
			"ENABLED" };

	public ViewState(MenuTreePanel tree) {
		this.session = SessionState.getInstance();
		this.service = tree.model;
	}

	public void createContent(Composite parent) {
		final TabFolder folder = Widgets.createTabFolder(parent);
		final TabItem volumeTab = new TabItem(folder, SWT.NONE);
		volumeTab.setText("Volumes");
		volumeTab.setControl(createVolumes(folder));
		final TabItem serverTab = new TabItem(folder, SWT.NONE);
		serverTab.setText("Servers");
		final Composite servers = Widgets.createFillComposite(folder, 1);
		serverTab.setControl(servers);
		new DetailView(this, servers, PageContext.create("servers", SERVER_COLUMNS));
	}

	private Composite createVolumes(Composite parent) {
		final Composite content = Widgets.createFillComposite(parent, 1);
		service.show(DriveType.VOLUMES);
		final ArrayList<String> poolNames = new ArrayList<>();
		try {
			pools = service.getValueTable();
			poolNames.addAll(pools.values(POOL));
			final TResult all = service.queryActiveRows(true);
			// These indexes must follow VOLUME_COLUMNS, where 5 is STATUS and 6 is ACCESS. Rows
			// with STATUS values A, A and B give the two options A and B.
			stateOptions.addAll(all.distinctValues(VOLUME_COLUMNS[5]));
			typeOptions.addAll(all.distinctValues(VOLUME_COLUMNS[6]));
		} catch (ServiceException e) {
			// On failure the lists stay empty: the pool list has no items and no volumes list is
			// built.
			Widgets.showError(e.getMessage());
		}
		final Composite bar = Widgets.createComposite(content, 2);
		final ComboField2 poolCombo = new ComboField2(bar, new QueryBuilder(poolNames).withLabel("Storage pool").readOnly());
		final Button volumeButton = Widgets.createButton(bar, "Volume...");
		volumeButton.addListener(SWT.Selection, (Listener & Serializable) event -> openVolume());
		volumeArea = Widgets.createFillComposite(content, 1);
		volumeArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		poolCombo.addListener(SWT.Selection, (Listener & Serializable) event -> showPool(poolCombo.getText()));
		// The first pool is chosen at once, so a list shows before the user picks anything.
		if (!poolNames.isEmpty()) {
			poolCombo.selectItem(0);
			showPool(poolNames.get(0));
		}
		return content;
	}

	/** Shows the volumes of the storage pool in a new list. */
	private void showPool(String name) {
		// The area is cleared before the new list is built, and layout(true, true) lays out the
		// new children.
		Widgets.clear(volumeArea);
		// The list receives the rows of the pool table whose POOL equals the chosen name, taken
		// from the table read when the tab was built.
		volumes = new ResultTableView(this, volumeArea, VOLUME_COLUMNS, pools.searchObj(POOL, name));
		volumeArea.layout(true, true);
	}

	/** Opens the dialog of the volume selected in the list. */
	private void openVolume() {
		// volumes stays null until a pool has been shown, as when no pools were read.
		final TObject volume = volumes == null ? null : volumes.getSelected();
		if (volume == null || volume.isEmpty()) {
			Widgets.showInfo("Select a volume in the list.");
			return;
		}
		new ItemDialog(this, volume).open();
	}
}
