/*
 * Shows the session's results as a table whose cells are formatted per column and colored from
 * boolean fields. loadResult asks the SessionState to load its results and then returns them.
 * accepts keeps a row if any of four columns matches. formatValue, getForeground and getBackground
 * each handle one or a few column names, and every other column goes to the base class or gets
 * null.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import app.dialog.SessionState;
import shop.BasePanel;
import shop.Widgets;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class FormattedLabelPage extends BasePanel {

	FormattedLabelPage(SessionState context, Composite parent, String[] names, EnumSet editable) {
		super(parent, names, editable);
		this.context = context;
	}

	@Override
	protected void init() {
		createTable();
		setVisibleRows(15);
	}

	@Override
	protected TResult loadResult() {
		// loadResults runs each time the panel loads, before context.results is read, so the table
		// uses what that call just produced.
		context.loadResults();
		return context.results;
	}

	@Override
	protected boolean accepts(TObject object) {
		return matchesAny(object, new String[] { strings[5], strings[8], strings[7], strings[6] });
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
	public String formatValue(TObject object, String column) {
		// The column name is tested with String.matches, so strings[0] is used as a regular
		// expression rather than as a plain name.
		if (column.matches(strings[0])) {
			return ValueFormatter.format(object.get(column));
		} else if (column.equalsIgnoreCase(strings[3]) && !object.isBlank(column)) {
			// Only a non-blank value gets here. If equalsAny matches the listed value, a fixed
			// label replaces it; otherwise the raw value is shown with a suffix appended.
			return object.equalsAny(column, new String[] { "" }) ? strings[2] : object.get(column) + strings[1];
		} else if (column.equalsIgnoreCase(strings[4])) {
			return object.get(column).toUpperCase();
		}
		// Any column not handled above keeps the base panel's formatting.
		return super.formatValue(object, column);
	}

	@Override
	protected Color getForeground(TObject object, String column) {
		// Color 13 is returned only for that one column when its boolean value is true; every
		// other case returns null.
		return column.equalsIgnoreCase(strings[10])
				&& object.getBool(column)
					? Widgets.color(13)
					: null;
	}

	@Override
	protected Color getBackground(TObject object, String column) {
		// Same rule as the foreground, with color 3 for a different column.
		return column.equalsIgnoreCase(strings[9])
				&& object.getBool(column)
					? Widgets.color(3)
					: null;
	}

	final SessionState context;

	private static final String[] strings;
	// Decodes the packed string table, stored in two parts with their own chunk length and seed.
	static {
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 21;
		int pos = -1;
		int seed = 23;
		boolean secondPart = false;
		int[] keys = { 74, 2, 77, 10, 64, 115, 107 };
		while (true) {
			pos++;
			// The XOR key for each char combines the part's seed with keys cycled by position, so
			// j = 8 uses keys[1].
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
			// The second part starts again at pos -1 with chunk length 6 and seed 56.
			chunkLength = 6;
			pos = -1;
			seed = 56;
			secondPart = true;
		}
		strings = decoded;
	}

}
