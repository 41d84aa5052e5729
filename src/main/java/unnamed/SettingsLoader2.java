/*
 * Builds the form for a new policy domain (name, description and two retention numbers). On store
 * it defines the domain on the server and then resets the session's DOMAINS data.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import tobject.TResult;

/**
 * Defines a policy domain: name, description and the grace retention of backups and archives
 * (days).
 */
class SettingsLoader2 extends ObjectForm {

    private static final long serialVersionUID = 1L;

    SettingsLoader2(Session2 session) {
        super("New policy domain", session, session.newObject("DOMAINS"));
        setDescription("Define a policy domain.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        name(grid, record.getTypeName("DOMAIN_NAME"), "DOMAIN_NAME");
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
        number(grid, record.getTypeName("BACKRETENTION"), "BACKRETENTION", "BACKRETENTION", 30, 0, 9999);
        number(grid, record.getTypeName("ARCHRETENTION"), "ARCHRETENTION", "ARCHRETENTION", 365, 0, 30000);
    }

    @Override
    TResult store() throws ServiceException {
        // Unlike the option set form, record is left as typed: only the name passed to
        // defineObject is upper-cased, so "prod" is defined as "PROD".
        final TResult done = session.defineObject("domain", parameters(), record.get("DOMAIN_NAME").toUpperCase());
        // Runs only when the define returns; a ServiceException skips the reset.
        session.reset(DriveType.DOMAINS);
        return done;
    }
}
