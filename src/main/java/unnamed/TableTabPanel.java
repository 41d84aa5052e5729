package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import tobject.TObject;
import tobject.TResult;

/**
 * The file spaces of the nodes in the schedule form: the file spaces checked here are the
 * objects the schedule's action works on.
 */
class TableTabPanel extends BasePanel {

	private static final String SELECT = "select NODE_NAME, FILESPACE_NAME, FILESPACE_TYPE, CAPACITY, PCT_UTIL,"
			+ " BACKUP_START, BACKUP_END from FILESPACES";

	final SettingsDialog host;

	TableTabPanel(SettingsDialog host, Composite parent, String[] columns, EnumSet options) {
		this.host = host;
		super(parent, columns, options);
	}

	@Override
	protected void init() {
		createTable();
	}

	@Override
	protected TResult loadResult() {
		try {
			return host.getSession().runQuery(SELECT);
		} catch (ServiceException e) {
			shop.Widgets.showError(e.getMessage());
			return new TResult();
		}
	}

	@Override
	protected boolean accepts(TObject row) {
		return matchesAny(row, "NODE_NAME", "FILESPACE_NAME", "FILESPACE_TYPE");
	}

	@Override
	protected void createDetails(Composite area, TObject row) {
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onSelect(TObject row) {
	}

	@Override
	protected void onDelete(TObject row) {
	}
}
