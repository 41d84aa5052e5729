package app.dialog;

import org.eclipse.swt.widgets.Composite;

import unnamed.StatsTabPanel;

/**
 * The menu of the signed-in user in the header: the statistics of the servers, and logging out.
 */
class FeaturePopup extends PopupMenu {

    FeaturePopup(final Composite parent) {
        super(parent);
        add("Statistics", () -> openView("Statistics", area -> new StatsTabPanel().addTab(area)));
        addSeparator();
        add("Log out", () -> new LogoutPage().show());
    }
}
