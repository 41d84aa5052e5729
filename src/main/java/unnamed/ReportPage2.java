package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import app.AppBootstrap;
import app.EntityType;
import app.dialog.SessionState;
import shop.BasePanel;
import shop.Fonts;
import shop.Widgets;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class ReportPage2 extends BasePanel {

	final ColumnConfig controller;
	private static final String[] STRINGS;

	// Decodes the obfuscated string table
	static {
		String[] decoded = new String[20];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char partLength = '\u0003';
		int position = -1;
		outer: while (true) {
			int key = 95;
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
						mask = 2;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 60;
						break;
					case 3:
						mask = 74;
						break;
					case 4:
						mask = 105;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 2;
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
					partLength = '\u0016';
					position = -1;
				}
				key = 107;
				position++;
				part = source.substring(position, position + partLength);
				stage = 0;
			}
		}
	}

	ReportPage2(ColumnConfig col, Composite composite, String[] requiredAccess) {
		super(composite, requiredAccess);
		this.controller = col;
	}

	@Override
	protected void init() {
		createToolbar();

		if (!SessionState.getInstance().isDemoUser()) {
			getButton(STRINGS[14]).addListener(SWT.Selection, (Listener & Serializable) e -> {
				DetailsRequest prodError = new DetailsRequest(getSelected().get(STRINGS[10]));

				if (prodError.execute()) {
					DetailsDialog dialog = new DetailsDialog(prodError.data, getSelected().get(STRINGS[17]));
					dialog.open();
				}
			});
		}
	}

	@Override
	protected TResult loadResult() {
	    TResult result = AppBootstrap.settings.getReportItems();
		result.filter(item -> {
			if (item.getInt(STRINGS[0]) == 1) return true;
			return false;
		});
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
		if (SessionState.getInstance().isDemoUser()) {
			Widgets.showError(STRINGS[1]);
			return;
		}

		OptionsPage validation = new OptionsPage();

		if (validation.open()) {
			selectRow(STRINGS[6], validation.getSelection().get(STRINGS[10]));
			return;
		}
	}

	@Override
	public void onSelect(TObject row) {
		if (SessionState.getInstance().isDemoUser()) {
			Widgets.showError(STRINGS[8]);
			return;
		}

		if (row.getBool(STRINGS[0])) return;

		RowRequest checkRemains = new RowRequest(row);

		if (!checkRemains.open()) return;

		selectRow(STRINGS[10], checkRemains.getSelection().get(STRINGS[10]));

		if (controller.linkedPanel == null) return;

		controller.linkedPanel.reload(true);

	}

	@Override
	public void onDelete(TObject row) {

		if (SessionState.getInstance().isDemoUser())
			return;

		if (row.getBool(STRINGS[7]))
			return;

		String key = row.get(STRINGS[10]);

		if (Widgets.confirm(STRINGS[2] + key)) {

			if (AppBootstrap.settings.remove(EntityType.REPORT, row.getInt(STRINGS[13])))
			{
				Widgets.showInfo(STRINGS[15]);
				reload(true);
			}

		}
	}

	@Override
	protected String formatValue(TObject row, String column) {

		if (column.equalsIgnoreCase(STRINGS[5]))
			return ValueFormatter.format(row.get(column));

		return row.get(column);
	}

	@Override
	protected void createDetails(Composite content, TObject cachedData) {

		Composite grp = getDetailArea();

		Text receipt = new Text(grp, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		receipt.setFont(Fonts.CONSOLE2.getFont());
		receipt.setText(cachedData.getBool(STRINGS[0]) ? "" : cachedData.get(STRINGS[9]));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 350;

		receipt.setLayoutData(gd);
	}
}
