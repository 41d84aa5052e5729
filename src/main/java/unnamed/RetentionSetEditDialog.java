/*
 * Shows a retention set's number and rule as fixed labels and its description and retention as
 * editable fields, and on OK sends the parameters as an update of that set. After the update, the
 * session's retention-set data is reset so that later reads fetch it again.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

/**
 * Changes a retention set: its description and how many days it is kept.
 */
class RetentionSetEditDialog extends ObjectForm {

	private static final long serialVersionUID = 1L;

	RetentionSetEditDialog(Session2 session, TObject set) {
		super("Retention set " + set.get("RETSET_ID"), session, set);
		setDescription("Change the description and the retention of the set.");
	}

	@Override
	protected void createContents(Composite parent) {
		final Composite grid = grid(parent);
		new LabelField(grid, record.getTypeName("RETSET_ID"), record.get("RETSET_ID")).emphasize();
		new LabelField(grid, record.getTypeName("RULE_NAME"), record.get("RULE_NAME"));
		text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
		// The retention field accepts at most nine characters.
		text(grid, record.getTypeName("RETENTION"), "RETENTION", "RETENTION", 9);
	}

	@Override
	TResult store() throws ServiceException {
		final TResult done = session.updateObject("retset", parameters(), record.get("RETSET_ID"));
		session.reset(DriveType.RETENTIONSET);
		return done;
	}
}
