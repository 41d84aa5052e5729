/*
 * Shows info records as a table panel: while the setup page is still in its initial state it
 * reuses the page's sync result, and otherwise it loads info from the database. Background loading
 * goes through an ActionRunner bound to the setup page, every record is accepted, and one
 * attribute's cells are formatted by ValueFormatter.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class InfoPage extends BasePanel {
	final SetupPage context;
	private static final String ATTRIBUTE;

	// the attribute name is kept XOR-encoded and decoded once when the class loads
	static {
		final char[] chars = "".toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ (67 ^ mask(i)));
			i++;
		} while (i < chars.length);
		ATTRIBUTE = new String(chars).intern();
	}

	/**
	 * Gives the XOR value for each position, repeating every seven characters; the static block
	 * combines it with 67.
	 */
	private static int mask(int i) {
		switch (i % 7) {
			case 0:
				return 108;
			case 1:
				return 122;
			case 2:
				return 80;
			case 3:
				return 70;
			case 4:
				return 16;
			case 5:
				return 56;
			default:
				return 34;
		}
	}

	InfoPage(SetupPage setupPage, Composite g, String[] ops) {
		super(g, ops);
		this.context = setupPage;
		
	}

	@Override
	protected void init() {
	}

	@Override
	protected TResult loadResult() {
		// During initial setup the result already held by the setup page is reused instead of
		// querying the database.
		return context.initial?context.syncResult:context.database.loadInfo();
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(context, this).start();
	}

	@Override
	public String formatValue(TObject o, String attribute) {
		// The match ignores case, so any spelling of the attribute name gets ValueFormatter
		// output.
		if (attribute.equalsIgnoreCase(ATTRIBUTE))
			return ValueFormatter.format(o.get(attribute));
		return super.cellText(o, attribute);
	}
	
	@Override
	protected boolean accepts(TObject o) {
		// No filtering is done, so every loaded object is shown.
		return true;
	}

	@Override
	public void onNew() {
		
	}

	@Override
	public void onSelect(TObject o) {
	}

	@Override
	public void onDelete(TObject o) {
	}
	@Override
	protected void createDetails(Composite g, TObject o) {
		
	}
}
