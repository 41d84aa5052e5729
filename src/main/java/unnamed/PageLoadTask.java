/*
 * Runs the event search on the calling thread and stores the result on the view. search turns the
 * parameters into a period plus match terms, asks the session for the events of that period, and
 * keeps only the events that match every term.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shop.Widgets;
import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * The search of the first tab of the events view (DataExportDialog): the schedule events of the
 * period that match the choices of the tab. The search parameters come in the order the view puts
 * them: start date, start time, end date, end time, then the choices (an empty choice matches
 * every event). The events found become the view's first result.
 */
class PageLoadTask {

	private final DataExportDialog owner;
	private final TObject params;

	PageLoadTask(DataExportDialog owner, TObject params) {
		this.owner = owner;
		this.params = params;
	}

	/** Searches now; the list of the tab shows the result when it is refreshed. */
	void start() {
		owner.primaryResult = search(owner.session, params);
	}

	/**
	 * The events of the period given by the first four values of the parameters that contain each
	 * further non-empty value in one of their columns.
	 */
	static TResult search(Session2 session, TObject params) {
		final List<String> values = new ArrayList<>();
		// Values are taken in the object's iteration order and trimmed, so the parameters must be
		// put in the order described above.
		for (Map.Entry<String, Property> entry : params) {
			values.add(params.get(entry.getKey()).trim());
		}
		// Fewer than four values cannot form a period, so nothing is asked of the server.
		if (values.size() < 4) {
			return new TResult();
		}
		try {
			// Each date and its time are joined by a space, so date d and time t give "d t".
			final TResult events = session.getEvents(values.get(0) + " " + values.get(1), values.get(2) + " " + values.get(3));
			final List<String> choices = values.subList(4, values.size());
			// An event passes when every non-empty choice equals, ignoring case, a whole value in
			// one of its columns; parts of values do not match.
			return events.filter(event -> choices.stream().allMatch(choice -> choice.isEmpty() || contains(event, choice)));
		} catch (ServiceException e) {
			// A failed search shows its message and returns an empty result.
			Widgets.showError(e.getMessage());
			return new TResult();
		}
	}

	private static boolean contains(TObject event, String value) {
		for (Map.Entry<String, Property> entry : event) {
			if (event.get(entry.getKey()).equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}
}
