/*
 * Hands the second tab's search to PageLoadTask.search with the owner's session and the given
 * parameters; each start overwrites the owner's second result.
 */
package unnamed;

import tobject.TObject;

/**
 * The search of the second tab of the events view (DataExportDialog): the schedule events of the
 * period of the chosen name, as PageLoadTask searches them; they become the view's second result.
 */
class DataLoadTask {

	private final DataExportDialog owner;
	private final TObject params;

	DataLoadTask(DataExportDialog owner, TObject params) {
		this.owner = owner;
		this.params = params;
	}

	/** Searches now; the list of the tab shows the result when it is refreshed. */
	void start() {
		owner.secondaryResult = PageLoadTask.search(owner.session, params);
	}
}
