package unnamed;

import java.util.logging.Level;

import org.eclipse.swt.widgets.Display;

import app.AppLogger;
import shop.Widgets;

/**
 * Sends the request of a form to the server in the background: the form's command with the
 * severity and the title bound to its parameters; the outcome is shown to the user when it
 * arrives, and logged.
 */
public class RequestTask extends Thread {

	private final Session2 connection;
	private final String command;
	private final String severity;
	private final String title;
	private final Display display;

	public RequestTask(shop.BaseEditor owner, Session2 connection, String command, String severity, String title) {
		super("RequestTask-" + connection.getName());
		setDaemon(true);
		this.connection = connection;
		// A command without a placeholder gets two appended, so "notify" becomes "notify ? ?"; a
		// command that already holds a '?' is used as it is.
		this.command = command.contains("?") ? command : command + " ? ?";
		this.severity = severity;
		this.title = title;
		// Null when the task is built outside a UI thread; the outcome is then only logged and
		// never shown.
		this.display = Display.getCurrent();
	}

	@Override
	public void run() {
		String outcome;
		boolean ok;
		try {
			tobject.TResult done = connection.send(command, severity, title);
			ok = done.isSuccess();
			outcome = done.getMessage();
		} catch (ServiceException e) {
			ok = false;
			outcome = e.getMessage();
		}
		AppLogger.LOGGER_MAIN.write(ok ? Level.INFO : Level.WARNING, connection.logTag + "request " + title + ": " + outcome);
		// Copied into final locals so the queued lambda can use them.
		final boolean success = ok;
		// A null message becomes empty text, and empty text means no pop-up is shown.
		final String text = outcome == null ? "" : outcome;
		if (display != null && !display.isDisposed() && !text.isEmpty()) {
			display.asyncExec(() -> {
				if (success) {
					Widgets.showInfo(text);
				} else {
					Widgets.showError(text);
				}
			});
		}
	}
}
