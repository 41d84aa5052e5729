/*
 * A dialog that holds the state of a volume search and shares it with SearchPanel. The constructor
 * fixes the session, the volume and the first pattern; createDialogArea builds the panel, which
 * assigns its fields back into searchCombo, optionCheckBox and the two count labels. Those fields
 * are null until the panel has set them.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.CheckBoxField;
import shop.ComboField;
import shop.LabelField2;

/**
 * The files on one volume of a backup server (the volume list of ReportPanel3 opens it): a dialog
 * with the search page (SearchPanel), which finds the files whose name, or whose path, matches the
 * pattern of its field ("%" and "_" as wildcards) and counts them by kind.
 */
public class SearchState extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    /** The columns of the contents of a volume that the page shows. */
    static final String[] COLUMNS = { "NODE_NAME", "FILESPACE_NAME", "HL_NAME", "LL_NAME", "TYPE", "FILE_SIZE" };

    /** The session of the server. */
    final Session2 service;
    /** The volume searched. */
    final String searchTarget;
    /** The pattern searched first (every file). */
    final String searchText = "%";
    /** The patterns offered by the search field. */
    final ArrayList<String> searchItems = new ArrayList<>();
    /** The fields of the page (set by the page). */
    ComboField searchCombo;
    /**
     * Set by the panel, like the field above.
     */
    CheckBoxField optionCheckBox;
    LabelField2 primaryCountLabel;
    LabelField2 secondaryCountLabel;

    public SearchState(Session2 service, String volume) {
        // The dialog opens 1000 by 640.
        super("Contents of volume " + volume, 1000, 640);
        this.service = service;
        this.searchTarget = volume;
        // The search field's list starts with "%", which as a like pattern matches every name.
        searchItems.add(searchText);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        // The panel gets this dialog as its shared state and the columns to show.
        new SearchPanel(this, area, COLUMNS);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is OK_ID labelled Close, so the dialog has no cancel.
        createButton(parent, IDialogConstants.OK_ID, "Close", true);
    }
}
