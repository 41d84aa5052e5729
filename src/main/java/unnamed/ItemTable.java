/*
 * Check list whose rows come from the owning form's pendingRows instead of its own query; all
 * other behaviour is ColumnTable's.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.HashAlgorithm;
import tobject.TResult;

/**
 * Check list of the first rows that an administrator form loaded (AbstractItemForm.pendingRows); like the
 * detail list (ColumnTable) the form pre-checks rows with setOption and writes the checked rows
 * into its record.
 */
class ItemTable extends ColumnTable {

	ItemTable(AbstractItemForm owner, Composite parent, String[] columns, EnumSet<HashAlgorithm> options) {
		super(owner, parent, columns, options);
	}

	@Override
	protected TResult loadResult() {
		// A null pendingRows gives an empty result, so the table shows no rows instead of failing.
		return owner.pendingRows == null ? new TResult() : owner.pendingRows;
	}
}
