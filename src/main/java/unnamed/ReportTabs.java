/*
 * Builds a tabbed SWT report dialog from a shared table of labels. createContent adds an options
 * tab only when the context enables a feature, then always adds detail, list, summary and chart
 * tabs. Each tab helper makes a fill composite and hands it, with a set of labels, to a panel
 * class. The chart tab sums one numeric field per day over the last chartDays days into a
 * date-keyed map and shows it as a column chart. The label table is filled once in the static
 * initializer.
 */
package unnamed;

import chart.apex.ApexColumn;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BaseDialog;
import shop.ComboField;
import shop.ComboField2;
import shop.DateTimeField;
import shop.LabelField2;
import shop.Counter;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class ReportTabs extends BaseDialog {
	final ArrayList<String> columnNames;
	/**
	 * Set to 30 in the constructor; it sets both the start of the chart window and how many days
	 * AppSettings.lastDays returns.
	 */
	private final int chartDays;
	ComboField dataSource;
	final TResult result;
	ComboField2 filterCombo, filterTwo;
	final ArrayList<String> extraItems;
	LabelField2 summaryLabel;
	DateTimeField fromField, toField;

	public ReportTabs(Session2 context) {
		super(context);
		columnNames = new ArrayList<>(Arrays.asList(strings[4], strings[35], strings[7]));
		chartDays = 30;
		extraItems = new ArrayList<>();
		extraItems.addAll(context.getPreferences().values(strings[32]));
		result = context.getResult(true);
	}

	private Composite createOptionsTab(Composite parent) {
		Composite composite = Widgets.createFillComposite(parent, 1);
		// The panel object is not kept; only the composite is returned, and createContent attaches
		// it to the tab.
		new OptionsPanel(this, composite, new String[] { strings[38], strings[30], strings[8], strings[9], strings[19] });
		return composite;
	}

	private Composite createListTab(Composite parent) {
		Composite composite = Widgets.createFillComposite(parent, 1);
		new DateRangePanel(this, composite, new String[] { strings[11], strings[20], strings[1], strings[36], strings[5], strings[6], strings[29], strings[21] });
		return composite;
	}

	private Composite createSummaryTab(Composite parent) {
		Composite composite = Widgets.createFillComposite(parent, 1);
		new SummaryPanel2(this, composite, new String[] { strings[12], strings[3], strings[18], strings[27] });
		return composite;
	}

	private Composite createDetailTab(Composite parent) {
		Composite composite = Widgets.createFillComposite(parent, 1);
		new DetailTab2(this, composite, new String[] { strings[24], strings[37], strings[33], strings[15], strings[17], strings[25], strings[13], strings[10] });
		return composite;
	}

	private Composite createChartTab(Composite parent) {
		Composite composite = Widgets.createFillComposite(parent, 1);
		// The chart is drawn into this nested composite rather than straight into the tab
		// composite.
		Composite rightPanel = Widgets.createFillComposite(composite, 1);
		try {
			fillChart(rightPanel);
		} catch (ServiceException ex) {
		}
		return composite;
	}

	// column chart of the values summed per date over the last chartDays days
	private void fillChart(Composite panel) throws ServiceException {
		ApexColumn ac = new ApexColumn(panel);
		// Example: at 15:20 on day D the window runs from D-30 at 00:00 to D at 23:59:00.
		LocalDateTime fdt = LocalDateTime.now()
				.withHour(0)
				.withMinute(0)
				.withSecond(0)
				.withNano(0)
				.minusDays(chartDays);
		LocalDateTime tdt = LocalDateTime.now()
				.withHour(23)
				.withMinute(59)
				.withSecond(0)
				.withNano(0);
		// The addition below unboxes tmsb.get(cms), so a date key not already in this map gives a
		// NullPointerException, and the catch skips that record.
		LinkedHashMap<Long, Double> tmsb = ac.getMapDates(fdt, tdt);
		Counter[] markers = FlowState.markers();

		for (Iterator it = AppSettings.lastDays(chartDays).iterator(); it.hasNext();) {
			TObject ob = (TObject) it.next();
			try {
				// The date field plus a suffix is converted to milliseconds; a missing field or
				// failed conversion also lands in the empty catch.
				long cms = (MyShop.toMillis(ob.get(strings[0]) + strings[23]));
				tmsb.put(cms, tmsb.get(cms) + ob.getDouble(strings[28]));
			} catch (Exception ex) {
			}
			// with markers present only the first record is taken
			if (markers != null) {
				break;
			}
		}
		ac.getJson().addTimeSeries(strings[34], tmsb);
		ac.show();
	}

	public void createContent(Composite parent) {
		TabFolder folder = new TabFolder(parent, SWT.NONE);
		// Only the options tab depends on this check; the other four tabs are always created, in
		// the order detail, list, summary, chart.
		if (context.isEnabled(strings[26])) {
			TabItem ti = new TabItem(folder, SWT.NONE);
			ti.setText(strings[31]);
			Composite tabItem1Composite = createOptionsTab(folder);
			ti.setControl(tabItem1Composite);
		}

		TabItem ti = new TabItem(folder, SWT.NONE);
		ti.setText(strings[16]);
		Composite tabItem2Composite = createDetailTab(folder);
		ti.setControl(tabItem2Composite);

		ti = new TabItem(folder, SWT.NONE);
		ti.setText(strings[14]);
		Composite tabItem3Composite = createListTab(folder);
		ti.setControl(tabItem3Composite);

		ti = new TabItem(folder, SWT.NONE);
		ti.setText(strings[2]);
		Composite tabItem4Composite = createSummaryTab(folder);
		ti.setControl(tabItem4Composite);
		// This TabItem belongs to the chart tab; its text is set just below.
		ti = new TabItem(folder, SWT.NONE);

		ti.setText(strings[22]);
		Composite tabItem5Composite = createChartTab(folder);
		ti.setControl(tabItem5Composite);
	}

	/**
	 * Holds 39 entries, and every index used in this class lies between 0 and 38.
	 */
	private static final String[] strings;

	static {
		final String[] decoded = new String[39];
		int decodedIndex = 0;
		String string = "";
		int stringLength = string.length();
		char current = 8;
		int index = -1;

		// Each pass reads a block of current chars, converts it and stores it; the char right
		// after a block gives the length of the next block.
		Loop1: while (true) {
			int key = 90;
			index++;
			String block = string.substring(index, index + current);
			int state = -1;

			while (true) {
				char[] chars = block.toCharArray();
				int offset = 0;
				// each char is xored with the key and a value picked by its position
				do {
					// The extra value repeats every seven chars, so positions 0 and 7 are treated
					// alike.
					int off = offset % 7;
					char replacement = (char) (chars[offset] ^ (key ^
						(off == 0 ? 25 :
						 off == 1 ? 96 :
						 off == 2 ? 25 :
						 off == 3 ? 66 :
						 off == 4 ? 99 :
						 off == 5 ? 11 :
						            24)));
					chars[offset] = replacement;
					offset++;
				} while (offset < chars.length);

				// Interning lets equal labels share one String instance.
				String interned = new String(chars).intern();
				decoded[decodedIndex++] = interned;
				index += current;
				if (state == 0) {
					if (index < stringLength) {
						current = string.charAt(index);
					} else {
						break Loop1;
					}
				} else {
					if (index < stringLength) {
						current = string.charAt(index);
						continue Loop1;
					}
					// After the first source runs out, decoding continues on a second source with
					// key 82 and a first block length of 19, and state 0 ends the loop when that
					// source is used up.
					string = "";
					stringLength = string.length();
					current = 19;
					index = -1;
				}
				key = 82;
				index++;
				block = string.substring(index, index + current);
				state = 0;
			}
		}

		strings = decoded;
	}
}
