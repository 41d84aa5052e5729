/*
 * Runs loader.read on a new named thread, then, on the UI thread, adds the rows to the loader's
 * state and reloads the page. A RAP server push session is active from start until the rows are
 * delivered, so the browser receives the update without a user action. execute does nothing more
 * than start.
 */
package unnamed;

import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.swt.widgets.Display;

import shop.BasePanel;
import tobject.TResult;

/**
 * The background load of a PanelState page: reads the rows of the opened loader outside the UI
 * thread, adds them to the state (rows and filter values) and shows them in the page. The thread
 * is named by the title.
 */
class LoadTask {

    private final BasePanel page;
    private final String title;
    private final ResultLoader loader;
    private final int days;

    LoadTask(BasePanel page, String title, String detail, ResultLoader loader, int days) {
        this.page = page;
        this.title = title == null || title.isEmpty() ? "LoadTask" : title;
        this.loader = loader;
        // A negative day count becomes 0.
        this.days = Math.max(0, days);
    }

    LoadTask(BasePanel page, String title, String detail, ResultLoader loader) {
        this(page, title, detail, loader, 0);
    }

    void start() {
        final Display display = page.getView().getDisplay();
        final ServerPushSession push = new ServerPushSession();
        push.start();
        final Thread thread = new Thread(() -> {
            final TResult rows = loader.read(days);
            // A disposed display can no longer run asyncExec, so the rows are dropped.
            if (display.isDisposed()) {
                return;
            }
            display.asyncExec(() -> {
                // The push is stopped before the page check, so it ends even when the page was
                // closed meanwhile.
                push.stop();
                if (page.getView().isDisposed()) {
                    return;
                }
                loader.source.state.add(rows);
                page.setBusy(false);
                page.reload(true);
            });
        }, title);
        // Daemon, so a pending load does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    void execute() {
        start();
    }
}
