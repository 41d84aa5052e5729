/*
 * Fetches the listing of one path, reusing the panel's cached listing when there is one, and makes
 * a clone of it the panel's current result.
 */
package unnamed;

import shop.Widgets;

import tobject.TResult;

/**
 * Lists a directory of the node shown by the file view (ResultTabsPanel) at once, into the view's
 * current result. The listings are kept by path until the view is refreshed, the path shown last
 * being the last key.
 */
class ResultLoader2 {

	private final ResultTabsPanel panel;
	private final String path;
	private final String separator;

	ResultLoader2(ResultTabsPanel panel, StringBuilder path, String separator) {
		this.panel = panel;
		this.path = path.toString();
		this.separator = separator;
	}

	void execute() {
		panel.separator = separator;
		// Taken out and put back below, rather than just read, so the path is inserted again; a
		// failed listing is cached as an empty result and is not tried again while it stays in the
		// cache.
		TResult rows = panel.pagesByKey.remove(path);
		if (rows == null) {
			try {
				rows = panel.owner.listDirectory(panel.key, path);
			} catch (ServiceException e) {
				Widgets.showError(e.getMessage());
				rows = new TResult();
			}
		}
		panel.pagesByKey.put(path, rows);
		// The panel's current result is a clone, not the cached object itself.
		panel.currentResult = rows.clone();
	}
}
