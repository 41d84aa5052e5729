/*
 * Form that defines a server group and then a grpmember for each server chosen in the member list.
 * The server names come from a query when the form is built, so a failing query stops construction
 * with ServiceException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

/**
 * Defines a server group with its description and its member servers.
 */
class NewServerGroupAction extends ObjectForm {

    private static final long serialVersionUID = 1L;

    private final List<String> servers;
    private org.eclipse.swt.widgets.List memberList;

    NewServerGroupAction(Session2 session) throws ServiceException {
        super("New server group", session, session.newObject("SERVER_GROUP"));
        this.servers = session.runQuery("select SERVER_NAME from SERVERS").values("SERVER_NAME");
        setDescription("Define a server group and choose its members.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        name(grid, record.getTypeName("GROUP_NAME"), "GROUP_NAME");
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
        memberList = choices(grid, "Members", servers, new ArrayList<>());
    }

    @Override
    protected boolean writeTo(TObject target) {
        if (!super.writeTo(target)) {
            return false;
        }
        // The group name is upper-cased, so "grp1" becomes "GRP1".
        target.put("GROUP_NAME", target.get("GROUP_NAME").toUpperCase());
        // MEMBERS is also written as a comma-separated list, such as "A,B", while store still
        // defines each member with its own call.
        target.put("MEMBERS", String.join(",", chosen(memberList)));
        return true;
    }

    @Override
    TResult store() throws ServiceException {
        final String group = record.get("GROUP_NAME");
        TResult done = session.defineObject("servergroup", parameters(), group);
        for (String member : chosen(memberList)) {
            // done ends as the last call's result, which is the group's own result when no member
            // is chosen.
            done = session.defineObject("grpmember", new TObject(), group, member);
        }
        return done;
    }
}
