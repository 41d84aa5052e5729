/*
 * Builds a new command-log row with a server id, the signed-in user's name and the current time.
 */
package unnamed;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import app.AppBootstrap;
import app.dialog.SessionState;
import tobject.TObject;

/**
 * A new row of the command log for the page's edit form: the first server of the choice, the
 * signed-in user and the time now.
 */
class RowBuilder {

	private final PanelHost.Model model;

	RowBuilder(PanelHost.Model model) {
		this.model = model;
	}

	TObject create() {
		TObject row = new TObject();
		// Only the first chosen name is used, and with no choice the name is empty.
		String server = model.lookup.values.isEmpty() ? "" : model.lookup.values.get(0);
		for (TObject candidate : AppBootstrap.settings.getAll()) {
			// Names are compared ignoring case; if several stored servers match, the last one's id
			// wins, and with no match the row gets no SERVER_ID.
			if (candidate.get(Session2.NAME).equalsIgnoreCase(server)) {
				row.put("SERVER_ID", candidate.getInt(Session2.ID));
			}
		}
		row.put("COMMAND", "");
		row.put("USER", SessionState.getInstance().getUser().get("NAME"));
		// Written in local time, as year-month-day followed by 24-hour time with seconds.
		row.put("TIME", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		return row;
	}
}
