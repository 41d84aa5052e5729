/*
 * Shows the search results that FileSearchPage holds in searchResult, keeping rows that match on
 * any column. Choosing a row copies its first-column value into the page's path field instead of
 * building a detail area. onSelect passes the row to the page's openDetails, and onNew only
 * refreshes.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.HashAlgorithm;

import tobject.TObject;
import tobject.TResult;

/**
 * The local file systems of the path search (FileSearchPage), filtered by the text of the filter
 * field: choosing one puts its path into the search's path field, a double click shows the objects
 * that the node holds for it.
 */
class FileTable extends BasePanel {

	private final FileSearchPage owner;
	private final String[] columns;

	FileTable(FileSearchPage owner, Composite parent, String[] columns, EnumSet<HashAlgorithm> flags) {
		super(parent, columns, flags);
		this.owner = owner;
		this.columns = columns;
	}

	@Override
	protected TResult loadResult() {
		return owner.searchResult;
	}

	@Override
	protected boolean accepts(TObject row) {
		return matchesAnyColumn(row);
	}

	@Override
	protected void createDetails(Composite area, TObject row) {
		// Guarded so that a page without a path field, or a table without columns, leaves the
		// field untouched.
		if (owner.pathField != null && columns.length > 0) {
			owner.pathField.setValue(row.get(columns[0]));
		}
	}

	@Override
	protected void onNew() {
		refreshNow();
	}

	@Override
	protected void onSelect(TObject row) {
		owner.openDetails(row);
	}
}
