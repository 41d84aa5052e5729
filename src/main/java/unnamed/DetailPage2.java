/*
 * Shows a detail panel of records queried for a date range and a combo selection, and styles table
 * cells by field values. A string table decoded once in the static initializer supplies the column
 * keys and labels. init adds a combo whose choice is written into the shared model and triggers a
 * reload. loadResult then queries the model's data source with the model's from and to dates and
 * that selection. Cell font, background and foreground are chosen per column from each record's
 * fields.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import tobject.TObject;
import tobject.TResult;

/**
 * Detail-Panel. Schrift und Hintergrund des Eintrages hängen von einem Feldwert
 * ab; eine weitere Spalte wird je nach Wert ggf. rot oder gelb angezeigt.
 */
class DetailPage2 extends shop.BasePanel {
	/**
	 * Filled once by the static block below; indexes into it name the columns and labels used
	 * throughout the class.
	 */
	private static final String[] strings;

	static {
		// Entschlüsselt die Zeichenkettentabelle
		final String[] decoded = new String[20];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int key = 11;
		boolean secondPart = false;
		// Each pass takes a chunk whose length was read from the character before it, XORs every
		// character with key ^ a mask picked by its position modulo 7, and stores the interned
		// result. When the first packed string is used up, the loop restarts on a second one with
		// its own key and first length, and stops after that one.
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 59;
						break;
					case 2:
						mask = 113;
						break;
					case 3:
						mask = 2;
						break;
					case 4:
						mask = 29;
						break;
					case 5:
						mask = 23;
						break;
					default:
						mask = 112;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = ' ';
			position = -1;
			key = 109;
			secondPart = true;
		}
		strings = decoded;
	}

	/**
	 * Shared with the rest of the page: the combo listener writes selection, loadResult reads the
	 * dates, selection and data source, and updateSummary reads defaults.
	 */
	final DetailModel model;

	DetailPage2(final DetailModel model, final Composite composite, final String[] asDetailTable, final EnumSet enumSet) {
		this.model = model;
		super(composite, asDetailTable, enumSet);
	}

	@Override
	protected void createDetails(final Composite composite, final TObject tObject) {
		final Composite detail = this.getDetailArea();
		final String[] strings = DetailPage2.strings;
		// Shows one field as a formatted label, then a label above a text widget holding another
		// field, fixed at height 40.
		new shop.LabelField(detail, strings[13], shop.func.ValueFormatter.format(tObject.get(strings[14])));
		shop.Widgets.addLabel(detail, strings[19]);
		final Text text = new Text(detail, 2122);
		text.setLayoutData(new GridData(768));
		text.setText(tObject.get(strings[10]));
		shop.Widgets.setHeight(text, 40);
	}

	@Override
	protected void updateSummary() {
		final String[] strings = DetailPage2.strings;
		// Selects the row whose value in this column equals the model's default for the same key.
		this.selectRow(strings[0], this.model.defaults.get(strings[0]));
	}

	@Override
	protected void init() {
		this.layoutBar();
		this.layoutBar();
		final shop.ComboField comboField = new shop.ComboField(displayHolder.composite, DetailPage2.strings[2], app.AppBootstrap.ignoredNames, DetailPage2.strings[9]).setWidth(100);
		// Event type 13 is SWT.Selection, and the intersection cast makes the lambda serializable.
		// Storing the value before reload(true) means the next loadResult queries with the new
		// selection.
		comboField.addListener(13, (Listener & Serializable) ((event) -> {
					this.model.selection = comboField.getValue();
					this.reload(true);
				}));
	}

	@Override
	protected TResult loadResult() {
		try {
			// Both dates are formatted with the same pattern before the query, and the result's
			// values are then passed through the date formatter.
			final TResult result = this.model.dataSource.query(this.model.fromDate.format(app.AppBootstrap.logTimestampFormat), this.model.toDate.format(app.AppBootstrap.logTimestampFormat), this.model.selection);
			result.apply(shop.DateFormats::format);
			return result;
		}
		catch (ServiceException ex) {
			return TResult.EMPTY;
		}
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this).start();
	}

	@Override
	protected boolean accepts(final TObject tObject) {
		// A record passes the filter when matchesAny finds a match in any of these four columns.
		final String[] to_SEARCH = new String[4];
		final String[] strings = DetailPage2.strings;
		to_SEARCH[0] = strings[7];
		to_SEARCH[1] = strings[8];
		to_SEARCH[2] = strings[0];
		to_SEARCH[3] = strings[1];
		return this.matchesAny(tObject, to_SEARCH);
	}

	@Override
	protected Font getFont(final TObject tObject, final String s) {
		// Highlighted font only in this column, and only when the field is not one of the listed
		// values; otherwise null.
		if (s.equalsIgnoreCase(DetailPage2.strings[0]) && !tObject.equalsAny(DetailPage2.strings[16], new String[] { "" })) {
			return highlightFont;
		}
		return null;
	}

	@Override
	protected Color getBackground(final TObject tObject, final String s) {
		if (s.equalsIgnoreCase(DetailPage2.strings[0])) {
			// Uses the same test as getFont, so highlighted cells are white and the others green.
			return tObject.equalsAny(DetailPage2.strings[16], new String[] { "" }) ? shop.Colors.CLOVERGREEN.color() : shop.Colors.WHITE.color();
		}
		return null;
	}

	@Override
	protected Color getForeground(final TObject tObject, final String s) {
		if (s.equalsIgnoreCase(DetailPage2.strings[15])) {
			// The field is upper-cased so the comparisons below ignore case: red for any of three
			// values, yellow for a fourth, and null for everything else and for other columns.
			final String upperCase = tObject.get(DetailPage2.strings[11]).toUpperCase();
			if (!upperCase.equals("") && !upperCase.equals("") && !upperCase.equals("")) {
				if (upperCase.equals("")) {
					return shop.Colors.YELLOW2.color();
				}
				return null;
			} else {
				return shop.Colors.RED.color();
			}
		}
		return null;
	}

	@Override
	public void onNew() {
	}

	@Override
	public void onSelect(final TObject tObject) {
	}

	@Override
	public void onDelete(final TObject tObject) {
	}
}
