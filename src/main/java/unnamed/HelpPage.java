package unnamed;

import java.util.Base64;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import app.dialog.SessionState;
import shop.BasePanel;
import shop.DateTimeField;
import shop.Widgets;
import shop.func.MyShop;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class HelpPage extends BasePanel {

	final ColumnConfig controller;
	final DateTimeField leftSource;
	final DateTimeField rightSource;
	private static final String[] STRINGS;

	// Decodes the obfuscated string table
	static {
		String[] decoded = new String[12];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char partLength = '\u0004';
		int position = -1;
		outer: while (true) {
			int key = 107;
			position++;
			String part = source.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 108;
						break;
					case 1:
						mask = 16;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 104;
						break;
					case 4:
						mask = 55;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 94;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				position += partLength;
				if (position < sourceLength) {
					partLength = source.charAt(position);
					if (stage != 0) {
						continue outer;
					}
				} else if (stage == 0) {
					STRINGS = decoded;
					break outer;
				} else {
					source = "";
					sourceLength = source.length();
					partLength = '\n';
					position = -1;
				}
				key = 76;
				position++;
				part = source.substring(position, position + partLength);
				stage = 0;
			}
		}
	}

	HelpPage(ColumnConfig col, Composite composite, String[] requiredAccess, EnumSet accessControl, DateTimeField left, DateTimeField right) {
		super(composite, requiredAccess, accessControl);
		this.controller = col;
		leftSource = left;
		rightSource = right;
	}

	@Override
	protected void init() {
	}

	private boolean checkRecords(TObject toCheck) {
		TResult data = new TResult();

		String[] columns = ColumnConfig.getColumns();

		String intColumn = toCheck.get(STRINGS[10]);

		data.load(intColumn, new String[]{STRINGS[6]});

		for (TObject chosen : data) {

			if (!controller.records.contains(STRINGS[6], chosen.get(STRINGS[6]))) return false;

			if (columns != null) break;
		}

		return true;
	}

	@Override
	protected TResult loadResult() {

	    TResult result = AppBootstrap.settings.getEntries(1, MyShop.formatDate(leftSource.getSelectedDateStart()), MyShop.formatDate(rightSource.getSelectedDateTimeEnd()));
		result.filter(toFilter -> !checkRecords(toFilter));
	    return result;
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this).start();
	}

	@Override
	protected boolean accepts(TObject array) {
		return true;
	}

	@Override
	public void onNew() {

	}

	@Override
	public void onSelect(TObject row) {

	}

	@Override
	public void onDelete(TObject selected) {
		if (Widgets.confirm(STRINGS[9]))
		{
			AppBootstrap.settings.removeEntries(String.join("", getSelectedRows().values(STRINGS[6])));
			reload(true);
		}
	}

	@Override
	protected String formatValue(TObject row, String column) {

		if (column.equalsIgnoreCase(STRINGS[2])) return ValueFormatter.format(row.get(column));

		return super.cellText(row, column);
	}

	@Override
	protected void clearState() {

		shop.ActionRunner task = new shop.ActionRunner(controller.helpPage);
		task.start();
	}

	@Override
	protected void createDetails(Composite content, TObject cachedData) {

		String[] col = ColumnConfig.getColumns();

		Composite group = Widgets.createGroup(content, STRINGS[7], 1);
		Browser release = new Browser(group, SWT.NONE);
		GridData g = new GridData(GridData.FILL_BOTH);
		g.heightHint = SessionState.getInstance().isTablet() ? 400 : 500;
		release.setLayoutData(g);

		if (cachedData.getInt(STRINGS[0]) == 0) {
			release.setText(STRINGS[11]);
			return;
		}

		TObject target = AppBootstrap.settings.getEntry(cachedData.getInt(STRINGS[4]));

		if (target == null) {
			release.setText(STRINGS[3]);
			if (col == null) return;
		}

		release.setText(target.getInt(STRINGS[1]) > 0 ? new String(MyShop.unpack(Base64.getMimeDecoder().decode(target.get(STRINGS[8])))) : target.get(STRINGS[5]));
	}
}
