/*
 * A filtered table of activity rows. The first read returns the result the context already holds,
 * and every later read asks the context's service again. init fills a combo with the distinct
 * values of the first column plus an empty choice, and a selection there refreshes the table.
 * accepts then keeps only the rows whose first column matches that choice.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField2;
import shop.QueryBuilder;
import tobject.TObject;
import tobject.TResult;

/**
 * The activity records of the last 24 hours that the activity view read (ReportTabs.result), with
 * a filter on the value of the first column; a refresh reads them anew.
 */
class DetailTab2 extends RowsPanel {

	final ReportTabs context;
	private boolean loaded;

	DetailTab2(ReportTabs context, Composite parent, String[] columns) {
		this.context = context;
		super(parent, columns, null);
	}

	@Override
	protected void init() {
		final ArrayList<String> values = new ArrayList<>(context.result.distinctValues(columns[0]));
		context.filterTwo = new ComboField2(filterComposite, new QueryBuilder(values).append("").withLabel(labelFor(columns[0])));
		context.filterTwo.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
	}

	@Override
	TResult readRows() {
		// Only the first load reuses context.result; every later load, such as a refresh, reads
		// from the service.
		if (!loaded) {
			loaded = true;
			return context.result;
		}
		return context.service.getResult(false);
	}

	@Override
	protected boolean accepts(TObject row) {
		// A missing or empty combo filters nothing. Otherwise the match ignores case, so a row
		// with abc passes the choice ABC, and the row must still pass the base filter.
		if (context.filterTwo != null && !context.filterTwo.isEmpty()
				&& !row.get(columns[0]).equalsIgnoreCase(context.filterTwo.getText())) {
			return false;
		}
		return super.accepts(row);
	}
}
