/*
 * Reads all file spaces with one fixed query and keeps the rows that matchesAny accepts on node,
 * file space name or type.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

/**
 * The file spaces of the nodes in the schedule form: the file spaces checked here are the
 * objects the schedule's action works on.
 */
class TableTabPanel extends SourcesTabPanel {

	private static final String SELECT = "select NODE_NAME, FILESPACE_NAME, FILESPACE_TYPE, CAPACITY, PCT_UTIL,"
			+ " BACKUP_START, BACKUP_END from FILESPACES";

	TableTabPanel(SettingsDialog host, Composite parent, String[] columns, EnumSet options) {
		super(host, parent, columns, options);
	}

	@Override
	TResult read(Session2 session) throws ServiceException {
		// The same query runs on every read, and the rows are not limited to one node here.
		return session.runQuery(SELECT);
	}

	@Override
	protected boolean accepts(TObject row) {
		return matchesAny(row, "NODE_NAME", "FILESPACE_NAME", "FILESPACE_TYPE");
	}
}
