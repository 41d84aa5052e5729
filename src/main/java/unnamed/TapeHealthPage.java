/*
 * Builds a table panel whose rows come from the host's service query and whose filter combo,
 * stored on the shared host, drives both refreshes and row filtering. init must run first, because
 * it creates that combo and accepts reads it for every row. Cell text, foreground color, detail
 * columns and deletion are customised through the base panel's hooks. Every label, key and column
 * name is read by index from a string table that the static initializer fills once.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;
import app.Module;

import shop.BasePanel;
import shop.ComboField2;
import shop.DateFormats;
import shop.Widgets;
import shop.QueryBuilder;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class TapeHealthPage extends BasePanel {

	final PageHost host;
	/**
	 * Filled once when the class loads; each lookup below reads a fixed index, so reordering the
	 * table would change every one of those lookups.
	 */
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int offset = -1;
		outer:
		while (true) {
			int seed = 30;
			offset++;
			// The character at each offset gives the length of the next chunk, so offset and
			// chunkLength must advance together.
			String chunk = packed.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int step = seed;
				boolean decodedAll = charCount > 1;
				while (true) {
					if (decodedAll) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((offset += chunkLength) < packedLength) {
									chunkLength = packed.charAt(offset);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((offset += chunkLength) < packedLength) {
									chunkLength = packed.charAt(offset);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0016';
								offset = -1;
								break;
							}
							seed = 30;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						decodedAll = false;
						continue;
					}
					int position = index;
					while (true) {
						int key;
						switch (index % 7) {
						case 0:key = 63;break;
						case 1:key = 61;break;
						case 2:key = 112;break;
						case 3:key = 70;break;
						case 4:key = 88;break;
						case 5:key = 16;break;
						default:key = 80;break;
						}
						// Each character is XORed with the running step combined with one of seven
						// keys, picked by the character's index modulo 7.
						chars[position] = (char) (chars[position] ^ (step ^ key));
						index++;
						if (step != 0) {
							decodedAll = true;
							break;
						}
						position = step;
					}
				}
			}
		}
	}

	TapeHealthPage(final PageHost host, final Composite parent, final String[] modulePerms, final EnumSet permissions) {
		super(parent, modulePerms, permissions);
		this.host = host;
	}

	@Override
	protected void init() {
		// The combo is built over a query on the host service's source, limited to one column, and
		// is stored on the host so that accepts can read its selection later.
		final QueryBuilder qb = new QueryBuilder(this.host.service.source).withColumn(TapeHealthPage.strings[0]);
		this.host.filterCombo = new ComboField2(GuiContext.DISPLAY, qb);
		// SWT event type 13 is Selection, so each change of the combo reruns refresh; the
		// intersection cast makes the lambda serializable.
		this.host.filterCombo.addListener(13, (Listener & Serializable) event -> this.refresh());
		this.layoutBar();
		this.enableAutoRefresh(TapeHealthPage.strings[11], 240000);
	}

	@Override
	protected TResult loadResult() {
		return this.host.service.query();
	}

	@Override
	protected void clearState() {
		// Persists the encoded service options under a fixed key rather than resetting local
		// fields.
		this.host.service.save(TapeHealthPage.strings[20], this.host.service.encode(this.host.service.options));
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this).start();
	}

	@Override
	public String formatValue(final TObject recordSet, final String strKeyToResolve) {
		if (strKeyToResolve.equalsIgnoreCase(TapeHealthPage.strings[4])) {
			if (recordSet.isSet(strKeyToResolve)) {
				return "";
			}
			return ValueFormatter.format(recordSet.get(strKeyToResolve));
		}
		// Keys matching this pattern are shown upper-cased; any other key falls back to the base
		// panel's cell text.
		if (strKeyToResolve.matches(TapeHealthPage.strings[18])) {
			return recordSet.get(strKeyToResolve).toUpperCase();
		}

		return super.cellText(recordSet, strKeyToResolve);
	}

	@Override
	public void onNew() {
    }

	@Override
	public void onSelect(final TObject rowToEdit) {
    }

	@Override
	public void onDelete(final TObject rowToDelete) {
		// Nothing is deleted unless the user confirms. Each value selected in one column is then
		// deleted for this module, and the table reloads only once, after all the deletes.
		if (Widgets.confirm(TapeHealthPage.strings[5])) {
			this.getTable().getSelectedValues(TapeHealthPage.strings[16]).forEach(integer ->
					AppBootstrap.settings.delete(Module.TAPEHEALTH, integer));
			this.reload(true);
		} else {
			return;
		}
	}

	@Override
	protected boolean accepts(final TObject tableToFilter) {
		// A row is kept only when it satisfies the combo's date match and at least one of the five
		// named fields matches; failing either check rejects it.
		if (!DateFormats.matches(this.host.filterCombo, tableToFilter)) {
			return false;
		}
		if (!matchesAny(tableToFilter, TapeHealthPage.strings[10], TapeHealthPage.strings[17], TapeHealthPage.strings[13], TapeHealthPage.strings[2], TapeHealthPage.strings[9])) {
			return false;
		}
		return true;
	}

	@Override
	protected Color getForeground(final TObject recordSet, final String columnName) {
        if (columnName.equalsIgnoreCase(TapeHealthPage.strings[6])) {
			return Palette.HIGHLIGHT;
		}
		// Returning null leaves the color of every other column to the base panel.
		return null;
	}

	@Override
	protected void createDetails(final Composite parent, final TObject inputSet) {
		// Details are laid out in a single column, filled from the record using the given key.
		DateFormats.fill(this.createColumns(1), inputSet, TapeHealthPage.strings[8]);
	}

}
