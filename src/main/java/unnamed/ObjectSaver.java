/*
 * Builds a form for an existing policy domain, with the domain name shown read-only and three
 * editable columns that are also command parameters. The change is sent as an update of the named
 * domain, after which the session's stored domain list is dropped.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

/**
 * Changes a policy domain: its description and the grace retention of backups and archives
 * (days); true when the server took the change.
 */
class ObjectSaver extends ObjectForm {

    private static final long serialVersionUID = 1L;

    ObjectSaver(TObject domain, Session2 session) {
        super("Policy domain " + domain.get("DOMAIN_NAME"), session, domain);
        setDescription("Change the policy domain.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, record.getTypeName("DOMAIN_NAME"), record.get("DOMAIN_NAME")).emphasize();
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
        // Empty retentions start at 30 and 365, and the fields accept 0 to 9999 and 0 to 30000.
        number(grid, record.getTypeName("BACKRETENTION"), "BACKRETENTION", "BACKRETENTION", 30, 0, 9999);
        number(grid, record.getTypeName("ARCHRETENTION"), "ARCHRETENTION", "ARCHRETENTION", 365, 0, 30000);
    }

    @Override
    TResult store() throws ServiceException {
        final TResult done = session.updateObject("domain", parameters(), record.get("DOMAIN_NAME"));
        // The reset runs even when the returned result reports a failure, so the next read of
        // domains goes to the server.
        session.reset(DriveType.DOMAINS);
        return done;
    }
}
