package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.ComboField2;
import shop.HashAlgorithm;
import tobject.TResult;

/**
 * Picks rows out of a list (FilterEditor3): the list can be narrowed with two choice fields whose
 * choices the opener gives; the page's apply button takes the checked rows (the selected row when
 * none is checked) as the choice, which the opener reads with getChosen after the dialog closed.
 */
public class EditorModel extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	/** The two choice fields of the page (made by the page). */
	ComboField2 filter;
	ComboField2 secondary;
	/** The choices of the first field. */
	final ArrayList<String> source;
	/** The rows to pick from. */
	final TResult result;
	/** The choices of the second field. */
	final ArrayList<String> items;
	/** The dialog as the page reads the second field's choices (context.items). */
	final EditorModel context = this;

	private final String[] columns;
	private FilterEditor3 page;
	private TResult chosen = new TResult();

	public EditorModel(String title, TResult rows, String[] columns, ArrayList<String> firstChoices,
			ArrayList<String> secondChoices) {
		super(title, 1000, 650);
		this.result = rows == null ? new TResult() : rows;
		this.columns = columns;
		this.source = firstChoices == null ? new ArrayList<>() : firstChoices;
		this.items = secondChoices == null ? new ArrayList<>() : secondChoices;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		page = new FilterEditor3(this, area, columns, EnumSet.noneOf(HashAlgorithm.class));
		return area;
	}

	/** Takes the checked rows of the page (or its selected row) as the choice. */
	void apply() {
		if (page == null) {
			return;
		}
		final TResult checked = page.getCheckedRows();
		if (!checked.isEmpty()) {
			chosen = checked;
		} else if (page.getSelected() != null && !page.getSelected().isEmpty()) {
			chosen = new TResult().add(page.getSelected());
		} else {
			chosen = new TResult();
		}
	}

	/** The rows chosen last (empty when none). */
	public TResult getChosen() {
		return chosen.clone();
	}
}
