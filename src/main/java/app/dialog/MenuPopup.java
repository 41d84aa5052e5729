package app.dialog;

import org.eclipse.swt.widgets.Composite;

import unnamed.AboutDialog;
import unnamed.ColumnConfig;
import unnamed.PanelHandler;
import unnamed.UserSettingsPage;

/**
 * The main menu of the header (not shown to demo users): for administrators the program's own
 * settings, each in a tab (the backup servers and the mail reports), and a new program user; the
 * about dialog for everyone.
 */
class MenuPopup extends PopupMenu {

    MenuPopup(final ShopView view, final Composite parent) {
        super(parent);
        if (view.session.hasAdminRights()) {
            add("Servers", () -> openView("Servers", area -> new PanelHandler().createContent(area)));
            add("Reports", () -> openView("Reports", area -> new ColumnConfig().createContent(area)));
            add("New user...", () -> new UserSettingsPage().open());
            addSeparator();
        }
        add("About", () -> new AboutDialog().open());
    }
}
