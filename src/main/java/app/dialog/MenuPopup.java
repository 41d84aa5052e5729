/*
 * Builds the header's main menu from the view's session. Administrators get three settings entries
 * and a separator above About; other users get About only. The new user entry opens the user form
 * and, for a client user, goes straight on to choosing that user's nodes.
 */
package app.dialog;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import app.ClientType;
import unnamed.AboutDialog;
import unnamed.ActionView;
import unnamed.BasePage;
import unnamed.ColumnConfig;
import unnamed.PanelHandler;
import unnamed.UserSettingsPage;

/**
 * The main menu of the header (not shown to demo users): for administrators the program's own
 * settings, each in a tab (the backup servers and the mail reports), and a new program user (a new
 * client user's visible nodes are chosen next); the about dialog for everyone.
 */
class MenuPopup extends PopupMenu {

    MenuPopup(final ShopView view, final Composite parent) {
        super(parent);
        if (view.session.hasAdminRights()) {
            add("Servers", () -> openView("Servers", area -> new PanelHandler().createContent(area)));
            add("Reports", () -> openView("Reports", area -> new ColumnConfig().createContent(area)));
            add("New user...", MenuPopup::newUser);
            addSeparator();
        }
        add("About", () -> new AboutDialog().open());
    }

    // the new user's form; once a client user is stored, the nodes that the user sees
    private static void newUser() {
        final UserSettingsPage page = new UserSettingsPage();
        // The node choice follows only when open returned true and the stored client type decodes
        // to ClientType.CLIENT; any other type ends here.
        if (page.open() && ClientType.fromCode(page.getSelection().getInt(BasePage.CLIENTTYPE)) == ClientType.CLIENT) {
            // The ActionView gets what AppBootstrap.settings.checkValue returns for the new user's
            // name.
            new ActionView(AppBootstrap.settings.checkValue(page.getSelection().get(BasePage.NAME))).open();
        }
    }
}
