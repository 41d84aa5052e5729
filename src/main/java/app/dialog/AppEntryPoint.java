/*
 * Sets up each RAP UI session: it fills the session state with the browser details and the main
 * composite, builds the login page, and then arms a timer on the session's display. The timer runs
 * on the UI thread once a minute and re-arms itself each time. It stops when the display is gone,
 * or after it has logged out a signed-in user whose session is expired or idle too long.
 */
package app.dialog;

import org.eclipse.rap.rwt.application.AbstractEntryPoint;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.AppBootstrap;

/**
 * The entry point that RapConfig registers: each new UI session reads the browser's details,
 * takes the session's main composite and shows the login page. It also watches the session:
 * a logged-in user whose session has run too long or stood idle too long is logged out.
 */
public class AppEntryPoint extends AbstractEntryPoint {

    private static final long serialVersionUID = 1L;

    // how often the session's age and idle time are checked, in ms
    static final int WATCH_PERIOD = 60_000;

    @Override
    protected void createContents(final Composite parent) {
        final SessionState state = SessionState.getInstance();
        state.initClientInfo();
        state.init(parent);
        // the caption under the login button shows the build
        new LoginPage(AppBootstrap.buildTag).build();
        watch(parent.getDisplay(), state);
    }

    private static void watch(final Display display, final SessionState state) {
        // A server push session keeps a channel to the browser open, so the logout page shown from
        // the timer reaches the client without waiting for a user request.
        final ServerPushSession push = new ServerPushSession();
        push.start();
        display.timerExec(WATCH_PERIOD, new Runnable() {
            @Override
            public void run() {
                // Once the session's display is disposed, the timer ends without re-arming.
                if (display.isDisposed()) {
                    return;
                }
                // A session with an empty user is never logged out here, however old it is; it is
                // only checked again.
                if (!state.getUser().isEmpty() && (state.isExpired() || state.isIdleTooLong())) {
                    push.stop();
                    new LogoutPage().show();
                    return;
                }
                // timerExec fires once, so the task registers itself again for the next check.
                display.timerExec(WATCH_PERIOD, this);
            }
        });
    }
}
