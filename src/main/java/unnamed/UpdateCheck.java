/*
 * Reads the group's member node names once, at construction, and offers them in a list with none
 * chosen. On store, each chosen node is removed from the group with its own command.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

/**
 * Removes member nodes from a collocation group.
 */
class UpdateCheck extends ObjectForm {

    private static final long serialVersionUID = 1L;

    private final String group;
    private final List<String> members;
    private org.eclipse.swt.widgets.List nodeList;

    UpdateCheck(Session2 session, String group) throws ServiceException {
        super("Collocation group " + group, session, new TObject().put("COLLOCGROUP_NAME", group));
        this.group = group;
        this.members = session.queryMembers(group).values("NODE_NAME");
        setDescription("Choose the members to remove from the collocation group.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, "Collocation group", group).emphasize();
        nodeList = choices(grid, "Members", members, new ArrayList<>());
    }

    @Override
    TResult store() throws ServiceException {
        TResult done = new TResult();
        // The result returned is that of the last removal; when no member is chosen, no command
        // runs and the result is empty.
        for (String node : chosen(nodeList)) {
            done = session.clearAssignment(group, node);
        }
        return done;
    }
}
