/*
 * Base of the pop-up menus. A subclass adds its entries in its constructor through add and
 * addSeparator, in display order, and the caller shows the SWT Menu. Every entry first touches the
 * session and then runs its action. openView keeps one tab per view name in the main view's tab
 * folder.
 */
package app.dialog;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import unnamed.BaseTab2;
import unnamed.Feature;
import unnamed.ViewTab;

/**
 * A pop-up menu of the main view; the caller places it (getPopup().setLocation) and shows it.
 */
abstract class PopupMenu {

    /** What an entry does. */
    interface Action extends Serializable {
        /**
         * Extends Serializable so that the selection listener, which captures the action, stays
         * serializable as a whole.
         */
        void run();
    }

    private final Menu popup;

    PopupMenu(final Control owner) {
        popup = new Menu(owner);
    }

    public Menu getPopup() {
        return popup;
    }

    /** Adds an entry that runs the action, touching the session first. */
    final void add(final String text, final Action action) {
        final MenuItem item = new MenuItem(popup, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, (Listener & Serializable) event -> {
            // Touching comes first, so it happens even when the action throws or logs the user
            // out.
            SessionState.getInstance().touch();
            action.run();
        });
    }

    final void addSeparator() {
        new MenuItem(popup, SWT.SEPARATOR);
    }

    /** Opens the view in a tab of the main view, or selects its tab when it is open already. */
    static void openView(final String name, final ViewTab.Builder builder) {
        final ShopView view = SessionState.getInstance().mainView;
        // The tab is found by feature type and name, so two views with the same name share one
        // tab.
        BaseTab2 tab = view.findItemByTypeAndName(Feature.VIEW, name);
        if (tab == null) {
            tab = new ViewTab(view.tabFolder, name, builder);
            // A new tab is refreshed once when it is made; a tab that is already open is only
            // selected and keeps what it shows.
            tab.refresh();
        }
        view.tabFolder.setSelection(tab);
    }
}
