/*
 * Loads the collocation groups into the service, then stacks a list page and, in a group below it,
 * a members page. The list page reads selectedId and refreshes detailPanel when another group is
 * selected.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import shop.BaseDialog;
import shop.BasePanel;
import shop.Widgets;

/**
 * The collocation groups of a backup server: the list of groups (SelectionPanel) and, below it,
 * the members of the selected group (GroupPanel).
 */
public class PanelContext extends BaseDialog {

    /** The name of the group whose members are shown. */
    String selectedId = "";
    /** The members page; the list page refreshes it when another group is selected. */
    BasePanel detailPanel;

    public PanelContext(Session2 session) {
        super(session);
    }

    @Override
    public void createContent(Composite parent) {
        // The groups are loaded before SelectionPanel is built, so the list page can show them
        // from the start.
        service.load(DriveType.COLLOCGROUP);
        final Composite content = Widgets.createFillComposite(parent, 1);
        new SelectionPanel(this, content, new String[] { "COLLOCGROUP_NAME", "DESCRIPTION", "CHG_ADMIN", "CHG_TIME" });
        final Group members = new Group(content, SWT.NONE);
        members.setLayout(new GridLayout(1, false));
        members.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The group is passed twice: as the parent to build in, and as a further argument that the
        // members page keeps.
        detailPanel = new GroupPanel(this, members, new String[] { "NODE_NAME", "COLLOCGROUP_NAME" }, members);
    }
}
