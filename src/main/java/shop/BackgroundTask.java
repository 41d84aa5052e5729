/*
 * Runs a subclass's execute() on a daemon worker bound to the RWT UI session, then cleanup() on
 * the UI thread, with a ServerPushSession keeping the browser updated in between. Called without a
 * current display, start() runs both at once in the caller's thread.
 */
package shop;

import java.util.function.IntConsumer;
import java.util.logging.Level;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.rap.rwt.service.UISession;
import org.eclipse.swt.widgets.Display;

import app.AppLogger;

/**
 * Фоновая работа: execute() выполняется вне потока интерфейса (в контексте сеанса интерфейса),
 * затем cleanup() - в потоке интерфейса. Ход работы (например, число прочитанных строк) работа
 * сообщает через progress().
 */
public abstract class BackgroundTask
{
	/**
	 * Set from the worker through progress(); volatile so that the latest value is visible to
	 * other threads.
	 */
	private volatile int progress;

	protected BackgroundTask() {
	}

	/** Сама работа; выполняется вне потока интерфейса. */
	protected abstract void execute();

	/** Завершение в потоке интерфейса (показать итог, освободить ресурсы). */
	protected void cleanup() {
	}

	/** Получатель хода работы. */
	protected IntConsumer progress() {
		return value -> progress = value;
	}

	/** Запускает работу; вызывается в потоке интерфейса. */
	public void start() {
		final Display display = Display.getCurrent();
		if (display == null) {
			execute();
			cleanup();
			return;
		}
		final UISession uiSession = RWT.getUISession(display);
		final ServerPushSession push = new ServerPushSession();
		push.start();
		final Thread thread = new Thread(() -> {
			try {
				uiSession.exec(this::execute);
			} catch (RuntimeException e) {
				AppLogger.LOGGER_MAIN.write(Level.WARNING, getClass().getSimpleName() + ": " + e);
			}
			// When the display was disposed in the meantime, cleanup() is skipped.
			if (display.isDisposed()) return;
			display.asyncExec(() -> {
				try {
					cleanup();
				} finally {
					push.stop();
				}
			});
		}, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

}
