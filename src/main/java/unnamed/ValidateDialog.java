/*
 * Wraps one confirmation and one logon check for a session.
 */
package unnamed;

import shop.Widgets;

/**
 * The validate button of a server's status page (SummaryTab): after the user's confirmation it
 * logs on to the server anew with the session's administrator, bypassing the cached logon, and
 * reports the result.
 */
class ValidateDialog {

	private final Session2 session;
	private final String name;

	/**
	 * @param name the server as its status record names it
	 */
	ValidateDialog(Session2 session, String name) {
		this.session = session;
		// A null or empty name falls back to the session's own name in the messages.
		this.name = name == null || name.isEmpty() ? session.getName() : name;
	}

	/**
	 * Asks, then checks the logon.
	 * @return true when the logon succeeded (the caller reloads the status); false when the user declined
	 * @throws ServiceException when the server refuses the logon or does not answer
	 */
	boolean confirm() {
		if (!Widgets.confirm(session.getTitle(), "Log on to " + name + " again to check the connection?")) {
			return false;
		}
		// If the logon fails, the exception leaves the method before the success message is shown.
		session.connect(false, true);
		Widgets.showInfo("Logged on to " + name + ".");
		return true;
	}
}
