package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.Colors;
import shop.Counter;
import shop.Widgets;
import shop.func.Formatter;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class ReportPanel3 extends shop.BasePanel {

	final TObject row;
	final ReportTab parent;

	ReportPanel3(ReportTab parent, Composite composite, String[] columns,
			EnumSet options, TObject row) {
		super(composite, columns, options);
		this.parent = parent;
		this.row = row;
	}

	static {
		// Decodes the packed string table: each chunk is prefixed by its length.
		String[] decoded = new String[33];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\u0003';
		int pos = -1;
		int seed = 4;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 125;
					break;
				case 2:
					mask = 123;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 78;
					break;
				case 5:
					mask = 111;
					break;
				default:
					mask = 14;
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
			chunkLength = '\u000f';
			pos = -1;
			seed = 11;
			lastPart = true;
		}
		strings = decoded;
	}

	private static final String[] strings;

	@Override
	protected void init() {
		createTable();
		getColumn(strings[1]).addListener(SWT.Selection, (Listener & Serializable) e -> {
			try {
				String vol = getSelected().get(strings[9]);
				new SearchState(parent.owner.service, vol).open();
			} catch (ServiceException ex) {
			}
		});
		setVisibleRows(7);
		getTable().setData(strings[27], Boolean.TRUE);
	}

	@Override
	protected void clearState() {
		parent.owner.service.invalidate(DriveType.STGPOOLDIRS);
		parent.owner.service.invalidate(DriveType.DAMAGECONT);
		parent.owner.service.invalidate(DriveType.ALLCONT);
		try {
			parent.owner.directories = parent.owner.service.loadDirectories();
			parent.owner.contents = parent.owner.service.loadContents();
		} catch (ServiceException e) {

		}
	}

	@Override
	protected TResult loadResult() {
		Counter[] flags = OptionsTabPanel.getHandlers();
		TResult result;
		try {
			result = parent.owner.service.loadEntries(row.get(strings[9]));
			result.addColumn(strings[7], "");
			result.addColumn(strings[0], "");
			if (!parent.owner.directories.isEmpty()) {
				for (TObject tmpTObject : result) {
					TObject ok = parent.owner.directories.searchObj(strings[9],
							tmpTObject.get(strings[9]), strings[20],
								tmpTObject.get(strings[14]));
					tmpTObject.put(strings[18], ok.get(strings[26]));
					if (flags != null)
						break;
				}
			}
			if (!parent.owner.contents.isEmpty()) {
				for (TObject tmpTObject : result) {
					TObject ok = parent.owner.contents.searchObj(strings[9],
							tmpTObject.get(strings[9]), strings[31],
								tmpTObject.get(strings[17]));
					tmpTObject.put(strings[28], ok.get(strings[13]));
					if (flags != null)
						break;
				}
			}
			result.forEach(tmp -> {
				try {
					Double d = (100D * tmp.getInt(strings[29])) /
						tmp.getInt(strings[23]);
					tmp.put(strings[10], 100D - MyShop.round(d, 1));
				} catch (Exception ex) {
					tmp.put(strings[10], 0D);
				}
			});
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
			result = TResult.EMPTY;
		}
		return result;
	}

	@Override
	protected TObject createTemplate() {
		TObject totals = parent.owner.service.loadSummary(strings[32]);
		return totals;
	}

	@Override
	public String formatValue(TObject row, String columnName) {
		if (columnName.equalsIgnoreCase(strings[4])) {
			return formatPercent(row.getDouble(columnName), 94d);
		}
		if (columnName.matches(strings[24])) {
			return Formatter.format(row.get(columnName), Formatter.MB);
		}
		return row.get(columnName);
	}

	@Override
	protected Color getForeground(TObject row, String columnName) {
		if (columnName.equalsIgnoreCase(strings[18])) {
			return flagColor(!row.getBool(columnName));
		}
		return null;
	}

	@Override
	protected Color getBackground(TObject row, String columnName) {
		if (row.equalsAny(strings[30],
				new String[] { strings[16] })) {
			return Colors.YELLOW.toColor();
		}
		if (row.equalsAny(strings[11],
				new String[] { strings[2], strings[21] })) {
			return Colors.RED.toColor();
		}
		return null;
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this, parent.owner.service).start();
	}

	@Override
	protected boolean accepts(TObject li) {
		return true;
	}

	@Override
	public void onNew() {
		reload(new CreateDialog(parent.owner.service,
			row.get(strings[5])).show());
	}

	@Override
	public void onSelect(TObject selected) {
		reload(new ContainerStateDialog(parent.owner.service, selected).show());
	}

	@Override
	public void onDelete(TObject row) {
		try {
			String dell = row.getAsText(strings[17]);
			if (!Widgets.confirm(
					strings[6] + dell)) {
				return;
			}
			try {
				parent.owner.service.delete(row.get(strings[9]),
						row.get(strings[17]));
				reload(true);
			} catch (ServiceException e) {
				Widgets.showError(e.getMessage());
			}
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}
	}

	@Override
	protected void createDetails(Composite workArea, TObject item) {
	}

	private static IllegalArgumentException passThrough(
			IllegalArgumentException e) {
		return e;
	}
}
