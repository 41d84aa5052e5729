package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

/**
 * Changes a client node: its policy domain, contact and e-mail address; true when the server took
 * the change.
 */
class SaveRequest extends ObjectForm {

    private static final long serialVersionUID = 1L;

    SaveRequest(TObject node, Session2 session) {
        super("Node " + node.get("NODE_NAME"), session, current(node, session));
        setDescription("Change the node.");
    }

    // the node's whole record as the server has it now (the row of the list when it cannot be read)
    private static TObject current(TObject node, Session2 session) {
        final TObject record = session.getRecord(node.get("NODE_NAME"));
        return record.isEmpty() ? node : record;
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, record.getTypeName("NODE_NAME"), record.get("NODE_NAME")).emphasize();
        combo(grid, record.getTypeName("DOMAIN_NAME"), "DOMAIN_NAME", "DOMAIN", LoadRequest.domains(session));
        text(grid, record.getTypeName("CONTACT"), "CONTACT", "CONTACT", 255);
        text(grid, record.getTypeName("EMAIL_ADDRESS"), "EMAIL_ADDRESS", "EMAILADDRESS", 64);
    }

    @Override
    TResult store() throws ServiceException {
        final TResult done = session.updateObject("node", parameters(), record.get("NODE_NAME"));
        session.reset(DriveType.NODESSHORT);
        return done;
    }
}
