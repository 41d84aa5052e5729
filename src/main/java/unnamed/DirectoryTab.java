/*
 * A table fed by its ResultTabsPanel. loadResult shows the panel's current result, or the snapshot
 * until a current result exists. onSelect lets the panel act on the chosen row and then reloads.
 * clearState empties the panel's page cache, and onNew refreshes at once.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.HashAlgorithm;

import tobject.TObject;
import tobject.TResult;

/**
 * The directory tab of the file view of a node (ResultTabsPanel): first the rows the view was
 * opened with, then the backed-up objects of the directory opened last. A double click opens a
 * directory (or goes up); the refresh forgets the directories read, so that each is read from the
 * server again when it is opened.
 */
class DirectoryTab extends BasePanel {

	private final ResultTabsPanel panel;

	DirectoryTab(ResultTabsPanel panel, Composite parent, String[] columns, EnumSet<HashAlgorithm> options) {
		super(parent, columns, options);
		this.panel = panel;
	}

	@Override
	protected TResult loadResult() {
		// currentResult stays null until a directory has been opened, so the first load shows the
		// snapshot.
		return panel.currentResult == null ? panel.snapshot : panel.currentResult;
	}

	@Override
	protected void clearState() {
		panel.pagesByKey.clear();
	}

	@Override
	protected boolean accepts(TObject row) {
		return matchesAnyColumn(row);
	}

	@Override
	protected void createDetails(Composite area, TObject row) {
		ListTab.showValues(createColumns(2), row);
	}

	@Override
	protected void onNew() {
		refreshNow();
	}

	@Override
	protected void onSelect(TObject row) {
		panel.update(row);
		// Reloading right after update shows whatever result the panel holds now.
		reload(true);
	}
}
