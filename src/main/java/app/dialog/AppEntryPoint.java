package app.dialog;

import org.eclipse.rap.rwt.application.AbstractEntryPoint;
import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;

/**
 * The entry point that RapConfig registers: each new UI session reads the browser's details,
 * takes the session's main composite and shows the login page.
 */
public class AppEntryPoint extends AbstractEntryPoint {

    private static final long serialVersionUID = 1L;

    @Override
    protected void createContents(final Composite parent) {
        final SessionState state = SessionState.getInstance();
        state.initClientInfo();
        state.init(parent);
        // the caption under the login button shows the build
        new LoginPage(AppBootstrap.buildTag).build();
    }
}
