/*
 * A dialog that lays out the scripts list (ScriptListTab) with its columns; the list page fills
 * detailText with the lines of the selected script.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import shop.BaseDialog;

/**
 * The scripts of a backup server: the list of scripts, and the lines of the selected script in
 * a text field that can be copied.
 */
public class ScriptsView extends BaseDialog {

    /** The lines of the selected script (made by the list page's details). */
    Text detailText;

    public ScriptsView(Session2 session) {
        super(session);
    }

    @Override
    public void createContent(Composite parent) {
        // The columns of the list; the list tab gets this dialog so that it can reach detailText.
        new ScriptListTab(this, parent, new String[] { "NAME", "DESCRIPTION", "MANAGING_PROFILE", "CHG_TIME", "CHG_ADMIN" });
    }
}
