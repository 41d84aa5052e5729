/*
 * Runs one session.search and writes the outcome into whichever owner built the loader. A
 * FilterPanel gets result, errorMessage and a collectResults call. A DateRangeDialog's state gets
 * result and extraMessage. Exactly one of panel and page is set, decided by the constructor used.
 * The failure text is always written, so a successful search clears an earlier message.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * A search of the server's activity log between two times, run at once (the owner reads the result
 * on the next line): the messages that contain a text, at most MAX_ROWS of them, newest first. The
 * messages go to the owner's result, the reason of a failed search to its message text; a failed
 * search leaves the previous messages in place.
 * <p>
 * Owners: the activity log (FilterPanel, which then adds the new messages that pass its options to
 * its table tab) and the message view (DateRangeDialog, whose host is a MessageView).
 */
class MessageLoader {

	/** The most messages one search reads; both owners warn when it is reached. */
	static final int MAX_ROWS = 20000;

	/** The message number column of the search's rows (Session2.search). */
	private static final String MESSAGE_NUMBER = "MSGNO";

	private final FilterPanel panel;
	private final DateRangeDialog page;
	private final Session2 session;
	private final String text;
	private final String from;
	private final String to;
	private final String messageNumber;

	/**
	 * A search with the values of the activity log's search tab, in the order FilterPanel collects
	 * them: start date, start time, end date, end time (yyyy-MM-dd and HH:mm:ss), the text, the
	 * message number, then the further choices.
	 */
	MessageLoader(FilterPanel panel, TObject criteria) {
		// Takes the criteria values in iteration order and pads them to six entries, so missing
		// trailing fields read as empty strings.
		ArrayList<String> values = new ArrayList<>();
		for (Map.Entry<String, Property> entry : criteria) {
			values.add(criteria.get(entry.getKey()).trim());
		}
		while (values.size() < 6) {
			values.add("");
		}
		this.panel = panel;
		this.page = null;
		this.session = panel.appSettings;
		// Date and time are joined with a space and trimmed. An empty time leaves only the date,
		// and both empty give an empty bound.
		this.from = (values.get(0) + " " + values.get(1)).trim();
		this.to = (values.get(2) + " " + values.get(3)).trim();
		this.text = values.get(4);
		this.messageNumber = values.get(5);
	}

	/**
	 * A search of the message view.
	 * @param text the text the messages contain ("" for all)
	 * @param from start of the range, as the server reads timestamps
	 * @param to end of the range
	 */
	MessageLoader(DateRangeDialog page, String text, String from, String to) {
		this.panel = null;
		this.page = page;
		this.session = page.state.entries;
		this.text = text;
		this.from = from;
		this.to = to;
		this.messageNumber = "";
	}

	/** Runs the search and hands its messages to the owner. */
	void load() {
		TResult found;
		String failure = "";
		try {
			found = session.search(text, from, to, MAX_ROWS, null);
			// The number filter applies only when the field is all digits; an empty field or
			// something like "12a" keeps every message number.
			if (messageNumber.matches("\\d+")) {
				int number = Integer.parseInt(messageNumber);
				found.filter(row -> row.getInt(MESSAGE_NUMBER) == number);
			}
		} catch (ServiceException e) {
			found = null;
			// Falls back to toString when the exception has no message, so the failure text is
			// never null.
			failure = e.getMessage() == null ? e.toString() : e.getMessage();
		}
		// panel is null only when the message view's constructor was used, and then page is set.
		if (panel != null) {
			panel.errorMessage = failure;
			if (found != null) {
				panel.result = found;
				panel.collectResults();
			}
		} else {
			page.state.extraMessage = failure;
			if (found != null) {
				page.state.result = found;
			}
		}
	}

	void execute() {
		load();
	}
}
