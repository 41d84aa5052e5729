package unnamed;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.Colors;
import shop.DateFormats;
import shop.Widgets;
import shop.PageContext;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class DateFilterPage extends BasePanel {
	
	final DataExportDialog state;
	private static final String[] STRINGS;

	// decodes the packed string table
	static {
		String[] table = new String[32];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u000b';
		int offset = -1;
		int key = 124;
		boolean second = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 9;
						break;
					case 1:
						mask = 75;
						break;
					case 2:
						mask = 81;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 123;
						break;
					case 5:
						mask = 94;
						break;
					default:
						mask = 57;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((offset += partLength) < packedLength) {
				partLength = packed.charAt(offset);
				continue;
			}
			if (second) {
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = '\u0002';
			offset = -1;
			key = 55;
			second = true;
		}
		STRINGS = table;
	}
    
    DateFilterPage(DataExportDialog state, Composite parent, PageContext context) {
		super(parent, context);
		this.state = state;
	}

    @Override
    protected void init() {
        LinkedHashMap<String, Integer> countDates = new LinkedHashMap<>();
        state.secondaryResult.forEach(o -> {
            String key = o.get(STRINGS[27]);
            countDates.put(key, countDates.containsKey(key) ? (countDates.get(key) + 1) : 1);
        });
        setAutoRefresh(false);
        countDates.entrySet().forEach(e -> state.addEntryRow(filterBar.composite, e));
        
        this.state.filterFour = new CheckBoxField(filterBar.composite, STRINGS[14], false);
        this.state.filterFour.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
        this.state.filterFive = new CheckBoxField(filterBar.composite, STRINGS[23], true);
        this.state.filterFive.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
        
        this.state.filterSix = new CheckBoxField(filterBar.composite, STRINGS[18], false);
        this.state.filterSix.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
        
        layoutBar();
    }

	@Override
	protected TObject createTemplate() {
		return ObjectTable.create(STRINGS[26]);
	}

	@Override
	protected synchronized TResult loadResult() {
		return state.secondaryResult;
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this, state.service).start();
	}

	@Override
	protected boolean accepts(TObject o) {
		String date = o.get(STRINGS[27]).toUpperCase();
		// a selected filter box lets its matching entries through
		if(!state.filterFour.isChecked() && date.matches(STRINGS[13])) return false;
		if(!state.filterFive.isChecked() && date.matches(STRINGS[8])) return false;
		if(!state.filterSix.isChecked() && !(date.equals(STRINGS[24]) || date.equals(STRINGS[4])
		    || date.equals(STRINGS[9]) || date.equals(STRINGS[21]))) return false;
		
		return matchesAny(o, new String[]{STRINGS[25]});
	}

	@Override
	public void onNew() {}

	@Override
	public void onSelect(TObject o) {}

	@Override
	public void onDelete(TObject o) {
		String event = o.get(STRINGS[12]);
		if(!Widgets.confirm(STRINGS[28] + event + "")) return;
		try {
			LocalDateTime d = LocalDateTime.parse(o.get(STRINGS[12]), AppBootstrap.logTimestampFormat);
			state.service.submit(d.format(AppBootstrap.fileDateFormat),
					d.format(AppBootstrap.shortDateFormat),
					STRINGS[20]);
			setChanged(true);
		} catch(ServiceException ex) {
		    Widgets.showError(ex.getMessage());
		} catch(DateTimeParseException ex) {
			// entries without a parseable timestamp are skipped
		}
	}

	@Override
	protected Font getFont(TObject o, String columnName) {
		return columnName.equalsIgnoreCase(STRINGS[27]) ? highlightFont : null;
	}

	@Override
	protected Color getForeground(TObject o, String columnName) {
		return columnName.equalsIgnoreCase(STRINGS[6]) ? DateFormats.statusColor(o.get(columnName)) : null;
	}

	@Override
	protected Color getBackground(TObject o, String columnName) {
		return columnName.equalsIgnoreCase(STRINGS[27]) ? Colors.WHITE.color() : null;
	}
	
	@Override
	public String formatValue(TObject o, String columnName) {
		if(columnName.matches(STRINGS[29])) return ValueFormatter.format(o.get(columnName));
		if(columnName.matches(STRINGS[17])) return ValueFormatter.format(o.get(columnName));
		if(columnName.equalsIgnoreCase(STRINGS[31])) return DateFormats.format(o.get(columnName));
        return o.get(columnName);
    }

    @Override
    protected void createDetails(Composite parent, TObject o) {
        Composite area = createColumns(2);
        DateFormats.render(state.service, area, o.get(STRINGS[10]));
    }

}
