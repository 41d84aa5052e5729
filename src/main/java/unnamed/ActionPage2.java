package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

class ActionPage2 extends BasePanel {
	final SetupPage context;
	private static final String[] STRINGS;

	// the strings are kept XOR-encoded in two packed blocks and decoded once when the class loads
	static {
		final String[] strings = new String[23];
		int count = unpack(strings, 0, "", '\u000b', 86);
		unpack(strings, count, "", '\u0016', 33);
		STRINGS = strings;
	}

	// each block holds length-prefixed segments; the first segment's length is passed in
	private static int unpack(String[] target, int index, String packed, int length, int key) {
		int pos = 0;
		while (true) {
			final char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
				i++;
			} while (i < chars.length);
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return index;
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static int mask(int i) {
		switch (i % 7) {
			case 0:
				return 84;
			case 1:
				return 73;
			case 2:
				return 11;
			case 3:
				return 55;
			case 4:
				return 12;
			case 5:
				return 9;
			default:
				return 44;
		}
	}

	ActionPage2(SetupPage context, Composite g, String[] ops) {
		super(g, ops);
		this.context = context;
	}

	@Override
	protected void init() {
		createToolbar();
		getButton(STRINGS[13]).addListener(SWT.Selection, (Listener & Serializable) e -> {
									new FirstDialog(context).open();
									});
		getButton(STRINGS[5]).addListener(SWT.Selection, (Listener & Serializable) e -> {
										new SecondDialog(context).open();
										});
		getButton(STRINGS[17]).addListener(SWT.Selection, (Listener & Serializable) e -> {
										new ThirdDialog(context).open();
										});
	}

	@Override
	protected TResult loadResult() {
		return context.initial?context.loadResult:context.database.loadActions();
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(context, this).start();
	}

	@Override
	protected boolean accepts(TObject o) {
		return matchesAny(o, new String[]{STRINGS[22], STRINGS[15]});
	}

	@Override
	public String formatValue(TObject o, String attribute) {
		if (attribute.equalsIgnoreCase(STRINGS[9]))
			return yesNo(o.equalsAny(attribute, new String[]{STRINGS[20]}));
		return super.cellText(o, attribute);
	}

	@Override
	protected Color getForeground(TObject o, String attribute) {
		if (attribute.equalsIgnoreCase(STRINGS[1]))
			return flagColor(o.equalsAny(attribute, new String[]{STRINGS[11]}));
		return null;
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
		final Composite tnr = getDetailArea();
		new LabelField(tnr, STRINGS[16], context.optionMap.get(o.get(STRINGS[12])));
	}
}
