/*
 * Shows a table of TObject rows taken from a TResult given at construction, with a checkbox that
 * switches how rows are filtered and a button in each row. The checkbox is stored on the
 * ItemSelectionPanel wrapper, and toggling it refreshes the wrapper's table, which runs accepts
 * again. updateSummary places a button in each row (or only the first one when a pending key is
 * set). Each button opens a ViewDialog for its row and is enabled only when the wrapper's existing
 * results hold a matching object. Entries of strings are used as column and field names and
 * labels.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import app.dialog.SessionState;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.DateFormats;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ButtonTablePage extends BasePanel {

	ButtonTablePage(ItemSelectionPanel wrapper, Composite parent, String[] names, EnumSet editable, TResult result) {
		super(parent, names, editable);
		this.wrapper = wrapper;
		this.result = result;
	}

	@Override
	protected void init() {
		// The checkbox lives in FilterBar.container but is kept on the wrapper, so accepts below
		// reads the same state the user toggles.
		wrapper.helper = new CheckBoxField(FilterBar.container, strings[9], false);
		wrapper.helper.addListener(SWT.Selection, (Listener & Serializable) e -> wrapper.table.refresh());
		setVisibleRows(15);
		createTable();
	}

	@Override
	protected TResult loadResult() {
		return result;
	}

	@Override
	protected boolean accepts(TObject object) {
		// When the checkbox is checked, rows pass only through matchesSelection; when unchecked, a
		// row passes if matchesAny finds a match on either of the two listed columns.
		return wrapper.helper.isChecked()
				? matchesSelection(object)
				: matchesAny(object, new String[] { strings[6], strings[0] });
	}

	@Override
	protected void createDetails(Composite parent, TObject selected) {

	}

	@Override
	protected void startBackgroundLoad() {

	}

	@Override
	public void onSelect(TObject object) {
	}

	@Override
	public void onNew() {
	}

	@Override
	public void onDelete(TObject object) {
	}

	@Override
	protected void updateSummary() {
		// The pending key is read once, before the loop, so it decides the row limit for the whole
		// pass.
		String tag = SessionState.getPendingKey();
		for (TableItem item : getTable().getItems()) {
			TObject data = (TObject) item.getData();
			Button b = Widgets.createButton(getTable(), strings[19]);
			b.addListener(SWT.Selection, (Listener & Serializable) e -> {
				try {
					// The dialog's session is built from a format looked up by an integer field of
					// the row. A ServiceException is swallowed, so a failed click opens nothing
					// and shows no error.
					new ViewDialog(new Session2(DateFormats.lookup(data.getInt(strings[2]))), data.get(strings[11])).open();
				} catch (ServiceException ae) {
					// ignored
				}
			});
			// searchObj looks up two field/value pairs taken from this row, and the button is
			// enabled only if at least one existing result matches both.
			b.setEnabled(!wrapper.existingResults.searchObj(strings[16], data.get(strings[16]), strings[6], data.get(strings[6]))
					.isEmpty());
			addCellControl(60, b, item, strings[4]);
			// a set tag limits this to the first row
			if (tag != null) {
				break;
			}
		}
	}

	final TResult result;
	final ItemSelectionPanel wrapper;

	private static final String[] strings;
	// Decodes the packed string table, stored in two parts with their own chunk length and seed.
	static {
		String[] decoded = new String[20];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 11;
		int pos = -1;
		int seed = 24;
		boolean secondPart = false;
		int[] keys = { 44, 39, 125, 45, 116, 86, 125 };
		while (true) {
			// Skips the length character, or on the first pass moves pos from -1 to 0. For
			// example, with chunkLength 11 the chars 0 to 10 are read, and then pos becomes 11,
			// where the next length is stored.
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] ^= seed ^ keys[j % 7];
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			// The second part restarts at pos -1 with its own first chunk length and seed, and
			// stops the loop once it is used up.
			chunkLength = 2;
			pos = -1;
			seed = 94;
			secondPart = true;
		}
		strings = decoded;
	}
}
