/*
 * A dialog that lays out the server-group list (ServerGroupTab), whose details show the members of
 * the selected group.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BaseDialog;

/**
 * The server groups of a backup server: the list of groups, and the members of the selected
 * group in its details (ConnectTask).
 */
public class ServerGroupsView extends BaseDialog {

    public ServerGroupsView(Session2 session) {
        super(session);
    }

    @Override
    public void createContent(Composite parent) {
        // The columns of the group list.
        new ServerGroupTab(this, parent, new String[] { "GROUP_NAME", "DESCRIPTION", "LAST_UPDATE_BY", "LAST_UPDATE" });
    }
}
