package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField2;

import shop.BasePanel;
import shop.Widgets;
import shop.func.Formatter;

import tobject.TObject;
import tobject.TResult;

class SummaryPanel extends BasePanel {

	final String query;
	final ReportView holder;

	SummaryPanel(ReportView holder, Composite parent, String[] columns, String query) {
		super(parent, columns);
		this.holder = holder;
		this.query = query;
	}

	static {
		// Decodes the packed string table: each chunk is prefixed by its length.
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\u0007';
		int pos = -1;
		int seed = 45;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 93;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 52;
					break;
				case 4:
					mask = 7;
					break;
				case 5:
					mask = 112;
					break;
				default:
					mask = 112;
					break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '$';
			pos = -1;
			seed = 102;
			lastPart = true;
		}
		strings = decoded;
	}

	private static final String[] strings;

	@Override
	protected void init() {
		holder.totalField = new LabelField2(DisplayHolder.composite, strings[0], "")
				.create();
		Widgets.setWidth(holder.totalField.getControl(), 70);
		holder.sizeField = new LabelField2(DisplayHolder.composite, strings[1], "")
				.create();
		Widgets.setWidth(holder.sizeField.getControl(), 70);
	}

	@Override
	protected TResult loadResult() {
		TResult result = null;
		try {
			result = holder.service.runQuery(query);
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
		}
		return result;
	}

	@Override
	protected void updateSummary() {
		holder.totalField.setValue((Object) Formatter.format(this.getResult()
				.sumLong(strings[3])));
		holder.sizeField.setValue((Object) Formatter.format(this.getResult()
				.sum(strings[5]), Formatter.MB));
	}

	@Override
	protected void createDetails(Composite workArea, TObject item) {
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this, holder.service).start();
	}

	@Override
	protected boolean accepts(TObject li) {
		return true;
	}

	@Override
	public void onNew() {
	}

	@Override
	public void onSelect(TObject selection) {
	}

	@Override
	public void onDelete(TObject row) {
	}

	@Override
	public String formatValue(TObject row, String columnName) {
		if (columnName.matches(strings[4])) {
			return Formatter.format(
				row.get(columnName), Formatter.MB);
		} else if (columnName.equalsIgnoreCase(strings[2])) {
			return row.getAsText(columnName);
		}
		return row.get(columnName);
	}

}
