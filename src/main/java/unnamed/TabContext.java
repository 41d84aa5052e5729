/*
 * The list page sets record to the chosen volume and then builds the two detail tabs from it. The
 * first tab shows the volume's own values; the second looks the volume up by name in the session
 * and shows what comes back. Both tabs draw the values in a four-column grid through
 * ListTab.showValues.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BaseDialog;
import shop.Widgets;
import tobject.TObject;

/**
 * The view of the volumes in the server's libraries: the list page (ItemTabsPage) and the two
 * detail tabs of the selected volume, the volume in its library and the volume in its storage pool.
 */
public class TabContext extends BaseDialog {

	/** The session of the server (the page reads it under this name). */
	final Session2 db;

	/** The volume selected in the list, set by the page before it asks for the detail tabs. */
	TObject record = new TObject();
	TabItem firstTab;
	TabItem secondTab;

	/** Columns of the list: the server's table of library volumes. */
	private static final String[] COLUMNS = { "VOLUME_NAME", "LIBRARY_NAME", "STATUS", "OWNER", "LAST_USE", "HOME_ELEMENT",
			"CLEANINGS_LEFT", "MEDIATYPE" };

	public TabContext(Session2 db) {
		super(db);
		this.db = db;
	}

	/** The page deletes the storage pool volume of a library volume (the second detail tab). */
	@Override
	public void createContent(Composite parent) {
		// Runs before the page is made, so the session is already on VOLUMES when the page first
		// reads it.
		db.show(DriveType.VOLUMES);
		new ItemTabsPage(this, parent, COLUMNS);
	}

	/** The first detail tab: every value of the selected volume as the library has it. */
	Control createFirstPage(TabFolder folder) {
		return valuesOf(folder, record);
	}

	/** The second detail tab: the volume as a storage pool volume (empty when it is in no pool). */
	Control createSecondPage(TabFolder folder) {
		// The label is set only once the page has made the tab.
		if (secondTab != null) {
			secondTab.setText("Storage pool");
		}
		TObject volume;
		try {
			// The lookup key is COLUMNS[0], VOLUME_NAME, so reordering COLUMNS changes what is
			// looked up; a failed lookup shows an empty grid instead of an error.
			volume = db.findCounter(record.get(COLUMNS[0]));
		} catch (ServiceException e) {
			volume = new TObject();
		}
		return valuesOf(folder, volume);
	}

	private static Control valuesOf(Composite parent, TObject row) {
		final Composite grid = Widgets.createComposite(parent, 4);
		ListTab.showValues(grid, row);
		return grid;
	}
}
