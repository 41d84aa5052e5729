/*
 * Lists the server's recent activity in a panel whose filter area gets a Days combo. Changing the
 * combo reloads the list, and each load asks the service for the chosen number of days, counted in
 * hours.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField;
import shop.DateFormats;
import tobject.TResult;

/**
 * The activity records of the server of the last days, the number of days chosen above the list
 * (a tab of the activity view, ReportTabs).
 */
class OptionsPanel extends RowsPanel {

	final ReportTabs context;

	OptionsPanel(ReportTabs context, Composite parent, String[] columns) {
		this.context = context;
		super(parent, columns, null);
	}

	@Override
	protected void init() {
		// The combo is stored on the shared context, where readRows reads it.
		context.dataSource = new ComboField(filterComposite, "Days", DateFormats.format, DateFormats.format.get(0)).setWidth(60);
		context.dataSource.addListener(SWT.Selection, (Listener & Serializable) event -> reload(true));
	}

	@Override
	TResult readRows() throws ServiceException {
		// One day is used before init has run or for values below 1; 3 days asks for 72 hours.
		final int days = context.dataSource == null ? 1 : Math.max(1, context.dataSource.getIntValue());
		return context.service.getRecent(days * 24);
	}
}
