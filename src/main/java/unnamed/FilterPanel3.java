/*
 * Lists the session's item rows with a combo filter on the first column. init creates the combo in
 * the filter area and refreshes on every selection. updateSummary fills the combo's choices once,
 * from the distinct first-column values of the first non-empty result. accepts rejects a row whose
 * first column differs, ignoring case, from the combo text, and passes every other row to the base
 * filter.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField2;
import shop.HashAlgorithm;
import shop.QueryBuilder;
import tobject.TObject;
import tobject.TResult;

/**
 * The storage pools of the server (a tab of the shared resources view, PreferencesPage), with a
 * filter on the value of the first column; its choices are the values of the rows first read.
 */
class FilterPanel3 extends RowsPanel {

	final PreferencesPage context;
	/**
	 * Set once the combo's list has been filled; later reloads keep the original choices, so
	 * values that first appear later are never offered.
	 */
	private boolean choicesSet;

	FilterPanel3(PreferencesPage context, Composite parent, String[] columns, EnumSet<HashAlgorithm> options) {
		this.context = context;
		super(parent, columns, options);
	}

	@Override
	protected void init() {
		context.filterFour = new ComboField2(filterComposite, new QueryBuilder(new ArrayList<String>()).append("").withLabel(labelFor(columns[0])));
		context.filterFour.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
	}

	@Override
	TResult readRows() throws ServiceException {
		return context.session.queryItemRows();
	}

	@Override
	protected void updateSummary() {
		if (!choicesSet && !getResult().isEmpty()) {
			choicesSet = true;
			context.filterFour.setList(new ArrayList<>(getResult().distinctValues(columns[0])));
		}
	}

	@Override
	protected boolean accepts(TObject row) {
		if (context.filterFour != null && !context.filterFour.isEmpty()
				&& !row.get(columns[0]).equalsIgnoreCase(context.filterFour.getText())) {
			return false;
		}
		return super.accepts(row);
	}
}
