package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import app.AppBootstrap;
import app.dialog.SessionState;
import shop.ComboField2;
import shop.BasePanel;
import shop.Counter;
import shop.DateFormats;
import shop.LabelField;
import shop.QueryBuilder;
import shop.Widgets;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class DetailPage extends BasePanel {

	final PageState state;
	private static final String[] strings;

	// Decodes the string table from its packed, XOR-masked chunks.
	static {
		String[] decoded = new String[26];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		int key = 37;
		boolean secondPart = false;
		for (;;) {
			char[] chars = packed.substring(++pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 8;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 5;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 44;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[index++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000e';
			pos = -1;
			key = 125;
			secondPart = true;
		}
		strings = decoded;
	}

	DetailPage(PageState state, Composite parent, String[] columnIds, EnumSet actions) {
		// Set before the base constructor, which may already call the overridden hooks.
		this.state = state;
		super(parent, columnIds, actions);
	}

	@Override
	protected void init() {
		createToolbar();
		state.selector = new ComboField2(MainWindow.filterBar, new QueryBuilder(state.model.baseQuery)
			.append(strings[11]));
		state.selector.addListener(13, (Listener & Serializable) (event) -> reload(true));
		createTable();
		enableAutoRefresh(strings[5], 20000);
	}

	@Override
	protected TResult loadResult() {
		return ((state.selector != null && !state.selector.isNoneSelected()) ?
			AppBootstrap.settings.loadById(state.selector.getIntValue().intValue()) :
			AppBootstrap.settings.loadForValues(SessionState.getInstance().getValueList()));
	}

	@Override
	public String formatValue(TObject row, String columnId) {
		return (columnId.equalsIgnoreCase(strings[13]) ?
			ValueFormatter.format(row.get(columnId)) :
			columnId.equalsIgnoreCase(strings[1]) ?
			row.get(columnId).toUpperCase() :
			row.get(columnId));
	}

	@Override
	protected Color getForeground(TObject row, String columnId) {
		return (columnId.equalsIgnoreCase(strings[24]) ? Palette.highlight : null);
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this).start();
	}

	@Override
	protected boolean accepts(TObject row) {
		return matchesAny(row, new String[] {
			strings[0], strings[12], strings[8], strings[9]
		});
	}

	@Override
	public void onNew() {
	}

	@Override
	public void onSelect(TObject object) {
	}

	@Override
	public void onDelete(TObject object) {
		if (Widgets.confirm(strings[6])) {
			showResult();
			reload(true);
		}
	}

	private void showResult() {
		new shop.ExportDialog(this, getVisibleResult(), "", strings[14],
				"").open();
	}

	@Override
	protected void createDetails(Composite form, TObject object) {
		Composite row1 = createColumns(2);
		Widgets.setSpan(DateFormats.createField(row1, object, strings[23]), 2);
		new LabelField(row1, strings[19],
				ValueFormatter.format(object.get(strings[13])));
		new LabelField(row1, strings[20], object.get(strings[10]));
		new LabelField(row1, strings[18], object.get(strings[7]));

		Widgets.addLabel(row1, strings[15]);
		Text pDetailsText = new Text(row1, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		pDetailsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pDetailsText.setText(object.get(strings[25]));
		ColumnConfig.getColumns();
		Widgets.setHeight(pDetailsText, 40);
		if (Counter.value() == 0)
			ColumnConfig.setColumns(new String[5]);
	}

}
