/*
 * Fills the user menu with three entries. Statistics and All servers each open a named view tab
 * through openView, so a second click selects the same tab. A separator sets the logout entry
 * apart.
 */
package app.dialog;

import org.eclipse.swt.widgets.Composite;

import unnamed.PanelState;
import unnamed.StatsTabPanel;

/**
 * The menu of the signed-in user in the header: the statistics of the servers, the rows of all of them,
 * and logging out.
 */
class FeaturePopup extends PopupMenu {

    FeaturePopup(final Composite parent) {
        super(parent);
        add("Statistics", () -> openView("Statistics", area -> new StatsTabPanel().addTab(area)));
        add("All servers", () -> openView("All servers", PanelState::addTab));
        addSeparator();
        add("Log out", () -> new LogoutPage().show());
    }
}
