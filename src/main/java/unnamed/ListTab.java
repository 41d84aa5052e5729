/*
 * Search panel inside ResultTabsPanel. The Search tool item and onNew both open PathPickerPage,
 * seeded with the first row the panel shows. They then ask the panel's owner for the backups under
 * the chosen path and keep them in found, which loadResult hands to the base list. After a search
 * or a removal the list reloads and the panel refreshes its count. Selecting a row forwards it to
 * panel.update.
 */
package unnamed;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.LabelField;
import shop.PageContext;
import shop.Widgets;

import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * The search tab of the file view of a node (ResultTabsPanel): the button asks for a path, whether
 * to search below it and since when (PathPickerPage), and lists the node's backed-up objects found;
 * their number is shown on the tab.
 */
class ListTab extends BasePanel {

	private final ResultTabsPanel panel;
	private TResult found = new TResult();

	ListTab(ResultTabsPanel panel, Composite parent, PageContext context) {
		super(parent, context);
		this.panel = panel;
	}

	/** One caption and value per value of the row. */
	static void showValues(Composite area, TObject row) {
		// Each entry's key is used both for the caption, through Property.typeNameOf, and to read
		// the row's value.
		for (Map.Entry<String, Property> entry : row) {
			new LabelField(area, Property.typeNameOf(entry.getKey()), row.get(entry.getKey()));
		}
	}

	@Override
	protected void init() {
		addToolItem("Search").addListener(SWT.Selection, (Listener & Serializable) event -> search());
	}

	/** Asks for the path and the options, then searches the node's objects. */
	private void search() {
		// Uses the panel's current result and falls back to its snapshot when there is none.
		final TResult shown = panel.currentResult == null ? panel.snapshot : panel.currentResult;
		final DialogContext context = new DialogContext(panel);
		// When nothing is shown, the picker starts from an empty row.
		final PathPickerPage picker = new PathPickerPage(context, shown.isEmpty() ? new TObject() : shown.first());
		if (!picker.open()) {
			return;
		}
		// An empty picked path means the context's base name.
		String path = picker.selectedPath.isEmpty() ? context.baseName : picker.selectedPath;
		if (context.localization.enabled) {
			// the server keeps the paths of such nodes in upper case
			path = path.toUpperCase(Locale.ROOT);
		}
		try {
			// If the search fails, the error is shown and the previous found rows stay, with no
			// reload.
			found = panel.owner.findBackups(panel.key, path, picker.recursive, picker.timestamp);
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
			return;
		}
		reload(true);
		panel.refreshCount();
	}

	@Override
	protected TResult loadResult() {
		return found;
	}

	@Override
	protected boolean accepts(TObject row) {
		// Every found row is listed; no row is filtered out.
		return true;
	}

	@Override
	protected void createDetails(Composite area, TObject row) {
		showValues(createColumns(2), row);
	}

	@Override
	protected void onNew() {
		search();
	}

	@Override
	protected void onSelect(TObject row) {
		panel.update(row);
	}

	@Override
	protected void onDelete(TObject row) {
		// Only the local result changes; no call is made to the server here.
		found.removeObject(row);
		reload(false);
		panel.refreshCount();
	}
}
