/*
 * A closable tab for one server session. refresh builds a two-column area with the navigation tree
 * on the left and the page area on the right, and gives the tree the page area to fill. The open
 * methods look for an existing console or dashboard tab in the main view and reuse it. Otherwise
 * they create and refresh a new tab, then select it. A demo user loses the console entry of the
 * context menu.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import app.dialog.SessionState;
import shop.Widgets;

/**
 * The tab of one backup server: the server's navigation tree on the left and the page of the
 * selected node on the right. Its context menu (TabContextMenu) opens the server's console and
 * dashboard tabs.
 */
public class ConnectionTab extends BaseTab2 {

    private static final long serialVersionUID = 1L;

    /** The entries of the context menu. */
    public static final String CONSOLE = "Console";
    public static final String DASHBOARD = "Dashboard";

    /** The context-menu entries that this connection does not offer. */
    public final Collection<String> hiddenNames = new LinkedHashSet<>();

    private final Session2 session;

    public ConnectionTab(CTabFolder folder, Session2 session) {
        super(folder, Feature.TSM, session.getName());
        this.session = session;
        setShowClose(true);
        // a demo user sends no commands to the server
        if (SessionState.getInstance().isDemoUser()) {
            hiddenNames.add(CONSOLE);
        }
    }

    @Override
    public void refresh() {
        final Composite area = new Composite(getParent(), SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        area.setLayout(layout);
        final Composite pages = new Composite(area, SWT.NONE);
        pages.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        try {
            final MenuTreePanel tree = new MenuTreePanel(area, pages, session, "");
            // GridLayout places children in child order; pages was created first, so moving the
            // tree above it puts the tree in the left column.
            tree.getTree().moveAbove(pages);
        } catch (ServiceException e) {
            // If the tree cannot be built, the error is shown and the area is still shown, holding
            // only the empty page area.
            Widgets.showError(e.getMessage());
        }
        show(area);
    }

    /** Opens the console tab of this server, or selects it when it is open already. */
    public void openConsole() {
        // Console tabs are matched by the session's name, dashboard tabs below by its title.
        BaseTab2 tab = SessionState.getInstance().mainView.findItemByTypeAndName(Feature.CONSOLE, session.getName());
        if (tab == null) {
            tab = new ConsoleTab(getParent(), session);
            tab.refresh();
        }
        getParent().setSelection(tab);
    }

    /** Opens the dashboard tab of this server, or selects it when it is open already. */
    public void openDashboard() {
        BaseTab2 tab = SessionState.getInstance().mainView.findItemByTypeAndName(Feature.DASHBOARD, session.getTitle());
        if (tab == null) {
            tab = new DashboardTab(getParent(), session);
            tab.refresh();
            // refresh can leave the new dashboard tab disposed; then nothing is selected.
            if (tab.isDisposed()) {
                return;
            }
        }
        getParent().setSelection(tab);
    }
}
