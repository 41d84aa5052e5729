package shop;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

import shop.func.MyShop;

import tobject.TResult;

public class ValueGroup {

	private final BasePanel table;
	TResult result;
	final Composite panel;
	private static final String[] STRINGS;

	// decodes the encrypted string table
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0003';
		int seed = 80;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 118;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 8;
					break;
				case 4:
					mask = 117;
					break;
				case 5:
					mask = 29;
					break;
				default:
					mask = 91;
					break;
				}
				chars[index] ^= (char) (seed ^ mask);
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = '\u0005';
			pos = -1;
			seed = 86;
			lastBlock = true;
		}
		STRINGS = decoded;
	}

	public ValueGroup(Composite parent, ArrayList<String> result, String text, int limit) {
		this(parent, ResultUtil.fromList(result), text, limit, STRINGS[6], STRINGS[4]);
	}

	public ValueGroup(Composite parent, TResult result, String text, int limit) {
		this(parent, result, text, limit, STRINGS[1], STRINGS[5]);
	}

	public ValueGroup(Composite parent, TResult result,
			String text, int limit, String... header) {
		this.result = result;
		panel = !text.isEmpty()
			? new Group(parent, 0) : new Composite(parent, 0);
		if (panel instanceof Group)
			((Group)panel).setText(text);
		panel.setLayout(Widgets.createGridLayout(1, 2, 2));
		panel.setLayoutData(new GridData(1808));
		table = new ResultTable(this, panel, header,
				EnumSet.of(HashAlgorithm.NO_HEADER, HashAlgorithm.NO_DETAILS), limit, header);
	}

	protected void init() {
	}

	public boolean hasItem() {
		return getValues()
			.contains(STRINGS[3]);
	}

	public void setEnabled(boolean enabled) {
		panel.setEnabled(enabled);
	}

	public void setHorizontalSpan(int span) {
		GridData gd = new GridData(1808);
		gd.horizontalSpan = span;
		panel.setLayoutData(gd);
	}

	public void setValues(ArrayList<String> values) {
		result = ResultUtil.fromList(values);
		table.reload(true);
	}

	public void setValues(List<String> values) { setValues(new ArrayList<>(values)); }

	public Table getTable() {
		return table.getTable();
	}

	public ArrayList<String> getValues() {
		return table.getResult().values(STRINGS[2]);
	}

	public TResult getResult() {
		return table.getResult();
	}

	public ArrayList<Integer> getIndexes() {
		return table.getResult().getIntColumn(STRINGS[2]);
	}

	public String getText() {
		return String.join("", table.getResult().values(STRINGS[0]));
	}

	public ValueGroup add(String value) {
		table.check(STRINGS[2],
			MyShop.toList(value));
		return this;
	}

	public ValueGroup addAll(ArrayList<String> values) {
		table.check(STRINGS[2], values);
		return this;
	}

	public boolean isValid() {
		return table.isValid();
	}

	public void refresh() {
		table.refresh();
	}

	/** Отмечены все строки. */
	public boolean isAllSelected() {
		return getResult().size() == result.size();
	}

	/** Отметить строку с этим значением (число или текст). */
	public void setValue(Object value) {
		add(String.valueOf(value));
	}

	/** Надпись под списком (например, единица или пояснение); пустая не показывается. */
	public ValueGroup setSuffix(String suffix) {
		if (suffix != null && !suffix.isEmpty()) {
			new Label(panel, 0).setText(suffix);
		}
		return this;
	}

}
