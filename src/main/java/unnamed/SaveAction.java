/*
 * Asks for confirmation, then regenerates the deduplication statistics of the selected file
 * spaces, with one server call per row giving its pool, node and file space.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BaseEditor;
import shop.BasePanel;
import shop.LabelField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * Generates anew the deduplication statistics of the virtual machine file spaces selected in a
 * list (their storage pool, node and file space), after a confirmation.
 */
class SaveAction extends BaseEditor {

	private static final long serialVersionUID = 1L;

	private final TResult rows;

	SaveAction(Session2 session, BasePanel panel) {
		super(session.getName(), session);
		// Rows with an empty STGPOOL_NAME are dropped, so a selection of only such rows leaves the
		// list empty and OK disabled.
		this.rows = panel.getSelectedRows().clone().filter(row -> !row.get("STGPOOL_NAME").isEmpty());
		setTitle("Deduplication statistics");
		setMessage(rows.isEmpty() ? "No file space with deduplication statistics is selected."
				: "Generate the deduplication statistics of these file spaces?");
		setOkEnabled(!rows.isEmpty());
	}

	@Override
	protected void createContents(Composite parent) {
		final Composite list = Widgets.createComposite(parent, 2);
		for (TObject row : rows) {
			// Each row is labelled with its node, and shows the file space with its pool in
			// parentheses, such as "FS1 (POOL1)".
			new LabelField(list, row.get("NODE_NAME"), row.get("FILESPACE_NAME") + " (" + row.get("STGPOOL_NAME") + ")");
		}
	}

	@Override
	protected boolean apply() throws ServiceException {
		for (TObject row : rows) {
			// Each call replaces the dialog's result, so the last row's outcome is the one kept; a
			// ServiceException ends the loop, and the later rows are not processed.
			setResult(session.generateDedupStats(row.get("STGPOOL_NAME"), row.get("NODE_NAME"), row.get("FILESPACE_NAME")));
		}
		return true;
	}
}
