/*
 * Runs a page's periodic refresh on a PollingThread. Each period, execute runs the owner's reload
 * from this thread inside the display's UI session, then queues the owner's redraw on the UI
 * thread. The active flag, which both threads write, and the display's state decide through
 * shouldContinue whether polling goes on. A server push session, started only when a display
 * exists, carries the queued changes to the browser, and onStop queues its stop on the UI thread.
 * The constructor must run on the UI thread, because it captures the current display.
 */
package unnamed;

import app.AppLogger;

import java.util.logging.Level;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.swt.widgets.Display;

import shop.func.PollingThread;

/**
 * Periodic refresh of a page: every period the owner reads its data again (in this thread, inside the
 * page's UI session) and then shows it (in the UI thread). A server push session keeps the browser
 * receiving the changes. The timer ends when the owner's widgets or the display are disposed.
 * It is built in the UI thread, when the page has built its content.
 */
public class RefreshTimer extends PollingThread {

    /**
     * The page that a timer refreshes.
     */
    public interface Owner {
        /**
         * Reads the page's data again; runs in the timer's thread.
         */
        default void reloadOnTimer() throws Exception {
        }

        /**
         * Shows the data again; runs in the UI thread.
         * @return false once the page's widgets are disposed (the timer ends)
         */
        boolean refreshOnTimer();
    }

    private final Owner owner;
    private final Display display;
    private final ServerPushSession pushSession;
    /**
     * Volatile because the UI thread sets it from refreshOnTimer's result while the timer thread
     * reads it.
     */
    private volatile boolean active;

    /**
     * @param owner the page to refresh
     * @param name the name of the thread
     * @param period the pause between two refreshes, ms
     * @param initialDelay the pause before the first refresh, ms
     */
    public RefreshTimer(Owner owner, String name, int period, int initialDelay) {
        super(name, period, initialDelay);
        this.owner = owner;
        this.display = Display.getCurrent();
        // Built outside a UI thread, the display is null, so the timer is inactive from the start,
        // no push session is made, and shouldContinue never reaches the null display.
        this.active = display != null;
        this.pushSession = active ? new ServerPushSession() : null;
        if (active) {
            pushSession.start();
        }
    }

    @Override
    protected void execute() {
        if (!shouldContinue()) {
            return;
        }
        try {
            // exec runs the reload in this thread under the UI session, so it does not hold up the
            // UI thread; a failed reload is only logged, and the redraw below is still queued.
            RWT.getUISession(display).exec(() -> {
                try {
                    owner.reloadOnTimer();
                } catch (Exception e) {
                    AppLogger.LOGGER_MAIN.write(Level.WARNING, getName() + ": " + e.getMessage());
                }
            });
            // The redraw is queued, not awaited; a false return or an exception clears active, and
            // the next execute then returns at once.
            display.asyncExec(() -> {
                try {
                    active = owner.refreshOnTimer();
                } catch (RuntimeException e) {
                    active = false;
                    AppLogger.LOGGER_MAIN.write(Level.WARNING, getName() + ": " + e.getMessage());
                }
            });
        } catch (RuntimeException e) {
            // the session or the display has ended meanwhile
            active = false;
        }
    }

    @Override
    protected boolean shouldContinue() {
        return active && !display.isDisposed();
    }

    @Override
    protected void onStop() {
        if (pushSession != null && !display.isDisposed()) {
            try {
                // Queued on the UI thread rather than stopped directly from the timer's thread.
                display.asyncExec(pushSession::stop);
            } catch (RuntimeException e) {
                // the display was disposed meanwhile
            }
        }
    }
}
