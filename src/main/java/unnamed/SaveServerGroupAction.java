/*
 * Edits one existing server group: the description is sent as an update of the group, and the
 * member list is compared with the group's members as read when the form opened. Both lists are
 * read in the constructor, before the form is built, so createContents only lays out fields and
 * store needs createContents to have made memberList first. store runs the update, then the
 * deletes, then the defines, and returns the result of the last command it ran.
 */
package unnamed;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

/**
 * Changes a server group: its description and its member servers (members that are no longer
 * chosen are removed, new ones are added).
 */
class SaveServerGroupAction extends ObjectForm {

    private static final long serialVersionUID = 1L;

    /**
     * Every server name defined on the server; these are the choices the member list offers.
     */
    private final List<String> servers;
    /**
     * The group's members as read when the form opened; store compares the choice with this list,
     * not with a fresh read.
     */
    private final List<String> members;
    /**
     * Made by createContents; store reads the chosen entries from it.
     */
    private org.eclipse.swt.widgets.List memberList;

    SaveServerGroupAction(Session2 session, TObject group) throws ServiceException {
        super("Server group " + group.get("GROUP_NAME"), session, group);
        this.servers = session.runQuery("select SERVER_NAME from SERVERS").values("SERVER_NAME");
        // listFor selects every column of SERVERGROUP_MEMBER, so MEMBER_NAME is found only because
        // the catalogue lists it among that table's columns.
        this.members = session.listFor(group.get("GROUP_NAME")).values("MEMBER_NAME");
        setDescription("Change the description and the members of the server group.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, record.getTypeName("GROUP_NAME"), record.get("GROUP_NAME")).emphasize();
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
        memberList = choices(grid, "Members", servers, members);
    }

    @Override
    TResult store() throws ServiceException {
        final String group = record.get("GROUP_NAME");
        // Without form parameters the group is not updated, and done starts as an empty result so
        // that a change of members alone still returns a result.
        TResult done = hasParameters() ? session.updateObject("servergroup", parameters(), group) : new TResult();
        final List<String> chosen = chosen(memberList);
        // A member of the opening list that is no longer chosen is removed: with members [A, B]
        // and chosen [b, C], only A is deleted, because b matches B when case is ignored.
        for (String member : members) {
            if (chosen.stream().noneMatch(member::equalsIgnoreCase)) {
                // Each command replaces done; a failing command throws ServiceException out of the
                // session, so the commands after it do not run.
                done = session.deleteObject("grpmember", new TObject(), group, member);
            }
        }
        // A chosen entry not in the opening list is added: in the example above only C is defined,
        // as "define grpmember GROUP C".
        for (String member : chosen) {
            if (members.stream().noneMatch(member::equalsIgnoreCase)) {
                done = session.defineObject("grpmember", new TObject(), group, member);
            }
        }
        return done;
    }
}
