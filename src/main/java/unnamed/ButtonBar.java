/*
 * A one-row table, with no toolbar, detail area or menu, that shows the given columns of the
 * selected row.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.HashAlgorithm;
import tobject.TObject;
import tobject.TResult;

/**
 * Small table in the detail area of a page (PageController): the given columns of the selected row.
 */
class ButtonBar extends BasePanel {

	final BasePanel owner;

	final TObject row;

	ButtonBar(BasePanel owner, Composite parent, String[] columns, TObject row) {
		this.owner = owner;
		this.row = row;
		super(parent, columns, EnumSet.of(HashAlgorithm.NO_TOOLBAR, HashAlgorithm.NO_DETAILS, HashAlgorithm.T_NOMENU));
	}

	@Override
	protected TResult loadResult() {
		final TResult rows = new TResult();
		// A null row gives an empty table instead of a failure.
		if (row != null) rows.add(row);
		return rows;
	}

	@Override
	protected boolean accepts(TObject item) {
		// Every row is accepted, so no filter hides the single row.
		return true;
	}
}
