/*
 * Check table of a domain's nodes, built with NodeLookup's helpers, with the schedule's current
 * nodes checked. apply compares each item's check state with the association read at construction.
 * It calls addMember or removeMember only where the two differ, sets changed, and invalidates
 * NODESSCHEDULE once at the end if anything changed. open reports true only when the dialog's open
 * succeeds and a change was sent.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import shop.BaseEditor;

import tobject.TObject;
import tobject.TResult;

/**
 * Associates nodes with a client schedule (the nodes page of the schedule, ScheduleTabController):
 * the nodes of the schedule's domain, those already associated checked; OK associates the newly
 * checked ones and removes the association of the unchecked ones. open() is true when something
 * was changed on the server.
 */
class NodeValidator extends BaseEditor
{
    private static final long serialVersionUID = 1L;

    private static final String DOMAIN = "DOMAIN_NAME";
    private static final String SCHEDULE = "SCHEDULE_NAME";
    private static final String NODE = "NODE_NAME";

    private final String domain;
    private final String schedule;
    private final TResult nodes;
    /**
     * Node names associated when the dialog was built. apply compares against this list and never
     * updates it.
     */
    private final ArrayList<String> associated;
    private Table table;
    private boolean changed;

    NodeValidator(Session2 session, TObject params) throws ServiceException
    {
        super("Associate nodes", session);
        this.domain = params.get(DOMAIN);
        this.schedule = params.get(SCHEDULE);
        this.nodes = NodeLookup.nodesOf(session, domain);
        this.associated = session.querySchedule(domain, schedule).values(NODE);
        setMessage("The nodes of the domain " + domain + " that the schedule " + schedule + " runs on");
        setResizable(true);
    }

    @Override
    protected void createContents(Composite parent)
    {
        table = NodeLookup.nodeTable(parent, nodes, SWT.CHECK | SWT.MULTI);
        // Names are compared ignoring case, so "node1" counts as associated when the list holds
        // "NODE1".
        for (TableItem item : table.getItems())
            item.setChecked(containsName(associated, ((TObject) item.getData()).get(NODE)));
    }

    @Override
    protected boolean apply() throws ServiceException
    {
        for (TableItem item : table.getItems())
        {
            String node = ((TObject) item.getData()).get(NODE);
            boolean was = containsName(associated, node);
            // Rows whose check state did not change cause no server call.
            if (item.getChecked() != was)
            {
                changed = true;
                // changed is set before the call, so it stays true even when this call fails.
                check(item.getChecked() ? reader.addMember(domain, node, schedule) : reader.removeMember(domain, node, schedule));
            }
        }
        if (changed)
            reader.invalidate(DriveType.NODESSCHEDULE);
        return true;
    }

    @Override
    public boolean open()
    {
        // super.open() is evaluated first, so changed already reflects what apply did.
        return super.open() && changed;
    }

    private static boolean containsName(ArrayList<String> names, String name)
    {
        for (String each : names)
            if (each.equalsIgnoreCase(name))
                return true;
        return false;
    }
}
