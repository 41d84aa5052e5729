package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.Colors;
import shop.ComboField2;
import shop.DateFormats;
import shop.LabelField;
import shop.LabelField2;
import shop.QueryBuilder;
import shop.Widgets;
import shop.func.Formatter;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class ResultTableView extends BasePanel {

	final TObject item;

	final ViewState context;

	ResultTableView(final ViewState context, final Composite body, final String[] labels, final TObject owner) {
		this.context = context;
		this.item = owner;
		super(body, labels);
	}

	@Override
	protected void init() {
		layoutBar();
		addFilterSpacer();

		context.stateFilter = new ComboField2(sections.filterArea, new QueryBuilder(context.stateOptions).build(strings[64]));
		context.stateFilter.addListener(SWT.Selection, (Listener & Serializable)(e) -> refresh());
		addFilterSpacer();

		context.typeFilter = new ComboField2(sections.filterArea, new QueryBuilder(context.typeOptions).build(strings[1]));
		context.typeFilter.addListener(SWT.Selection, (Listener & Serializable)(e) -> refresh());
		layoutBar();

		getTable().setData(strings[65], true);
	}

	@Override
	protected void clearState() {
		context.service.show(DriveType.VOLUMES);
	}

	@Override
	protected void updateSummary() {
		Widgets.clear(sections.summaryArea);
		addSummaryRow(sections.summaryArea, context.result, strings[3]);
		addSummaryRow(sections.summaryArea, context.result, strings[52]);
		sections.summaryArea.layout(true);
	}

	@Override
	protected TResult loadResult() {
		try {
			context.result = context.service.query(item.get(strings[15]));
			return context.result;
		} catch (final ServiceException e) {
			Widgets.showError(e.getMessage());
			return null;
		}
	}

	private void addSummaryRow(final Composite parent, final TResult result, final String action) {
		final long count = result.stream().filter((row) -> row.equalsAny(strings[62], new String[]{action})).count();
		if (count == 0L) {
			return;
		}
		final String label = labelFor(action);
		final LabelField2 field = new LabelField2(parent, strings[12] + label, "");
		field.getControl().setData(strings[50], true);
		String style = strings[30];
		if (action.equalsIgnoreCase(strings[14])) {
			style = strings[51];
		}
		field.setValue((Object) (strings[37] + style + strings[2] + count + strings[6]));
	}

	boolean matchesFirstFilter(final TObject row) {
		if (context.stateFilter.isNoneSelected()) {
			return true;
		}
		return row.equalsAny(strings[34], new String[]{context.stateFilter.getText()});
	}

	boolean matchesSecondFilter(final TObject row) {
		if (context.typeFilter.isNoneSelected()) {
			return true;
		}
		return row.equalsAny(strings[62], new String[]{context.typeFilter.getText()});
	}

	@Override
	protected boolean accepts(final TObject row) {
		if (!matchesFirstFilter(row)) {
			return false;
		}
		if (!matchesSecondFilter(row)) {
			return false;
		}
		return matchesAny(row, new String[]{strings[11]});
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(context, this, context.service).start();
	}

	@Override
	public void onNew() {
		try {
			applyResult(new ExportQuery(context.service, item.get(strings[54])).open());
		} catch (final ServiceException e) {
			Widgets.showError(e.getMessage());
		}
	}

	@Override
	public void onSelect(final TObject request) {
		try {
			applyResult(new ApplyCommand(context.service, request).open());
		} catch (final ServiceException e) {
			Widgets.showError(e.getMessage());
		}
	}

	@Override
	public void onDelete(final TObject row) {
		applyResult(new RecordDeleter(context.service, this).open());
	}

	@Override
	public String formatValue(final TObject row, final String column) {
		if (column.equalsIgnoreCase(strings[9])) {
			return formatPercent(row.getDouble(column), Double.valueOf(100.0));
		}
		if (column.equalsIgnoreCase(strings[18])) {
			return ValueFormatter.format(row.get(column));
		}
		if (column.equalsIgnoreCase(strings[16])) {
			return yesNo(row.getBool(column));
		}
		if (column.equalsIgnoreCase(strings[39])) {
			return Formatter.format(row.get(column), Formatter.MB);
		}
		if (column.equalsIgnoreCase(strings[35])) {
			return row.get(column) + strings[75];
		}
		return super.formatValue(row, column);
	}

	private Color pickColor(final String text, final String type, final String state) {
		if (type.toUpperCase().matches(strings[48])) {
			return Colors.RED.color();
		}
		if (type.toUpperCase().matches(strings[72])) {
			return Colors.YELLOW.color();
		}
		if (state.equalsIgnoreCase(strings[24]) && text.equalsIgnoreCase(strings[42])) {
			return Colors.YELLOW.color();
		}
		return null;
	}

	@Override
	protected Color getForeground(final TObject row, final String column) {
		return pickColor(row.get(strings[28]), row.get(strings[62]), row.get(strings[34]));
	}

	@Override
	protected void createDetails(final Composite parent, final TObject result) {
		final Composite composite = createColumns(3);

		final Composite first = Widgets.newGroup(composite, 2);
		final Composite second = Widgets.newGroup(composite, 2);
		final Composite third = Widgets.newGroup(composite, 2);

		new LabelField(first, result.getTypeName(strings[59]), result.get(strings[28]));
		new LabelField(first, result.getTypeName(strings[66]), result.get(strings[11]));
		new LabelField(first, result.getTypeName(strings[54]), result.get(strings[54]));
		new LabelField(first, result.getTypeName(strings[69]), Formatter.format(result.get(strings[39]), Formatter.MB));
		new LabelField(first, result.getTypeName(strings[32]), result.get(strings[9]) + strings[63]);
		new LabelField(first, result.getTypeName(strings[25]), result.get(strings[34]));
		new LabelField(first, result.getTypeName(strings[70]), result.get(strings[62]));
		new LabelField(first, result.getTypeName(strings[29]), result.get(strings[35]) + strings[75]);

		new LabelField(second, result.getTypeName(strings[13]), result.get(strings[55]));
		new LabelField(second, result.getTypeName(strings[76]), result.get(strings[33]));
		new LabelField(second, result.getTypeName(strings[41]), result.get(strings[21]));
		new LabelField(second, result.getTypeName(strings[49]), result.get(strings[0]));
		new LabelField(second, result.getTypeName(strings[36]), result.get(strings[74]));
		new LabelField(second, result.getTypeName(strings[46]), result.get(strings[31]));
		new LabelField(second, result.getTypeName(strings[71]), result.get(strings[26]));
		new LabelField(second, result.getTypeName(strings[53]), result.get(strings[57]));

		new LabelField(third, result.getTypeName(strings[19]), result.get(strings[23]));
		new LabelField(third, result.getTypeName(strings[61]), result.get(strings[43]));
		new LabelField(third, result.getTypeName(strings[40]), result.get(strings[7]));
		if (result.hasKey(strings[44])) {
            new LabelField(third, result.getTypeName(strings[27]), result.get(strings[27]));
        }
		new LabelField(third, result.getTypeName(strings[67]), DateFormats.format(result.get(strings[10]), result.get(strings[18])));
		new LabelField(third, result.getTypeName(strings[22]), ValueFormatter.format(result.get(strings[8])));
		new LabelField(third, result.getTypeName(strings[60]), ValueFormatter.format(result.get(strings[47])));
	}

	private static final String[] strings;

	// Decodes the packed string table: two packed parts, each a sequence of length-prefixed XOR-masked entries.
	static {
		final String[] decoded = new String[78];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\r';
		int position = -1;
		int key = 84;
		boolean secondPart = false;
		while (true) {
			final String part = packed.substring(++position, position + partLength);
			final char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 84;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 14;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 84;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			} while (++index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u000b';
			position = -1;
			key = 52;
			secondPart = true;
		}
		strings = decoded;
	}
}
