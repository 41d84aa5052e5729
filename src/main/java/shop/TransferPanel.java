package shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import tobject.TObject;
import tobject.TResult;

public class TransferPanel {

	private final Composite parent;
	private BasePanel leftTable;
	private BasePanel rightTable;
	private final String leftTitle;
	private final TResult rightResult;
	private final TResult leftResult;
	private final String key;
	private final String[] keys;
	public static int defaultLimit = 15;
	private int limit = 0;
	private final String leftHint = "";
	private final String rightHint = "";
	private final Color leftColor = Widgets.color(220, 53, 69);
	private final Color rightColor = Widgets.color(27, 135, 84);
	private final String rightTitle;
	private EnumSet<HashAlgorithm> options = EnumSet.of(HashAlgorithm.NO_TOOLBAR, HashAlgorithm.T_NOBTNCHECKALL, HashAlgorithm.NO_DETAILS);
	private static final String[] STRINGS;

	// decodes the encrypted string table
	static {
		String[] decoded = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000b';
		int seed = 36;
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
					mask = 61;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 29;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 9;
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
			partLength = '"';
			pos = -1;
			seed = 113;
			lastBlock = true;
		}
		STRINGS = decoded;
	}

	public TransferPanel(Composite parent, TResult leftResult,
			TResult rightResult, String[] keys, String key,
			String leftTitle, String rightTitle) {
		this.parent = parent;
		this.rightResult = rightResult.clone();
		this.leftResult = leftResult.clone();
		this.leftResult.removeRows(r ->
			rightResult.contains(key, r.get(key)));
		this.keys = keys;
		for (int i = 0; i < keys.length; i++)
			if (i == 0)
				keys[i] += STRINGS[14];
			else keys[i] += STRINGS[0];
		this.key = key;
		this.leftTitle = leftTitle;
		this.rightTitle = rightTitle;
	}

	final int getLimit() {
		return limit != 0 ? limit : defaultLimit;
	}

	private void moveSelected(BasePanel from, BasePanel to) {
		if (from.getTable().getItemCount() == 0) return;
		TObject r = from.getSelected();
		to.allRows().add(r);
		from.allRows().removeObject(r);
		from.refresh();
		to.refresh();
	}

	private void moveAll(BasePanel from, BasePanel to) {
		if (from.getTable().getItemCount() == 0) return;
		from.getAllObjects().forEach(r -> to.allRows().add(r));
		from.getAllObjects().forEach(r -> from.allRows().removeObject(r));
		to.refresh();
		from.refresh();
	}

	private BasePanel createTable(Composite parent, TResult result, String title) {
		Composite group = Widgets.createGroup(parent, title, 1);
		Widgets.setWidth((Control) group, 120);
		return new ResultTable(this, group, keys, options, result);
	}

	public void build() {
		Composite comp = new Composite(parent, 0);
		comp.setLayout(new GridLayout(3, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		leftTable = createTable(comp, leftResult.clone(), leftTitle);
		Composite buttons = new Composite(comp, 0);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		int w = 100;
		Button btnLeft = new Button(buttons, SWT.FLAT);
		final var leftText = STRINGS[16];
		final var leftDataKey = STRINGS[11];
		final var leftDataValue = STRINGS[18];
		btnLeft.setText(leftText);
		btnLeft.setBackground(leftColor);
		btnLeft.setData(leftDataKey, leftDataValue);
		btnLeft.addListener(SWT.Selection, (Listener & Serializable) e ->
			moveSelected(rightTable, leftTable));
		Widgets.setWidth(btnLeft, w);
		Widgets.addSpacer(buttons, 5);
		Button btnRIgt = new Button(buttons, SWT.FLAT);
		final var rightText = STRINGS[15];
		btnRIgt.setBackground(rightColor);
		final var dataKey = STRINGS[13];
		final var dataValue = STRINGS[10];
		btnRIgt.setData(dataKey, dataValue);
		btnRIgt.setText(rightText);
		btnRIgt.addListener(SWT.Selection, (Listener & Serializable) e ->
			moveSelected(leftTable, rightTable));
		Widgets.setWidth(btnRIgt, w);
		Widgets.addSpacer(buttons, 50);
		Button btnLeft2 = new Button(buttons, SWT.FLAT);
		final var allLeftText = STRINGS[6];
		btnLeft2.setText(allLeftText);
		btnLeft2.setBackground(leftColor);
		btnLeft2.setData(dataKey, dataValue);
		btnLeft2.addListener(SWT.Selection, (Listener & Serializable) e ->
			moveAll(rightTable, leftTable));
		Widgets.setWidth(btnLeft2, w);
		Widgets.addSpacer(buttons, 5);
		Button btnRIgt2 = new Button(buttons, SWT.FLAT);
		final var allRightText = STRINGS[7];
		btnRIgt2.setText(allRightText);
		btnRIgt2.setBackground(rightColor);
		btnRIgt2.setData(dataKey, dataValue);
		btnRIgt2.addListener(SWT.Selection, (Listener & Serializable) e ->
			moveAll(leftTable, rightTable));
		Widgets.setWidth(btnRIgt2, w);
		rightTable = createTable(comp, rightResult.clone(), rightTitle);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ArrayList<String> collectMissingValues(BasePanel from,
			TResult compare, String column) {
		ArrayList al = new ArrayList<>();
		from.allRows().stream().filter(r -> !compare.contains(column, r.get(column)))
				.forEach(r -> al.add(r.get(column)));
		return al;
	}

	private TResult collectMissingResult(BasePanel from,
			TResult compare, String column) {
		TResult result = new TResult();
		from.allRows().stream().filter(r -> !compare.contains(column, r.get(column)))
				.forEach(result::add);
		return result;
	}

	public ArrayList<String> getFirstValues() {
		return collectMissingValues(leftTable, leftResult, key);
	}

	public ArrayList<String> getSecondValues() {
		return collectMissingValues(rightTable, rightResult, key);
	}

	public String getSecondText() {
		return String.join("", getSecondValues());
	}

	public String getFirstText() {
		return String.join("", getFirstValues());
	}

	public TResult getSecondResult() {
		return collectMissingResult(rightTable, rightResult, key);
	}

	public TResult getFirstResult() {
		return collectMissingResult(leftTable, leftResult, key);
	}

	public boolean hasSecondValues() {
		return !getSecondValues().isEmpty();
	}

	public boolean hasFirstValues() {
		return !getFirstValues().isEmpty();
	}

}
