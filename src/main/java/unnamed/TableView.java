/*
 * Keeps the members in one TResult that setValues fills from the candidates and that onNew and
 * onDelete change, handing each change back to the table with setResult. candidates() picks its
 * source by the owner's class and filters it by the form's domain. nameOf gives each row the name
 * by which members and candidates are compared, ignoring case.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.ChoiceDialog;
import shop.PageContext;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * The members table of the node forms (ReportRecord: ConfigTab creates, SettingsPage updates): the
 * rows are the members, which the form reads when it is saved (getResult, the table's column
 * values). The candidates are the objects of the domain chosen in the form (its appName): the
 * client schedules of the domain for SettingsPage (the node's associations), the nodes of the
 * domain for ConfigTab (the administrator's node authority). Add picks a candidate, delete removes
 * a member; either marks the table changed.
 */
class TableView extends BasePanel
{
    private static final String DOMAIN = "DOMAIN_NAME";
    /**
     * nameOf takes the first of these columns that is not empty. A schedule row gives its schedule
     * name, a row with an empty SCHEDULE_NAME and NODE_NAME N1 gives N1, and a row with neither
     * gives an empty name.
     */
    private static final String[] NAMES = { "SCHEDULE_NAME", "NODE_NAME" };

    private final ReportRecord owner;
    private final TResult members = new TResult();

    TableView(ReportRecord owner, Composite parent, PageContext context)
    {
        this.owner = owner;
        super(parent, context);
    }

    // the schedules or nodes of the form's domain
    private TResult candidates()
    {
        Session2 session = owner.session();
        // The filter runs on the clone, not on the rows the session returned.
        TResult rows = (owner instanceof SettingsPage ? session.loadDetailRows() : session.readObjects(true)).clone();
        // A null or empty domain keeps every candidate; otherwise domain names are compared
        // ignoring case.
        String domain = owner.appName == null ? "" : owner.appName;
        if (!domain.isEmpty())
            rows.filter(row -> row.get(DOMAIN).equalsIgnoreCase(domain));
        return rows;
    }

    // the name of a candidate or member
    private static String nameOf(TObject row)
    {
        for (String column : NAMES)
            if (!row.get(column).isEmpty())
                return row.get(column);
        return "";
    }

    @Override
    protected void init()
    {
        addToolItem("Add").addListener(SWT.Selection, (Listener & Serializable) event -> onNew());
        addToolItem("Remove").addListener(SWT.Selection, (Listener & Serializable) event -> {
            TObject row = getSelected();
            // Nothing happens when no row is selected.
            if (!row.isEmpty())
                onDelete(row);
        });
    }

    /** The members are the rows of the candidates whose column holds one of the values. */
    @Override
    public void setValues(String column, Collection<String> values)
    {
        members.reset();
        for (TObject row : candidates())
            for (String value : values)
                if (row.get(column).equalsIgnoreCase(value) || nameOf(row).equalsIgnoreCase(value))
                {
                    members.add(row);
                    break;
                }
        setResult(members);
    }

    @Override
    protected TResult loadResult()
    {
        return members;
    }

    @Override
    protected boolean accepts(TObject row)
    {
        return true;
    }

    /** Adds a candidate that is not a member yet. */
    @Override
    protected void onNew()
    {
        TResult choices = new TResult();
        for (TObject row : candidates())
            if (!containsName(nameOf(row)))
                choices.add(row);
        if (choices.isEmpty())
        {
            Widgets.showInfo("There is nothing more to add.");
            return;
        }
        TResult labels = new TResult();
        for (TObject row : choices)
            labels.add(new TObject().put("NAME", nameOf(row)));
        ChoiceDialog dialog = new ChoiceDialog("Add", labels, null);
        if (!dialog.open())
            return;
        members.add(choices.get(dialog.getSelection()));
        setResult(members);
        setChanged(true);
    }

    private boolean containsName(String name)
    {
        for (TObject member : members)
            if (nameOf(member).equalsIgnoreCase(name))
                return true;
        return false;
    }

    @Override
    protected void onDelete(TObject row)
    {
        members.removeObject(row);
        setResult(members);
        setChanged(true);
    }
}
