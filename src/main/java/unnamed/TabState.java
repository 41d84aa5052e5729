/*
 * createContent first reads the server's status record. load then joins the VM occupancy rows with
 * their dedup statistics, and the distinct node names are gathered for the filter combo. Only
 * after these steps is the page built, so it finds result, query and summary filled. The widget
 * fields are left for the pages to set and use.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;

import shop.BaseDialog;
import shop.CheckBoxField;
import shop.ComboField2;
import shop.DateFormats;
import shop.LabelField2;
import shop.PageContext;
import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * The view of the virtual machine backups: the occupancy of the VM file spaces joined with their
 * deduplication statistics (PageTab), and the dialog of the recent activity (TabContext2).
 */
public class TabState extends BaseDialog {

	/** The session of the server (the pages read it under these names). */
	final Session2 statVms;

	/** The rows of the list: one per VM file space, read by load(). */
	TResult result = new TResult();
	/** The nodes of the rows, the choices of the filter combo. */
	final ArrayList<String> query = new ArrayList<>();
	/** The server's status record, shown in the summary of the list. */
	TObject summary;
	/** The choices of days for the recent activity dialog. */
	final ArrayList<String> dayOptions = new ArrayList<>(DateFormats.format);

	CheckBoxField checkBox;
	CheckBoxField filterCheckBox;
	ComboField2 comboField;
	LabelField2 labelOne;
	LabelField2 labelTwo;
	TabItem detailTab;

	private static final String NODE = "NODE_NAME";
	private static final String FILESPACE = "FILESPACE_NAME";
	private static final String[] COLUMNS = { NODE, FILESPACE, "NUM_FILES", "LOGICAL_MB", "STGPOOL_NAME", "TOTAL_SAVED_MB",
			"DEDUP_PERCENT", "COMP_PERCENT" };

	public TabState(Session2 session) {
		super(session);
		this.statVms = session;
	}

	@Override
	public void createContent(Composite parent) {
		try {
			// A failed read leaves summary null instead of stopping the view.
			summary = statVms.getSettings(true);
		} catch (ServiceException e) {
			summary = null;
		}
		load();
		// Runs after load, so the combo choices come from the rows just read; each call adds to
		// query without clearing it.
		query.addAll(result.distinctValues(NODE));
		new PageTab(this, parent, PageContext.create("vmfilespaces", COLUMNS));
	}

	/**
	 * Reads the occupancy of the VM file spaces and adds to each the values of its deduplication
	 * statistics (the same node and file space).
	 */
	void load() {
		try {
			// Each show is followed by its own loadAll, which reads the table just chosen; the
			// occupancy rows are cloned before the second show.
			statVms.show(DriveType.OCCSUMVM);
			final TResult rows = statVms.loadAll().clone();
			statVms.show(DriveType.DEDUPSTATVM);
			final TResult stats = statVms.loadAll();
			for (TObject row : rows) {
				final TObject stat = stats.searchObj(NODE, row.get(NODE), FILESPACE, row.get(FILESPACE));
				// Only keys the row lacks are copied, so where both tables share a name the
				// occupancy value stays; NODE_NAME and FILESPACE_NAME, present in both, are never
				// overwritten.
				for (java.util.Map.Entry<String, Property> entry : stat) {
					if (!row.hasKey(entry.getKey())) {
						row.put(entry.getKey(), stat.get(entry.getKey()));
					}
				}
			}
			// result is replaced only when both reads succeed; on failure the error is shown and
			// result becomes empty.
			result = rows;
		} catch (ServiceException e) {
			shop.Widgets.showError(e.getMessage());
			result = new TResult();
		}
	}
}
