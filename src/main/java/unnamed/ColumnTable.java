/*
 * A check list over the form's detail rows: the rows come from owner.detailRows, and the text
 * filter accepts a row when any of its columns matches.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.HashAlgorithm;
import tobject.TObject;
import tobject.TResult;

/**
 * Check list of the detail rows that an administrator form loaded (AbstractItemForm.detailRows).
 * The form pre-checks rows with setOption and writes the checked rows into its record.
 */
class ColumnTable extends BasePanel {

	final AbstractItemForm owner;

	ColumnTable(AbstractItemForm owner, Composite parent, String[] columns, EnumSet<HashAlgorithm> options) {
		// Set before the base constructor, like the pages do.
		this.owner = owner;
		super(parent, columns, options);
	}

	@Override
	protected TResult loadResult() {
		// Before the form has loaded detail rows, the list is empty instead of failing on null.
		return owner.detailRows == null ? new TResult() : owner.detailRows;
	}

	@Override
	protected boolean accepts(TObject row) {
		return matchesAnyColumn(row);
	}
}
