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

	private final String[] columns;

	ColumnTable(AbstractItemForm owner, Composite parent, String[] columns, EnumSet<HashAlgorithm> options) {
		// Set before the base constructor, like the pages do.
		this.owner = owner;
		this.columns = columns;
		super(parent, columns, options);
	}

	@Override
	protected TResult loadResult() {
		return owner.detailRows == null ? new TResult() : owner.detailRows;
	}

	@Override
	protected boolean accepts(TObject row) {
		return matchesAny(row, columns);
	}

	// The rows are only checked or unchecked: no details and no row actions.

	@Override
	protected void createDetails(Composite area, TObject row) {
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onSelect(TObject row) {
	}

	@Override
	protected void onDelete(TObject row) {
	}
}
