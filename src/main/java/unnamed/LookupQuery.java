/*
 * Form that defines a collocation group, then one collocmember for each node chosen in the list.
 * The node names are read once in the constructor. writeTo upper-cases the group name. store
 * defines the group, adds the members in list order and then calls
 * session.reset(DriveType.COLLOCGROUP).
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

/**
 * Defines a collocation group with its description and its member nodes.
 */
class LookupQuery extends ObjectForm {

    private static final long serialVersionUID = 1L;

    private final List<String> nodes;
    private org.eclipse.swt.widgets.List nodeList;

    LookupQuery(Session2 session) {
        super("New collocation group", session, session.getObject("COLLOCGROUP"));
        List<String> names;
        try {
            names = session.getSourceNames();
        } catch (ServiceException e) {
            names = new ArrayList<>();
        }
        this.nodes = names;
        setDescription("Define a collocation group and choose its member nodes.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        name(grid, record.getTypeName("COLLOCGROUP_NAME"), "COLLOCGROUP_NAME");
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
        nodeList = choices(grid, "Members", nodes, new ArrayList<>());
    }

    @Override
    protected boolean writeTo(TObject target) {
        if (!super.writeTo(target)) {
            return false;
        }
        // Runs only after the base writeTo succeeded. The stored name is upper-cased, so "grp1"
        // becomes "GRP1".
        target.put("COLLOCGROUP_NAME", target.get("COLLOCGROUP_NAME").toUpperCase());
        return true;
    }

    @Override
    TResult store() throws ServiceException {
        final String group = record.get("COLLOCGROUP_NAME");
        TResult done = session.defineObject("collocgroup", parameters(), group);
        for (String node : chosen(nodeList)) {
            // done ends as the result of the last call, which is the group's own result when no
            // node is chosen.
            done = session.defineObject("collocmember", new TObject(), group, node);
        }
        session.reset(DriveType.COLLOCGROUP);
        return done;
    }
}
