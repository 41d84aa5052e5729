/*
 * Creates a retention rule on the server from a new RETRULES record: its name, description and
 * retention, defined under the rule's name.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import tobject.TResult;

/**
 * Defines a retention rule: its name, description and how many days its retention sets are kept
 * (the server's defaults apply to the rest).
 */
class RuleCreateDialog extends ObjectForm {

	private static final long serialVersionUID = 1L;

	RuleCreateDialog(Session2 session) {
		super("New retention rule", session, session.newObject("RETRULES"));
		setDescription("Define a retention rule.");
	}

	@Override
	protected void createContents(Composite parent) {
		final Composite grid = grid(parent);
		name(grid, record.getTypeName("RULE_NAME"), "RULE_NAME");
		text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
		number(grid, record.getTypeName("RETENTION"), "RETENTION", "RETENTION", 30, 1, 36500);
	}

	@Override
	TResult store() throws ServiceException {
		// Upper-cased into the record before the define call, so for "daily" both the record and
		// the name passed hold "DAILY".
		record.put("RULE_NAME", record.get("RULE_NAME").toUpperCase());
		return session.defineObject("retrule", parameters(), record.get("RULE_NAME"));
	}
}
