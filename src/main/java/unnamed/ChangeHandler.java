/*
 * Form that offers the nodes not yet in a collocation group and adds the chosen ones. The
 * constructor works out the candidates once from the group's members and all node names. store
 * defines one member per chosen node and then resets the group set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

/**
 * Adds nodes to a collocation group (the nodes that are not members yet).
 */
class ChangeHandler extends ObjectForm {

    private static final long serialVersionUID = 1L;

    private final String group;
    private final List<String> candidates = new ArrayList<>();
    private org.eclipse.swt.widgets.List nodeList;

    ChangeHandler(Session2 session, String group) throws ServiceException {
        super("Collocation group " + group, session, new TObject().put("COLLOCGROUP_NAME", group));
        this.group = group;
        final List<String> members = session.queryMembers(group).values("NODE_NAME");
        for (String node : session.getSourceNames()) {
            // Membership is compared ignoring case, so a member "node1" hides the node NODE1.
            if (members.stream().noneMatch(node::equalsIgnoreCase)) {
                candidates.add(node);
            }
        }
        setDescription("Choose the nodes to add to the collocation group.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, "Collocation group", group).emphasize();
        nodeList = choices(grid, "Nodes", candidates, new ArrayList<>());
    }

    @Override
    TResult store() throws ServiceException {
        TResult done = new TResult();
        for (String node : chosen(nodeList)) {
            // done holds the outcome of the last statement run. With no node chosen it stays an
            // empty result. A failure stops the loop, and nodes added before it stay added.
            done = session.defineObject("collocmember", new TObject(), group, node);
        }
        session.reset(DriveType.COLLOCGROUP);
        return done;
    }
}
