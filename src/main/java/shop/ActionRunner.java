/*
 * Runs a panel load or a server command on a daemon thread and delivers the outcome on the
 * display's UI thread. start() picks the path, and a panel wins over a session. Both paths bind
 * the worker to the RWT UI session with uiSession.exec and keep a ServerPushSession open, so the
 * browser picks up the asyncExec result without user input; the push is stopped in the UI
 * callback. For panels, BasePanel.beginLoad and endLoad bracket each load.
 */
package shop;

import java.util.logging.Level;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.rap.rwt.service.UISession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

import app.AppLogger;

import tobject.TResult;

import unnamed.Session2;

/**
 * Фоновая загрузка табличной панели: читает строки панели (её крюк loadResult) вне потока
 * интерфейса и отдаёт их таблице в потоке интерфейса (display.asyncExec). Если чтение обращается
 * к элементам интерфейса, оно повторяется в потоке интерфейса. Пока загрузка идёт, новая не
 * начинается.
 * <p>
 * С сеансом сервера вместо панели выполняет команду сервера в фоне и показывает её итог.
 * Остальные аргументы конструкторов (владелец страницы, сеанс, выбранный объект) страница уже
 * хранит сама; они сохраняются как контекст задачи.
 */
public class ActionRunner
{
	private final BasePanel panel;
	private final Session2 session;
	private final String title;

	public ActionRunner(BasePanel panel) {
		this(panel, (Session2) null, "", null);
	}

	public ActionRunner(BasePanel panel, String title) {
		this(panel, (Session2) null, title, null);
	}

	public ActionRunner(BasePanel panel, Object context) {
		this(panel, (Session2) null, "", context);
	}

	public ActionRunner(BasePanel panel, BasePanel context) {
		this(panel, (Session2) null, "", context);
	}

	public ActionRunner(Object host, BasePanel panel) {
		this(panel, (Session2) null, "", host);
	}

	public ActionRunner(BasePanel panel, String title, Object context) {
		this(panel, (Session2) null, title, context);
	}

	public ActionRunner(BasePanel panel, Object session, Object item) {
		this(panel, (Session2) null, "", item);
	}

	public ActionRunner(Object host, BasePanel panel, Object session) {
		this(panel, (Session2) null, "", session);
	}

	public ActionRunner(Object host, BasePanel panel, Object source, Object settings) {
		this(panel, (Session2) null, "", settings);
	}

	/** Команда command на сервере сеанса session. */
	public ActionRunner(Session2 session, String command) {
		this((BasePanel) null, session, command, null);
	}

	/**
	 * Every public constructor ends here; only the session constructor passes a session, and a
	 * null title becomes empty, which threadName() relies on.
	 */
	private ActionRunner(BasePanel panel, Session2 session, String title, Object context) {
		this.panel = panel;
		this.session = session;
		this.title = title == null ? "" : title;
	}

	/** Запускает задачу. */
	public void start() {
		if (panel != null) {
			loadPanel();
		} else if (session != null) {
			runCommand();
		}
	}


	/**
	 * Example: with an empty title the thread is named "ActionRunner", or the simple name of the
	 * subclass.
	 */
	private String threadName() {
		return title.isEmpty() ? getClass().getSimpleName() : title;
	}

	private void loadPanel() {
		// When beginLoad returns false, no thread, push session or callback is created.
		if (!panel.beginLoad()) return;
		final Display display = panel.display();
		final UISession uiSession = RWT.getUISession(display);
		final ServerPushSession push = new ServerPushSession();
		push.start();
		final Thread thread = new Thread(() -> {
			// One-element arrays carry the worker's results into the UI lambda, since a lambda can
			// capture only effectively final locals.
			final TResult[] result = new TResult[1];
			final Throwable[] error = new Throwable[1];
			final boolean[] uiOnly = new boolean[1];
			uiSession.exec(() -> {
				try {
					result[0] = panel.loadResult();
				} catch (SWTException e) {
					// Only a wrong-thread SWT error marks the load for a retry on the UI thread;
					// any other SWT error is passed on to endLoad like a runtime error.
					uiOnly[0] = e.code == SWT.ERROR_THREAD_INVALID_ACCESS;
					if (!uiOnly[0]) error[0] = e;
				} catch (RuntimeException e) {
					error[0] = e;
				}
			});
			// When the display is already disposed, nothing is posted and the panel is not
			// touched.
			if (display.isDisposed()) return;
			display.asyncExec(() -> {
				try {
					if (uiOnly[0]) {
						// чтение трогает элементы интерфейса: повторяется в их потоке
						try {
							result[0] = panel.loadResult();
						} catch (RuntimeException e) {
							error[0] = e;
						}
					}
					if (error[0] != null) {
						AppLogger.LOGGER_MAIN.write(Level.WARNING, threadName() + ": " + error[0]);
					}
					// endLoad receives the rows, or null together with the error when the load
					// failed.
					panel.endLoad(result[0], error[0]);
				} finally {
					// In a finally block so that the push session ends even when endLoad throws.
					push.stop();
				}
			});
		}, threadName());
		thread.setDaemon(true);
		thread.start();
	}

	private void runCommand() {
		// Must be called on the UI thread: without a current display nothing runs.
		final Display display = Display.getCurrent();
		if (display == null) return;
		final UISession uiSession = RWT.getUISession(display);
		final ServerPushSession push = new ServerPushSession();
		push.start();
		final Thread thread = new Thread(() -> uiSession.exec(() -> {
			TResult result = null;
			String failure = null;
			try {
				// With the session constructor, the title field holds the command text.
				result = session.execute(title);
			} catch (RuntimeException e) {
				// An exception without a message is shown by its toString.
				failure = e.getMessage() == null ? e.toString() : e.getMessage();
			}
			final TResult done = result;
			final String message = failure;
			if (display.isDisposed()) return;
			display.asyncExec(() -> {
				try {
					if (message != null) {
						Widgets.showError(message);
					} else {
						Counter.check(done);
					}
				} finally {
					push.stop();
				}
			});
		}), threadName());
		thread.setDaemon(true);
		thread.start();
	}
}
