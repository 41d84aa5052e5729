/*
 * A list panel for rules: it loads them from the session, formats and colours some columns, and
 * shows a tabbed detail view for the selected rule. Labels and field keys come from the strings
 * table built in the static initializer. Creating a rule opens a dialog and, once it is confirmed,
 * selects the new row by its key field. Deleting asks for confirmation, calls the session and
 * reloads. The detail view builds its first tab here and asks the shared context to build the
 * options and history tabs, keeping both TabItems on the context.
 */
package unnamed;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.dialog.SessionState;
import shop.BasePanel;
import shop.DateFormats;
import shop.InfoDialog;
import shop.LabelField;
import shop.Widgets;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class RuleTabsPage extends BasePanel {
	final AppServices context;
	private static final String[] strings;
	
	static {
		final String[] decoded = new String[30];
		// The first call's return value is where the second part begins writing in the 30-slot
		// array.
		final int count = decodePart("", 7, 79, decoded, 0);
		decodePart("", 4, 84, decoded, count);
		strings = decoded;
	}
	
	RuleTabsPage(final AppServices context, final Composite composite, final String[] array) {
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
	 * Key cycle of length 7; together with the seed it is XORed onto each character in decodePart.
	 */
	private static int mask(final int index) {
		switch (index % 7) {
			case 0:
				return 39;
			case 1:
				return 106;
			case 2:
				return 43;
			case 3:
				return 109;
			case 4:
				return 46;
			case 5:
				return 13;
			default:
				return 116;
		}
	}
	
	@Override
	protected void init() {
		this.createToolbar();
		this.createToolbar();
	}
	
	@Override
	protected TResult loadResult() {
		try {
			return this.context.session.getRules();
		} catch (ServiceException ex) {
			Widgets.showError(ex.getMessage());
			return null;
		}
	}
	
	@Override
	protected void clearState() {
		this.context.session.setActiveNode(DriveType.RULEMEMBERS);
	}
	
	@Override
	protected TObject createTemplate() {
		return this.context.session.getTemplate(RuleTabsPage.strings[14]);
	}
	
	@Override
	public String formatValue(final TObject tObject, final String s) {
		if (s.equalsIgnoreCase(RuleTabsPage.strings[5])) {
			// This column is turned into a yes/no word through yesNo rather than shown raw.
			return this.yesNo(tObject.getBool(s));
		}
		if (s.equalsIgnoreCase(RuleTabsPage.strings[0])) {
			// A single special value is swapped for fixed text; every other value gets a suffix.
			return (tObject.get(s).equalsIgnoreCase(RuleTabsPage.strings[23])) ? RuleTabsPage.strings[25] : (tObject.get(s) + RuleTabsPage.strings[22]);
		}
		if (s.equalsIgnoreCase(RuleTabsPage.strings[19])) {
			return ValueFormatter.format(tObject.get(s));
		}
		return tObject.get(s);
	}
	
	@Override
	protected Color getForeground(final TObject tObject, final String s) {
		if (s.equalsIgnoreCase(RuleTabsPage.strings[17])) {
			// Only this column gets a colour chosen from its boolean; null is returned for all
			// other columns.
			return this.flagColor(tObject.getBool(s));
		}
		return null;
	}
	
	@Override
	protected boolean accepts(final TObject tObject) {
		final String[] array = new String[2];
		array[0] = RuleTabsPage.strings[26];
		array[1] = RuleTabsPage.strings[15];
		// A row is kept when either of these two fields matches.
		return this.matchesAny(tObject, array);
	}
	
	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this, this.context.session).start();
	}
	
	@Override
	public void onNew() {
		final RuleCreateDialog dialog = new RuleCreateDialog(this.context.session);
		// The new row is selected only when the dialog reports success, using the key field read
		// from the dialog's result.
		if (dialog.show()) {
			this.selectRow(RuleTabsPage.strings[26], dialog.getResult().get(RuleTabsPage.strings[26]));
		}
	}
	
	@Override
	public void onSelect(final TObject tObject) {
		this.reload(new RuleSettingsPage(this.context.session, tObject).open());
	}
	
	@Override
	public void onDelete(final TObject tObject) {
		final String asText = tObject.getAsText(RuleTabsPage.strings[28]);
		// The confirmation text is a fixed prefix followed by the rule's field rendered as text;
		// declining skips deletion entirely.
		if (new InfoDialog(RuleTabsPage.strings[21] + asText).open()) {
			try {
				// The rule is deleted by its key field; reload(true) runs only after the call
				// succeeds, so on a ServiceException the list stays as it was and the error is
				// shown.
				this.context.session.deleteRule(tObject.get(RuleTabsPage.strings[26]));
				this.reload(true);
			} catch (ServiceException ex) {
				Widgets.showError(ex.getMessage());
			}
		}
	}
	
	/**
	 * Builds the rule's detail grid, one label per field, each captioned with the field's type
	 * name; the first label, the key field, is emphasized.
	 */
	private Composite createDetailsTab(final Composite composite, final TObject tObject) {
		final Composite panel = this.createGrid(composite);
		new LabelField(panel, tObject.getTypeName(RuleTabsPage.strings[26]), tObject.get(RuleTabsPage.strings[26])).emphasize();
		new LabelField(panel, tObject.getTypeName(RuleTabsPage.strings[5]), Boolean.valueOf(tObject.getBool(RuleTabsPage.strings[5])));
		new LabelField(panel, tObject.getTypeName(RuleTabsPage.strings[3]), tObject.get(RuleTabsPage.strings[3]).equalsIgnoreCase(RuleTabsPage.strings[7]) ? RuleTabsPage.strings[24] : (tObject.get(RuleTabsPage.strings[3]) + RuleTabsPage.strings[11]));
		new LabelField(panel, tObject.getTypeName(RuleTabsPage.strings[20]), tObject.get(RuleTabsPage.strings[2]));
		new LabelField(panel, tObject.getTypeName(RuleTabsPage.strings[6]), ValueFormatter.format(tObject.get(RuleTabsPage.strings[12])));
		new LabelField(panel, tObject.getTypeName(RuleTabsPage.strings[8]), ValueFormatter.format(tObject.get(RuleTabsPage.strings[8])));
		// This row appears only for rules that carry the key, since not every rule has it.
		if (tObject.hasKey(RuleTabsPage.strings[10])) {
			new LabelField(panel, tObject.getTypeName(RuleTabsPage.strings[1]), Boolean.valueOf(tObject.getBool(RuleTabsPage.strings[1])));
		}
		// The date is formatted from two fields of the rule.
		new LabelField(panel, tObject.getTypeName(RuleTabsPage.strings[27]), DateFormats.format(tObject.get(RuleTabsPage.strings[13]), tObject.get(RuleTabsPage.strings[18])));
		new LabelField(panel, tObject.getTypeName(RuleTabsPage.strings[29]), tObject.get(RuleTabsPage.strings[29]));
		return panel;
	}
	
	@Override
	protected void createDetails(final Composite composite, final TObject tObject) {
		final TabFolder folder = Widgets.createTabFolder(composite);
		// 768 is GridData.FILL_HORIZONTAL, so the tab folder stretches across the parent's width.
		folder.setLayoutData(new GridData(768));
		final TabItem item = new TabItem(folder, 0);
		item.setText(SessionState.translate(RuleTabsPage.strings[4]));
		item.setControl(this.createDetailsTab(folder, tObject));
		(this.context.optionsTab = new TabItem(folder, 0)).setText(RuleTabsPage.strings[9]);
		this.context.optionsTab.setControl(this.context.createOptionsControl(folder, tObject));
		(this.context.historyTab = new TabItem(folder, 0)).setText(RuleTabsPage.strings[16]);
		this.context.historyTab.setControl(this.context.createHistoryControl(folder, tObject));
	}
}
