/*
 * Fills its area with a SettingsPage3 that lists the server's client option sets in five columns
 * and reaches the session through this view.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BaseDialog;

/**
 * The client option sets of a backup server.
 */
public class SettingsView extends BaseDialog {

    public SettingsView(Session2 session) {
        super(session);
    }

    @Override
    public void createContent(Composite parent) {
        new SettingsPage3(this, parent, new String[] { "OPTIONSET_NAME", "DESCRIPTION", "LAST_UPDATE_BY", "LAST_UPDATE", "PROFILE" });
    }
}
