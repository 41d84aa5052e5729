/*
 * Serves two kinds of checkable list on BasePanel, chosen by whether group is set. For ValueGroup,
 * rows come from the owner's result field and the result is the checked rows. For TransferPanel,
 * rows are the list passed in and the result is whatever BasePanel reports.
 */
package shop;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

/**
 * Простой список строк TResult с отметками: список значений ValueGroup (его строки - поле result
 * владельца, результат - отмеченные строки) и половины TransferPanel (строки переносятся между
 * двумя списками).
 */
public class ResultTable extends BasePanel {

	private final ValueGroup group;
	private final TResult rows;

	/** Список значений ValueGroup высотой limit строк. */
	public ResultTable(ValueGroup owner, Composite parent, String[] columns, EnumSet<HashAlgorithm> options, int limit,
			String... header) {
		this.group = owner;
		this.rows = null;
		// The fields are assigned before super(...), so they already hold their values if the
		// BasePanel constructor reaches loadResult or getResult.
		super(parent, columns, options);
		setVisibleRows(limit);
	}

	/** Половина TransferPanel со своими строками. */
	public ResultTable(TransferPanel owner, Composite parent, String[] columns, EnumSet<HashAlgorithm> options,
			TResult result) {
		this.group = null;
		this.rows = result == null ? new TResult() : result;
		super(parent, columns, options);
		setVisibleRows(owner.getLimit());
	}

	/** Для списка значений результат - отмеченные строки, иначе - все строки. */
	@Override
	public TResult getResult() {
		return group != null ? getCheckedRows() : super.getResult();
	}

	@Override
	protected TResult loadResult() {
		return group != null ? group.result : rows;
	}

	@Override
	protected boolean accepts(TObject row) {
		return matchesAnyColumn(row);
	}
}
