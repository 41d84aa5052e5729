/*
 * Lists the recipient addresses of the report definition being edited and lets the user add,
 * change and remove them. Rows are read from the stored settings only when the definition has a
 * positive number; otherwise the list starts empty. Adding and deleting replace the panel's result
 * with a changed clone, while an edit changes the row in place and then refreshes. The Model joins
 * one column of the current rows into a comma-separated string for the host editor.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import shop.BasePanel;
import shop.PageContext;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The recipients of a report definition in its editor (OptionsPage): the addresses stored for the
 * definition, to which the user adds addresses and from which he removes them. The editor stores
 * them with the definition through {@link #getModel()}.
 */
class RecipientListPanel extends BasePanel {

	/** Column of a recipient's address. */
	static final String ADDRESS = "ADDRESS";

	/** The rows of the list as the editor reads them. */
	final class Model {
		/** The values of a column of all rows, separated by commas. */
		String getValue(String column) {
			// A row without the requested column falls back to its ADDRESS, and empty values are
			// dropped, so rows "a@x", "" and "b@y" give "a@x,b@y" with no stray comma.
			ArrayList<String> values = new ArrayList<>();
			for (TObject row : getResult()) {
				String value = row.hasKey(column) ? row.get(column) : row.get(ADDRESS);
				if (!value.isEmpty()) {
					values.add(value);
				}
			}
			return String.join(",", values);
		}
	}

	final OptionsPageBase host;
	private final Model model = new Model();

	RecipientListPanel(OptionsPageBase host, Composite parent, PageContext context) {
		this.host = host;
		// Assigned before the superclass constructor runs, so host is already set should that
		// constructor call the overridden loadResult.
		super(parent, context);
	}

	Model getModel() {
		return model;
	}

	@Override
	protected void init() {
		createToolbar();
	}

	@Override
	protected TResult loadResult() {
		// A number of zero or less means the definition is not stored yet, so there is nothing to
		// read and the list starts empty.
		int reportId = host.definition().getInt(OptionsPageBase.ID);
		return reportId > 0 ? AppBootstrap.settings.getRecipients(reportId) : new TResult();
	}

	@Override
	protected boolean accepts(TObject row) {
		return matchesAny(row, ADDRESS);
	}

	@Override
	protected void onNew() {
		RecipientEditor editor = new RecipientEditor("");
		if (editor.open()) {
			// The new row goes into a clone, which then replaces the current result through
			// setResult; the row is added only when the dialog ends with OK.
			TResult rows = getResult().clone();
			rows.add(new TObject().put(ADDRESS, editor.address));
			setResult(rows);
		}
	}

	@Override
	protected void onSelect(TObject row) {
		RecipientEditor editor = new RecipientEditor(row.get(ADDRESS));
		if (editor.open()) {
			row.put(ADDRESS, editor.address);
			refresh();
		}
	}

	@Override
	protected void onDelete(TObject row) {
		TResult rows = getResult().clone();
		// Removes every row whose address equals the chosen one ignoring case, so "A@x" and "a@x"
		// both go at once.
		rows.filter(other -> !other.get(ADDRESS).equalsIgnoreCase(row.get(ADDRESS)));
		setResult(rows);
	}

	/** Asks for one mail address. */
	private static final class RecipientEditor extends shop.BaseEditor {
		private static final long serialVersionUID = 1L;
		private shop.TextField field;
		private final String initial;
		String address = "";

		RecipientEditor(String initial) {
			super("Recipient");
			this.initial = initial;
			setMessage("Mail address of the recipient");
		}

		@Override
		protected void createContents(Composite parent) {
			Composite grid = Widgets.createComposite(parent, 2);
			field = new shop.TextField(grid, "Address", initial, 255).required();
		}

		@Override
		protected boolean apply() {
			if (!validate(field)) {
				return false;
			}
			String value = field.getValue().trim();
			// The value is trimmed first, then must have exactly one '@' with at least one
			// character that is neither '@' nor white space on each side: "a@b" passes, "a@b@c"
			// and "a b@c" fail, and no dot is required.
			if (!value.matches("[^@\\s]+@[^@\\s]+")) {
				setErrorMessage("This is not a mail address.");
				return false;
			}
			address = value;
			return true;
		}
	}
}
