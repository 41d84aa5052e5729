/*
 * Reports a saved object in two places. The INFO log line carries the message followed by the
 * object's UUID when a target is given, while the status line shows only the message; a null
 * message becomes empty.
 */
package shop;

import java.util.logging.Level;

import app.AppLogger;

import tobject.TObject;

/**
 * Уведомления об успешно сохранённых объектах: короткое сообщение пользователю и запись в журнал.
 */
public class Notifications {

	private Notifications() {
	}

	/** Сообщить, что объект target сохранён, с текстом message. */
	public static void post(TObject target, String message) {
		final String text = message == null ? "" : message;
		AppLogger.LOGGER_MAIN.write(Level.INFO, target == null ? text : text + " " + target.getUuid());
		Widgets.showStatus(text);
	}
}
