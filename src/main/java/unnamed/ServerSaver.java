/*
 * A form that changes an existing server definition: its name is fixed, and store sends "update
 * server NAME" with the form's non-empty parameters. A password left empty is therefore not sent,
 * and the server keeps the stored one.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import shop.TextField;
import tobject.TObject;
import tobject.TResult;

/**
 * Changes a server definition: addresses, description and (when given) the password.
 */
class ServerSaver extends ObjectForm {

    private static final long serialVersionUID = 1L;

    ServerSaver(Session2 session, TObject server) {
        super("Server " + server.get("SERVER_NAME"), session, server);
        setDescription("Change the server definition; leave the password empty to keep it.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        // The name is shown as an emphasized label and cannot be changed; it is also the object
        // name of the update.
        new LabelField(grid, record.getTypeName("SERVER_NAME"), record.get("SERVER_NAME")).emphasize();
        text(grid, record.getTypeName("HL_ADDRESS"), "HL_ADDRESS", "HLADDRESS", 255);
        text(grid, record.getTypeName("LL_ADDRESS"), "LL_ADDRESS", "LLADDRESS", 16);
        // The password field starts empty; Session2.objectCommand skips values that are empty
        // after trimming, which is why an empty field keeps the password.
        add("SERVERPASSWORD", "SERVERPASSWORD", new TextField(grid, "Password", "", 64, true));
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
    }

    @Override
    TResult store() throws ServiceException {
        // For example, a changed description alone gives update server 'SRV2' DESCRIPTION='new
        // text'.
        return session.updateObject("server", parameters(), record.get("SERVER_NAME"));
    }
}
