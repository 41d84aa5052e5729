package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.TextField;
import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * Registers a client node: name, password, policy domain, contact and e-mail address.
 */
class LoadRequest extends ObjectForm {

    private static final long serialVersionUID = 1L;

    private TextField passwordField;

    LoadRequest(Session2 session) {
        super("New node", session, session.newObject("NODES"));
        setDescription("Register a client node.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        name(grid, record.getTypeName("NODE_NAME"), "NODE_NAME");
        passwordField = new TextField(grid, "Password", "", 64, true).required();
        combo(grid, record.getTypeName("DOMAIN_NAME"), "DOMAIN_NAME", "DOMAIN", domains(session));
        text(grid, record.getTypeName("CONTACT"), "CONTACT", "CONTACT", 255);
        text(grid, record.getTypeName("EMAIL_ADDRESS"), "EMAIL_ADDRESS", "EMAILADDRESS", 64);
    }

    /** The names of the server's policy domains (none when they cannot be read). */
    static List<String> domains(Session2 session) {
        try {
            return session.getCategoryNames();
        } catch (ServiceException e) {
            return new ArrayList<>();
        }
    }

    @Override
    protected boolean writeTo(TObject target) {
        if (!validate(passwordField) || !super.writeTo(target)) {
            return false;
        }
        target.put("NODE_NAME", target.get("NODE_NAME").toUpperCase());
        return true;
    }

    @Override
    TResult store() throws ServiceException {
        final StringBuilder command = new StringBuilder("register node ? ?");
        final List<Object> values = new ArrayList<>();
        values.add(record.get("NODE_NAME"));
        values.add(passwordField.getValue());
        final TObject parameters = parameters();
        for (Map.Entry<String, Property> parameter : parameters) {
            final String value = parameters.get(parameter.getKey()).trim();
            if (!value.isEmpty()) {
                command.append(' ').append(parameter.getKey()).append("=?");
                values.add(value);
            }
        }
        final TResult done = session.send(command.toString(), values.toArray());
        session.reset(DriveType.NODESSHORT);
        return done;
    }
}
