/*
 * Builds one text field per entry of a row, labelled by the key's type name, and on OK copies back
 * only the values the user changed. The row is changed in place; nothing is sent to a server here.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.BaseEditor;
import shop.TextField;
import shop.Widgets;

import tobject.Property;
import tobject.TObject;

/**
 * Edits a row of a basket of the file view (SyncTabsView.openRecord) before it is sent in a job: one
 * field per value of the row; OK writes the changed values into the row.
 */
class RecordEditor extends BaseEditor {

	private static final long serialVersionUID = 1L;

	private final TObject row;
	/**
	 * Insertion order matches the row's order, so apply visits the fields in the order in which
	 * they were shown.
	 */
	private final LinkedHashMap<String, TextField> fields = new LinkedHashMap<>();

	RecordEditor(SyncTabsView view, TObject row) {
		super(SyncTable.titleOf(row));
		this.row = row;
		setResizable(true);
		setWidth(640);
	}

	@Override
	protected void createContents(Composite parent) {
		final Composite grid = Widgets.createComposite(parent, 2);
		for (Map.Entry<String, Property> entry : row) {
			final String key = entry.getKey();
			fields.put(key, new TextField(grid, Property.typeNameOf(key), row.get(key), 1024));
		}
	}

	@Override
	protected boolean apply() {
		fields.forEach((key, field) -> {
			// Unchanged values are skipped, so an entry of the row is rewritten only when its text
			// was edited.
			if (!field.getText().equals(row.get(key))) {
				row.put(key, field.getText());
			}
		});
		return true;
	}
}
