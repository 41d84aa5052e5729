/*
 * Lists a server's client schedules followed by its administrative ones, and for the selected row
 * rebuilds the detail tabs of the shared folder. Whether a row is a client schedule is decided
 * everywhere by a non-empty DOMAIN_NAME: reread, onDelete and createDetails all branch on it. The
 * list's rows are also stored in owner.detailRows, and the new tabs in the owner's tab fields, so
 * the owner and the pages it builds work on the same data. Edits and deletes go to the server and
 * then reload the list.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BasePanel;
import shop.ComboField2;
import shop.DateFormats;
import shop.PageContext;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * The schedules of a server, the main page of OptionsTabPanel: one row per client schedule (with
 * its DOMAIN_NAME) and per administrative schedule (without one). The schedule selected in the
 * list gets its own tabs in the view's folder: its details and log (SettingsPage2), its
 * description and note, its objects (ActionPage3) and, for a client schedule, the nodes
 * associated with it (ScheduleTabController, which reaches the session and the row count of the
 * list through main). New opens ScheduleTab (an administrative schedule: a command run on the
 * server), edit opens ShopSettingsPage (either kind); the options of the server's client option
 * sets are shown in OptionsDialog.
 */
class ScheduleScreen extends BasePanel
{
    // columns of a client schedule and of its node associations
    private static final String DOMAIN = "DOMAIN_NAME";
    private static final String SCHEDULE = "SCHEDULE_NAME";
    private static final String OPTION_SET = "OPTIONSET_NAME";
    /**
     * The columns of the list on the Nodes tab, handed to ScheduleTabController as its page
     * context.
     */
    private static final String[] NODE_COLUMNS = { "NODE_NAME", DOMAIN, SCHEDULE, "CHG_TIME", "CHG_ADMIN" };

    /**
     * Supplies the session, the option sets, the page builders and the tab fields that init and
     * createDetails fill.
     */
    final OptionsTabPanel owner;
    /** The list itself, as the pages of a schedule reach it. */
    final ScheduleScreen main;
    /** The session of the view. */
    final Session2 context;
    /** The number of rows that the last page of associations read. */
    int rowCount;

    private final TabFolder folder;
    private TabItem nodesTab;
    private TabItem objectsTab;

    ScheduleScreen(OptionsTabPanel owner, Composite parent, PageContext context, TabFolder folder)
    {
        this.owner = owner;
        // The field context is the owner's session; the PageContext parameter of the same name
        // only goes to the base class.
        this.context = owner.baseSession;
        this.folder = folder;
        super(parent, context);
        this.main = this;
    }

    @Override
    protected void init()
    {
        setVisibleRows(12);
        // The option-set combo and the Options button exist only when the owner has option sets;
        // otherwise owner.listFilter is not set here and showOptions cannot be reached.
        if (owner.optionalRows != null && !owner.optionalRows.isEmpty())
        {
            owner.listFilter = new ComboField2(toolbar.composite, "Option set", owner.optionalRows.values(OPTION_SET), "");
            // The lambda is cast to the intersection with Serializable so that the listener object
            // is serializable.
            addToolItem("Options").addListener(SWT.Selection, (Listener & Serializable) event -> showOptions());
        }
    }

    /** The options of the option set chosen in the tool bar. */
    private void showOptions()
    {
        String optionSet = owner.listFilter.getText();
        // An empty combo text stops with a message before any dialog opens.
        if (optionSet.isEmpty())
        {
            Widgets.showError("Choose an option set.");
            return;
        }
        new OptionsDialog(owner, optionSet, false).open();
    }

    @Override
    protected TResult loadResult()
    {
        // The rows are kept in owner.detailRows as well as returned, so the owner sees the list
        // the table shows.
        owner.detailRows = schedules(context);
        return owner.detailRows;
    }

    /** The client schedules, then the administrative ones. */
    static TResult schedules(Session2 session)
    {
        // Client schedules come first and administrative schedules are appended after them; the
        // administrative rows have no DOMAIN_NAME, which is what marks them in the rest of this
        // class.
        TResult rows = session.loadDetailRows().clone();
        for (TObject row : session.listItems())
            rows.add(row);
        return rows;
    }

    // the schedule as the server has it now; empty when it no longer exists
    private TObject reread(TObject row)
    {
        // An administrative schedule is looked up by name alone in ADMIN_SCHEDULES; no row found
        // gives an empty object, the same as Session2.loadSchedule gives for a client schedule
        // that no longer exists.
        if (row.get(DOMAIN).isEmpty())
        {
            TResult found = context.findCodes(row.get(SCHEDULE));
            return found.isEmpty() ? new TObject() : found.first().clone();
        }
        return context.loadSchedule(row.get(DOMAIN), row.get(SCHEDULE));
    }

    @Override
    protected boolean accepts(TObject row)
    {
        // Every row is accepted.
        return true;
    }

    /** The tabs of the selected schedule, after the list's own tab. */
    @Override
    protected void createDetails(Composite area, TObject row)
    {
        TabItem[] items = folder.getItems();
        // Every tab after the first (the list's own) is disposed together with its page, so
        // selecting another row replaces the detail tabs instead of adding more.
        for (int i = 1; i < items.length; i++)
        {
            if (items[i].getControl() != null)
                items[i].getControl().dispose();
            items[i].dispose();
        }
        // The new items are stored in the owner's fields, which then refer to the tabs of this
        // row.
        owner.dataTab = addTab("Details", owner.buildDetailPage(folder, row));
        owner.nameTab = addTab("Description", owner.buildNamePage(folder, row));
        owner.valueTab = addTab("Note", owner.buildValuePage(folder, row));
        objectsTab = addTab("Objects", owner.buildOptionsPage(folder, row));
        // linkTab and objectsTab are the same item.
        owner.linkTab = objectsTab;
        // Administrative schedules have no node associations, so they stop after four tabs and no
        // Nodes tab is made.
        if (row.get(DOMAIN).isEmpty())
            return;
        Composite nodes = Widgets.createPage(folder, 1);
        nodesTab = addTab("Nodes", nodes);
        PageContext nodeColumns = PageContext.create("nodes", NODE_COLUMNS);
        // The controller gets this screen, from which it reaches the session (context) and
        // rowCount through main.
        new ScheduleTabController(this, nodes, nodeColumns, row, nodesTab);
        owner.firstTab = nodesTab;
    }

    private TabItem addTab(String text, Composite page)
    {
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(text);
        item.setControl(page);
        return item;
    }

    /** New schedule. */
    @Override
    protected void onNew()
    {
        // The dialog's outcome from open is passed straight to reload.
        reload(new ScheduleTab(context).open());
    }

    /** Edits the schedule as the server has it now. */
    @Override
    protected void onSelect(TObject row)
    {
        // The edit form gets the record as read from the server now, not the list row; a schedule
        // deleted elsewhere gives an empty record, a message and a reload.
        TObject schedule = reread(row);
        if (schedule.isEmpty())
        {
            Widgets.showError("The schedule " + row.get(SCHEDULE) + " no longer exists.");
            reload(true);
            return;
        }
        reload(new ShopSettingsPage(context, schedule).open());
    }

    @Override
    protected void onDelete(TObject row)
    {
        String name = row.get(SCHEDULE);
        boolean client = !row.get(DOMAIN).isEmpty();
        if (!Widgets.confirm("Delete the schedule " + name + (client ? " of the domain " + row.get(DOMAIN) : "") + "?"))
            return;
        // A client schedule is deleted as "delete schedule DOMAIN NAME"; an administrative one
        // goes through deleteObject, so "delete schedule ? TYPE=?" is bound to, for example,
        // delete schedule 'NIGHTLY' TYPE='ADMINISTRATIVE'.
        TResult done = client ? context.deleteSchedule(row.get(DOMAIN), name)
                : context.deleteObject("schedule", new TObject().put("TYPE", "ADMINISTRATIVE"), name);
        shop.Counter.check(done);
        // The list is reloaded after the delete.
        reload(true);
    }

    @Override
    protected String formatValue(TObject row, String column)
    {
        // Every column is shown through DateFormats.format.
        return DateFormats.format(row.get(column));
    }
}
