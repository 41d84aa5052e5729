/*
 * Runs the timeline dialog's search with the given criteria and stores the rows in dialog.results.
 */
package unnamed;

import tobject.TObject;

/**
 * The search of the timeline dialog: the schedule events of the day that match the chosen node,
 * domain and schedule, as PageLoadTask searches them; they become the dialog's results.
 */
class SearchTask {

	private final TimelineDialog dialog;
	private final TObject criteria;

	SearchTask(TimelineDialog dialog, TObject criteria) {
		this.dialog = dialog;
		this.criteria = criteria;
	}

	/** Searches now; the dialog draws the results right after. */
	void start() {
		// The search runs on the calling thread; start returns only when results has been
		// replaced.
		dialog.results = PageLoadTask.search(dialog.source, criteria);
	}
}
