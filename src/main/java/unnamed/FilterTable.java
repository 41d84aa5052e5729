/*
 * A ColumnTable whose rows come from the owner's historyRows; until the form has loaded them, the
 * table gets an empty TResult instead of null.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.HashAlgorithm;
import tobject.TResult;

/**
 * Check list of the second rows that an administrator form loaded (AbstractItemForm.historyRows); like the
 * detail list (ColumnTable) the form pre-checks rows with setOption and writes the checked rows
 * into its record.
 */
class FilterTable extends ColumnTable {

	FilterTable(AbstractItemForm owner, Composite parent, String[] columns, EnumSet<HashAlgorithm> options) {
		super(owner, parent, columns, options);
	}

	@Override
	protected TResult loadResult() {
		return owner.historyRows == null ? new TResult() : owner.historyRows;
	}
}
