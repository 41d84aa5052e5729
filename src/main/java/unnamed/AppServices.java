/*
 * Builds a two-tab dialog over retention sets and retention rules. createContent first loads the
 * status record into entry and the rule names into source for the sets page. It then makes
 * RETENTIONSET the session's active set and builds both pages. The rule page calls
 * createOptionsControl and createHistoryControl for a selected rule. createOptionsControl switches
 * the active set to RULEMEMBERS only for its query and then restores RETENTIONSET.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BaseDialog;
import shop.BaseDialog2;
import shop.ComboField2;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The view of the retention sets and the retention rules of the server: one tab with the sets
 * (RetentionEditor), one with the rules (RuleTabsPage); the detail tabs of a rule show its members
 * and the retention sets it made.
 */
public class AppServices extends BaseDialog {

	/** The server's status record; the sets page shows a value of it when it has one. */
	TObject entry = new TObject();
	/** The names of the rules, the choices of the rule filter of the sets page. */
	final ArrayList<String> source = new ArrayList<>();
	ComboField2 combo;
	TabItem optionsTab;
	TabItem historyTab;

	private static final String RULE = "RULE_NAME";
	private static final String[] SET_COLUMNS = { "RETSET_ID", RULE, "DESCRIPTION", "STATE", "PIT_DATE", "EXPIRATION_DATE",
			"RETENTION", "NUM_FILES", "LOGICAL_MB" };
	private static final String[] RULE_COLUMNS = { RULE, "DESCRIPTION", "RETENTION", "ACTIVE_STATE", "FREQUENCY",
			"START_DATE", "START_TIME", "LAST_UPDATE" };

	public AppServices(Session2 session) {
		super(session);
	}

	@Override
	public void createContent(Composite parent) {
		// A failure is shown but does not stop the view. The pages are still built with whatever
		// of entry and source was loaded.
		try {
			entry = session.getSettings(true);
			source.addAll(session.getRules().values(RULE));
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
		}
		// Set before the pages are built, because the sets page works on the active set.
		session.setActiveNode(DriveType.RETENTIONSET);
		final TabFolder folder = Widgets.createTabFolder(parent);
		final TabItem sets = new TabItem(folder, SWT.NONE);
		sets.setText("Retention sets");
		final Composite setArea = Widgets.createFillComposite(folder, 1);
		sets.setControl(setArea);
		new RetentionEditor(this, setArea, SET_COLUMNS);

		final TabItem rules = new TabItem(folder, SWT.NONE);
		rules.setText("Retention rules");
		final Composite ruleArea = Widgets.createFillComposite(folder, 1);
		rules.setControl(ruleArea);
		new RuleTabsPage(this, ruleArea, RULE_COLUMNS);
	}

	public void createControls(Composite parent) {
		createContent(parent);
	}

	/** The members of the rule (the rows of the rule members set with its name). */
	Control createOptionsControl(TabFolder folder, TObject rule) {
		final Composite area = Widgets.createFillComposite(folder, 1);
		session.setActiveNode(DriveType.RULEMEMBERS);
		// Only the member rows whose RULE_NAME equals this rule's name are shown.
		BaseDialog2.addTable(area, session.query(RULE, rule.get(RULE)));
		// the retention sets stay the active set: their page deletes through it
		session.setActiveNode(DriveType.RETENTIONSET);
		return area;
	}

	/** The retention sets that the rule made. */
	Control createHistoryControl(TabFolder folder, TObject rule) {
		final Composite area = Widgets.createFillComposite(folder, 1);
		TResult made;
		try {
			// The name match ignores case, so a set whose rule is "daily" belongs to rule "DAILY".
			made = session.getRetentionSets().clone().filter(row -> row.get(RULE).equalsIgnoreCase(rule.get(RULE)));
		} catch (ServiceException e) {
			// On failure the tab shows an empty table instead of an error.
			made = new TResult();
		}
		BaseDialog2.addTable(area, made);
		return area;
	}
}
