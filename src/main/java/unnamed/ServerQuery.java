/*
 * A form that defines a new server definition. The record starts with every column of the SERVERS
 * table empty (session.newObject); store upper-cases the name and sends "define server NAME" with
 * the form's non-empty parameters.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.TextField;
import tobject.TResult;

/**
 * Defines a server that this server can talk to (for example for enterprise configuration and
 * virtual volumes): name, addresses, password and description.
 */
class ServerQuery extends ObjectForm {

    private static final long serialVersionUID = 1L;

    ServerQuery(Session2 session) {
        super("New server", session, session.newObject("SERVERS"));
        setDescription("Define a server.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        // The name field for SERVER_NAME; store upper-cases whatever is typed.
        name(grid, record.getTypeName("SERVER_NAME"), "SERVER_NAME");
        text(grid, record.getTypeName("HL_ADDRESS"), "HL_ADDRESS", "HLADDRESS", 255);
        // The low-level address field takes at most 16 characters.
        text(grid, record.getTypeName("LL_ADDRESS"), "LL_ADDRESS", "LLADDRESS", 16);
        // The password does not come from the record; the field starts empty.
        add("SERVERPASSWORD", "SERVERPASSWORD", new TextField(grid, "Password", "", 64, true));
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
    }

    @Override
    TResult store() throws ServiceException {
        // The upper-cased name is written back into the record before the command, so the record
        // and the defined object carry the same name.
        record.put("SERVER_NAME", record.get("SERVER_NAME").toUpperCase());
        // defineObject drops empty values and sends whole numbers without quotes: LLADDRESS "1500"
        // becomes LLADDRESS=1500, while text values are bound quoted.
        return session.defineObject("server", parameters(), record.get("SERVER_NAME"));
    }
}
