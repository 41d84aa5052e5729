/*
 * A rows panel filled by the owning ReportTabs' service through queryRecentRows(24); a
 * ServiceException is passed on to RowsPanel.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import tobject.TResult;

/**
 * The amounts of the server's activities of the last 24 hours, per activity and entity (a tab of
 * the activity view, ReportTabs).
 */
class SummaryPanel2 extends RowsPanel {

	final ReportTabs context;

	SummaryPanel2(ReportTabs context, Composite parent, String[] columns) {
		this.context = context;
		super(parent, columns, null);
	}

	@Override
	TResult readRows() throws ServiceException {
		return context.service.queryRecentRows(24);
	}
}
