/*
 * Shows the servers of the user's session in a table and turns a chosen row into an open tab.
 * openServer decides between a tape library's page and a connection tab for a backup server, and
 * reuses a tab that the main view already has under that kind and name instead of making a second
 * one. The inner ServerTable reads its rows from SessionState, calls openServer from onSelect and
 * offers a log-in dialog from its tool bar. refresh rebuilds the whole area on every call.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.dialog.SessionState;
import shop.BasePanel;
import shop.HashAlgorithm;
import tobject.TObject;
import tobject.TResult;

/**
 * The first tab of the main view: the backup servers that the user may work with. Opening a row
 * (double click or Edit) opens the server's tab (a tape library's page, SetupPage, for a library),
 * or selects it when it is open already; the server can be tried with other credentials (SubmitDialog).
 */
public class ServerListTab extends BaseTab2 {

    private static final long serialVersionUID = 1L;

    public ServerListTab(CTabFolder folder) {
        super(folder, Feature.SERVERS, "Servers");
        // The server list tab has no close button.
        setShowClose(false);
    }

    @Override
    public void refresh() {
        // A new area and table on every refresh; show puts the new area in the tab.
        final Composite area = new Composite(getParent(), SWT.NONE);
        area.setLayout(new GridLayout(1, false));
        new ServerTable(area);
        show(area);
    }

    /**
     * Opens the tab of the server (a tape library's own page when the row is a library), or selects
     * it when it is open already.
     */
    void openServer(TObject server) {
        final DeviceQuery device = new DeviceQuery(server);
        // For the library models listed here the row opens the library page instead of a session
        // with the server.
        if (device.isModelOf(Flags.TS3500, Flags.TS4500)) {
            openLibrary(device);
            return;
        }
        // An open tab is found by kind TSM and the server's name, so a second open of the same
        // server selects the tab that is already there.
        BaseTab2 tab = SessionState.getInstance().mainView.findItemByTypeAndName(Feature.TSM, server.get(Session2.NAME));
        if (tab == null) {
            try {
                // Session2 rejects an empty row with a ServiceException, which ends here with a
                // message and no tab.
                final ConnectionTab connection = new ConnectionTab(getParent(), new Session2(server));
                connection.refresh();
                tab = connection;
            } catch (ServiceException e) {
                shop.Widgets.showError(e.getMessage());
                return;
            }
        }
        // The tab is selected whether it was new or found, and touch is called only on the server
        // path, not for libraries.
        getParent().setSelection(tab);
        SessionState.getInstance().touch();
    }

    private void openLibrary(DeviceQuery device) {
        final String name = device.getRecord().get(Session2.NAME);
        BaseTab2 tab = SessionState.getInstance().mainView.findItemByTypeAndName(Feature.VIEW, name);
        if (tab == null) {
            // The library page is built into the tab's area by the lambda, with the DeviceQuery of
            // the row.
            tab = new ViewTab(getParent(), name, area -> new SetupPage(device).createContents(area));
            tab.refresh();
        }
        getParent().setSelection(tab);
    }

    /** The table of the servers of the user's session. */
    private final class ServerTable extends BasePanel {

        ServerTable(Composite parent) {
            // The columns come from Session2's server-row names; NO_DETAILS is passed with them.
            super(parent, new String[] { Session2.NAME, Session2.ADDRESS, Session2.PORT, Session2.ADMIN },
                    EnumSet.of(HashAlgorithm.NO_DETAILS));
        }

        @Override
        protected void init() {
            // tries the server with an administrator and password given by the user
            addToolItem("Log in...").addListener(SWT.Selection, (Listener & Serializable) event -> {
                final TObject row = getSelected();
                // An empty row means nothing is selected, and no dialog opens.
                if (!row.isEmpty()) {
                    new SubmitDialog(row).open();
                }
            });
        }

        @Override
        protected TResult loadResult() {
            // The rows are the servers held by the user's session.
            return SessionState.getInstance().getResults();
        }

        @Override
        protected boolean accepts(TObject row) {
            // The filter text is matched against the name and the address.
            return matchesAny(row, Session2.NAME, Session2.ADDRESS);
        }

        @Override
        protected void onSelect(TObject row) {
            // A double click or Edit opens the server.
            openServer(row);
        }
    }
}
