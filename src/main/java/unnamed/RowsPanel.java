/*
 * Base for read-only panels whose rows come from readRows, loaded on a background ActionRunner.
 * The filter text is matched against all of the panel's columns, and the detail area lists every
 * value of the chosen row in four columns.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.ActionRunner;
import shop.BasePanel;
import shop.HashAlgorithm;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * A read-only list of rows of the server, read in the background: the filter text looks in the
 * columns of the list and the details show every value of the selected row. The subclasses say
 * which rows.
 */
abstract class RowsPanel extends BasePanel {

	/** The columns of the list, which the filter text looks in. */
	final String[] columns;

	RowsPanel(Composite parent, String[] columns, EnumSet<HashAlgorithm> options) {
		// Set before the superclass constructor runs, so the columns are there should that
		// constructor already load or filter.
		this.columns = columns;
		super(parent, columns, options);
	}

	/** The rows of the list. */
	abstract TResult readRows() throws ServiceException;

	@Override
	protected TResult loadResult() {
		try {
			return readRows();
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
			// A failed read shows the error to the user and returns null in place of rows.
			return null;
		}
	}

	@Override
	protected void startBackgroundLoad() {
		new ActionRunner(this).start();
	}

	@Override
	protected boolean accepts(TObject row) {
		return matchesAnyColumn(row);
	}

	@Override
	protected void createDetails(Composite area, TObject row) {
		ListTab.showValues(createColumns(4), row);
	}
}
