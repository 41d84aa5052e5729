/*
 * Reads the server's client schedules when constructed and shows them as one table in the dialog
 * area. On a server error the message is shown and the table is empty.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.Widgets;
import tobject.TResult;

/**
 * The client schedules of the server, whose events the events view lists.
 */
class ProjectLoader extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	private final TResult schedules;

	ProjectLoader(Session2 session) {
		super(session.getName() + ": client schedules", 1024, 600);
		TResult rows;
		try {
			// Read before the dialog opens; the table shows these rows and nothing reads them
			// again.
			rows = session.loadDetailRows();
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
			rows = new TResult();
		}
		this.schedules = rows;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		addTable(area, schedules);
		return area;
	}
}
