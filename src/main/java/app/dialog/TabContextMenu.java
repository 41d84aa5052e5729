/*
 * Builds the menu for the tab selected in the folder, which must be a ConnectionTab or the cast
 * throws. It adds a console entry and a dashboard entry, each only when the tab does not list that
 * name among its hidden names.
 */
package app.dialog;

import org.eclipse.swt.custom.CTabFolder;

import unnamed.ConnectionTab;

/**
 * The context menu of a server's tab: the server's console and dashboard tabs.
 * The entries that the connection hides (ConnectionTab.hiddenNames) are left out.
 */
class TabContextMenu extends PopupMenu {

    TabContextMenu(final ShopView view, final CTabFolder folder) {
        super(folder);
        final ConnectionTab tab = (ConnectionTab) folder.getSelection();
        if (!tab.hiddenNames.contains(ConnectionTab.CONSOLE)) {
            add(ConnectionTab.CONSOLE, tab::openConsole);
        }
        if (!tab.hiddenNames.contains(ConnectionTab.DASHBOARD)) {
            add(ConnectionTab.DASHBOARD, tab::openDashboard);
        }
    }
}
