/*
 * Logs a connection test command for the stored server, opens a session to it, records the outcome
 * in the log and shows it.
 */
package unnamed;

import app.AppBootstrap;
import app.dialog.SessionState;
import shop.Widgets;
import tobject.TObject;

/**
 * Tests the connection to a backup server of the local store: signs in with the stored
 * administrator, writes the outcome into the server's command log and tells the user.
 */
public class ValidityCheck {

	private final int serverId;

	public ValidityCheck(int serverId) {
		this.serverId = serverId;
	}

	/** True when the server answered. */
	public boolean execute() {
		TObject server = AppBootstrap.settings.getContext(serverId);
		String user = SessionState.getInstance().getUser().get("NAME");
		// The command is logged before the attempt, and its result is written afterwards in both
		// cases: "connected", or the exception's message on failure.
		Long command = AppBootstrap.settings.addCommand(serverId, "connection test", user);
		boolean ok;
		String outcome;
		try {
			new Session2(server).open(false);
			ok = true;
			outcome = "connected";
		} catch (ServiceException e) {
			ok = false;
			outcome = e.getMessage();
		}
		AppBootstrap.settings.setCommandResult(command.intValue(), outcome);
		if (ok) {
			// Both messages name the server by its stored name.
			Widgets.showInfo(server.get(Session2.NAME) + ": " + outcome);
		} else {
			Widgets.showError(server.get(Session2.NAME) + ": " + outcome);
		}
		return ok;
	}
}
