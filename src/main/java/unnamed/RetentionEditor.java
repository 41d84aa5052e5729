/*
 * A list panel for retention sets: it loads the sets from the session, filters the rows by the
 * value picked in a combo box plus a two-field match, and formats selected columns for display.
 * Labels and field keys come from the strings table, which the static initializer fills before any
 * instance exists. init wires the combo so that each selection triggers refresh, and accepts then
 * reads the combo's current index and text. Selecting a row opens an edit dialog and reloads with
 * its result.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.ComboField2;
import shop.LabelField2;
import shop.QueryBuilder;
import shop.Widgets;
import shop.func.Formatter;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class RetentionEditor extends BasePanel {
	final AppServices context;
	/**
	 * Filled once in the static block; every label and field key in this class is read from here
	 * by index.
	 */
	private static final String[] strings;
	
	static {
		final String[] decoded = new String[23];
		// The returned count is the next free slot, so the second call appends its strings after
		// the first part's instead of overwriting them.
		final int count = decodePart("", 34, 40, decoded, 0);
		decodePart("", 7, 44, decoded, count);
		strings = decoded;
	}
	
	RetentionEditor(final AppServices context, final Composite composite, final String[] array) {
		super(composite, array);
		this.context = context;
	}
	
	// Decodes one part of the string table: the first chunk has the given length, each later chunk is preceded by its length char.
	private static int decodePart(final String data, final int firstLength, final int seed, final String[] target, int count) {
		int position = 0;
		int length = firstLength;
		while (true) {
			final char[] chars = data.substring(position, position + length).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (seed ^ mask(index)));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) {
				return count;
			}
			length = data.charAt(position);
			position++;
		}
	}
	
	/**
	 * Gives the per-position key, repeating every 7 characters; decodePart XORs it with the seed,
	 * so index 9 with seed 44 gives 79 ^ 44 = 99.
	 */
	private static int mask(final int index) {
		switch (index % 7) {
			case 0:
				return 115;
			case 1:
				return 4;
			case 2:
				return 79;
			case 3:
				return 93;
			case 4:
				return 65;
			case 5:
				return 74;
			default:
				return 57;
		}
	}
	
	@Override
	protected void init() {
		// The status label is added only when the entry holds that key; its text is the entry's
		// double value with a fixed suffix appended.
		if (this.context.entry.hasKey(RetentionEditor.strings[9])) {
			new LabelField2(DisplayHolder.statusArea, RetentionEditor.strings[2], this.context.entry.getDouble(RetentionEditor.strings[22]) + RetentionEditor.strings[11]).create();
		}
		this.createToolbar();
		this.layoutBar();
		this.context.combo = new ComboField2(DisplayHolder.filterArea, new QueryBuilder(this.context.source).select(RetentionEditor.strings[8]).from(RetentionEditor.strings[6]));
		// Event type 13 is SWT.Selection, so each new combo choice re-runs the row filter through
		// refresh.
		this.context.combo.addListener(13, (Listener & Serializable) e -> {
			this.refresh();
		});
	}
	
	@Override
	protected void clearState() {
		this.context.session.setActiveNode(DriveType.RETENTIONSET);
	}
	
	@Override
	protected TResult loadResult() {
		try {
			return this.context.session.getRetentionSets();
		} catch (ServiceException ex) {
			Widgets.showError(ex.getMessage());
			return null;
		}
	}
	
	@Override
	protected TObject createTemplate() {
		return this.context.session.getTemplate(RetentionEditor.strings[10]);
	}
	
	@Override
	public String formatValue(final TObject tObject, final String s) {
		// Column names are compared ignoring case and the first match wins; any column not listed
		// is shown as its raw value.
		if (s.equalsIgnoreCase(RetentionEditor.strings[12])) {
			return Formatter.format(tObject.get(s), Formatter.MB);
		}
		if (s.equalsIgnoreCase(RetentionEditor.strings[7])) {
			// One stored value is replaced by fixed text; any other value is shown with a unit
			// suffix appended.
			return (tObject.get(s).equalsIgnoreCase(RetentionEditor.strings[17])) ? RetentionEditor.strings[21] : (tObject.get(s) + RetentionEditor.strings[16]);
		}
		if (s.equalsIgnoreCase(RetentionEditor.strings[20])) {
			return ValueFormatter.format(tObject.get(s));
		}
		return tObject.get(s);
	}
	
	@Override
	protected boolean accepts(final TObject tObject) {
		// Index 0 of the combo lets every row through; any other choice keeps only rows whose
		// field equals the combo text exactly.
		final boolean selected = this.context.combo.getSelectedIndex() == 0 || tObject.equalsAny(RetentionEditor.strings[14], new String[] { this.context.combo.getText() });
		if (!selected) {
			return false;
		}
		final String[] array = new String[2];
		array[0] = RetentionEditor.strings[19];
		array[1] = RetentionEditor.strings[3];
		// Rows that pass the combo test must still match on at least one of these two fields.
		return this.matchesAny(tObject, array);
	}
	
	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this, this.context.session).start();
	}
	
	@Override
	public void onNew() {
	}
	
	@Override
	public void onSelect(final TObject tObject) {
		// The dialog's return value is handed straight to reload.
		this.reload(new RetentionSetEditDialog(this.context.session, tObject).show());
	}
	
	@Override
	public void onDelete(final TObject tObject) {
		this.reload(new RecordDeleter(this.context.session, this).show());
	}
	
	@Override
	protected void createDetails(final Composite composite, final TObject tObject) {
	}
}
