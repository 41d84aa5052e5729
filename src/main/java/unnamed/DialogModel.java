/*
 * Builds the session view. createContent fills modeItems with the distinct STATE values of the
 * server's sessions, then creates SearchPanel2 with the fixed columns. The label, check box and
 * combo fields are not set here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.BaseDialog;
import shop.CheckBoxField;
import shop.ComboField;
import shop.ComboField2;
import shop.LabelField2;

/**
 * The view of the client sessions on the server (SearchPanel2), with its filters: the kind of
 * session, its state and whether it is flagged.
 */
public class DialogModel extends BaseDialog {

	LabelField2 statusLabel;
	CheckBoxField flagCheckBox;
	ComboField sourceCombo;
	ComboField2 modeCombo;

	/** The choices of the kind filter: all, then the kinds 2, 0 and 1 in the order the page tests them. */
	final ArrayList<String> sourceItems = new ArrayList<>(List.of("All", "Remote", "Local", "Other"));
	/** The states of the sessions, for the state filter. */
	final ArrayList<String> modeItems = new ArrayList<>();

	private static final String STATE = "STATE";
	private static final String[] COLUMNS = { "SESSION_ID", "CLIENT_NAME", "STATE", "WAIT_SECONDS", "BYTES_SENT",
			"BYTES_RECEIVED", "SESSION_TYPE", "CLIENT_PLATFORM", "START_TIME" };

	public DialogModel(Session2 session) {
		super(session);
	}

	@Override
	public void createContent(Composite parent) {
		// The list is cleared first, so building the content again does not add the states twice.
		modeItems.clear();
		try {
			modeItems.addAll(session.loadItems(true).distinctValues(STATE));
		} catch (ServiceException e) {
			shop.Widgets.showError(e.getMessage());
		}
		new SearchPanel2(this, parent, COLUMNS);
	}
}
