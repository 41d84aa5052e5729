/*
 * Builds an SWT report panel whose selector switches among five views, each pairing a row of
 * filter widgets with one or two charts. The constructor fills the selector items and the name
 * lists that the product, category and region combos offer. `build` must run before any view
 * builder, because every builder adds children to `filterHost` and `chartHost`. Each render method
 * queries `AppBootstrap.settings` for the chosen time window, folds rows into an insertion-ordered
 * map keyed by time, then hands that map to an Apex chart's JSON before `show`. All keys for
 * settings, rows and labels come from the static `strings` table.
 */
package unnamed;

import app.AppBootstrap;

import chart.apex.ApexColumn;
import chart.apex.ApexLine;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField;
import shop.Counter;
import shop.DateTimeField;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class ReportPanel {

	/**
	 * Selector whose integer value picks the view; it is created in `build`, so it is null until
	 * then.
	 */
	private ComboField tabBar;
	/**
	 * Selector entries, added in the constructor in the order the selector shows them.
	 */
	private final TResult tabItems;
	private final ArrayList<String> productNames;
	private final ArrayList<String> categoryNames;
	private final ArrayList<String> regionNames;
	/**
	 * Supplies the integer ids passed to every query; this panel is also handed to
	 * `StackedColumnChart`.
	 */
	final TObject settings;
	/**
	 * Receives the charts of the current view; the selection listener empties it before building
	 * the next view.
	 */
	private Composite chartHost;
	private Composite filterHost;
	private final int chartHeight;

	/**
	 * Reads each name list with the id stored in `settings`, using the same `strings` key for all
	 * three; type 6 feeds products and type 7 feeds categories.
	 */
	public ReportPanel(TObject settings) {

		Counter[] counters= ReportChartPanel.getCurrentRows();

		this.tabItems = new TResult();
		this.productNames = new ArrayList();
		this.categoryNames = new ArrayList();
		this.regionNames = new ArrayList();
		this.chartHeight = 180;
		this.settings = settings;
		productNames.addAll(AppBootstrap.settings.listByType(
				settings.getInt(strings[1]), 6).values(strings[34]));

		categoryNames.addAll(AppBootstrap.settings.listByType(
				settings.getInt(strings[1]), 7).values(strings[6]));

		regionNames.addAll(AppBootstrap.settings.listAll(
				settings.getInt(strings[1])).values(strings[8]));

		tabItems.add(new TObject().putString("", strings[3]));
		tabItems.add(new TObject().putString("", strings[2]));
		tabItems.add(new TObject().putString("", strings[13]));
		tabItems.add(new TObject().putString("", strings[4]));
		tabItems.add(new TObject().putString("", strings[46]));
		if(Counter.current()!=0)
		{
			ReportChartPanel.setCurrentRows(new Counter[3]);
		}}

	/**
	 * Lays out a vertical panel with the selector and `filterHost` in one row and `chartHost`
	 * below, then shows the summary view.
	 */
	public void build(Composite parent) {
		Composite verticalPanel = Widgets.createPanel(parent, 1);
		Composite horizontalPanel = Widgets.createRow(verticalPanel, 3);
		horizontalPanel.setLayoutData(new GridData(64));

		tabBar = new ComboField(
				horizontalPanel, strings[40], tabItems);

		filterHost = Widgets.createRow(horizontalPanel, 1);
		Widgets.setWidth((Control) filterHost, 650);

		chartHost = Widgets.createPanel(verticalPanel, 1);

		// Both hosts are cleared before a builder runs, so views never stack; `layout(true)` then
		// sizes the newly added children.
		tabBar.addListener(SWT.Selection, (Listener & Serializable) event -> {
			Widgets.clear(chartHost);
			Widgets.clear(filterHost);
			Integer selected= tabBar.getIntValue();
			if (selected == 1) {
				buildSummary();
			}

			if (selected == 2) {
				buildProductView();
			}

			if (selected == 3) {
				buildCategoryView();
			}

			if (selected == 4) {
				buildTrendView();
			}

			if (selected == 5) {
				buildRegionView();
			}
			chartHost.layout(true);
			filterHost.layout(true);
		});
		buildSummary();}

	/**
	 * Two stacked column charts share one pair of dates, which default to the last 30 days; each
	 * is drawn once now and again on every button press.
	 */
	private void buildSummary() {
		Composite filters= Widgets.createRow(filterHost, 5);

		DateTimeField from= new DateTimeField(filters, strings[51], LocalDate.now().minusDays(30));
		DateTimeField to= new DateTimeField(filters, strings[47], LocalDate.now());

		Composite leftChart= Widgets.createPanel(chartHost, 1);
		Composite rightChart= Widgets.createPanel(chartHost, 1);

		Widgets.createButton(filters).addListener(SWT.Selection, (Listener & Serializable) (event) -> {
			new StackedColumnChart(
					this,
					leftChart,
					"",
					from,
					to);

			leftChart.layout();

			new StackedColumnChart(
					this,
					rightChart,
					"",
					from,
					to);

			rightChart.layout();

		});

		new StackedColumnChart(this, leftChart, "", from, to);
		new StackedColumnChart(this, rightChart, "", from, to);
	}

	/**
	 * Product names fill the combo; the chart is drawn immediately with the combo's current text,
	 * and each button press redraws it into the cleared host.
	 */
	private void buildProductView() {
		Composite product= Widgets.createRow(filterHost, 7);

		ComboField productBar= new ComboField(product, strings[50], productNames,strings[36]);

		productBar.setWidth(180);
		DateTimeField fromDateTime= new DateTimeField(product, strings[12], LocalDate.now().minusDays(30));
		DateTimeField toDateTime= new DateTimeField(product, strings[38], LocalDate.now());

		Composite weeklyChartHost= Widgets.createPanel(chartHost, 1);

		Widgets.createButton(product).addListener(SWT.Selection, (Listener & Serializable) (event) -> {
			Widgets.clear(weeklyChartHost);
			renderSecondaryChart(
					weeklyChartHost,
					fromDateTime,
					toDateTime,
					productBar.getText());

			weeklyChartHost.layout();
		});

		renderSecondaryChart(
				weeklyChartHost,
				fromDateTime,
				toDateTime,
				productBar.getText());
	}

	/**
	 * Same flow as the product view, but it draws type-7 data through `renderDetailChart`.
	 */
	private void buildCategoryView() {
		Composite category= Widgets.createRow(filterHost, 7);

		ComboField categoryBar= new ComboField(category, strings[0], categoryNames,strings[36]);

		categoryBar.setWidth(180);
		DateTimeField fromDateTime= new DateTimeField(category, strings[12], LocalDate.now().minusDays(30));
		DateTimeField toDateTime= new DateTimeField(category, strings[38], LocalDate.now());

		Composite dailyChartHost=Widgets.createPanel(chartHost, 1);

		Widgets.createButton(category).addListener(SWT.Selection, (Listener & Serializable) (event) -> {
			Widgets.clear(dailyChartHost);
			renderDetailChart(
					dailyChartHost,
					fromDateTime,
					toDateTime,
					categoryBar.getText());

			dailyChartHost.layout();
		});

		renderDetailChart(
				dailyChartHost,
				fromDateTime,
				toDateTime,
				categoryBar.getText());
	}

	/**
	 * Only a date range is offered; the chart shows daily totals of type-8 rows.
	 */
	private void buildTrendView() {
		Composite filterPanel= Widgets.createRow(filterHost, 5);

		Composite summaryChartHost=Widgets.createPanel(chartHost, 1);

		DateTimeField from= new DateTimeField(filterPanel, strings[12],
				LocalDate.now().minusDays(30));

		DateTimeField to= new DateTimeField(filterPanel, strings[38], LocalDate.now());

		Widgets.createButton(filterPanel).addListener(SWT.Selection, (Listener & Serializable) (event) -> {
			Widgets.clear(summaryChartHost);
			renderSummaryChart(
					summaryChartHost,
					from,
					to);

			summaryChartHost.layout();
		});

		renderSummaryChart(
				summaryChartHost,
				from,
				to);
	}

	/**
	 * The region range defaults to 90 days rather than 30, and the combo's text selects which rows
	 * `renderLineChart` fetches.
	 */
	private void buildRegionView() {
		Composite region= Widgets.createRow(filterHost, 7);

		ComboField regionBar= new ComboField(region, strings[9], regionNames, strings[42]);

		DateTimeField fromDateTime= new DateTimeField(region, strings[12], LocalDate.now().minusDays(90));
		DateTimeField toDateTime= new DateTimeField(region, strings[38], LocalDate.now());

		Composite regionalChartHost= Widgets.createPanel(chartHost, 1);

		renderLineChart(
				regionalChartHost,
				regionBar.getText(),
				fromDateTime,
				toDateTime);

		Widgets.createButton(region).addListener(SWT.Selection, (Listener & Serializable) (event) -> {
			Widgets.clear(regionalChartHost);
			renderLineChart(
					regionalChartHost,
					regionBar.getText(),
					fromDateTime,
					toDateTime);

			regionalChartHost.layout();
		});
	}

	/**
	 * Sums `strings[25]` per calendar day for type-8 rows, using the id under `strings[39]`
	 * instead of `strings[1]`.
	 */
	private void renderSummaryChart(
			Composite parent,
			DateTimeField from,
			DateTimeField to) {

		ApexColumn stackedColumnChart= new ApexColumn(parent);
		// The query window is widened to one hour before the start value and 25 hours after the
		// end value.
		LocalDateTime fromDate= from.getSelectedDateStart().minusHours(1);
		LocalDateTime toDate= to.getSelectedDateTimeEnd().plusHours(25);

		Counter[] counters= ReportChartPanel.getCurrentRows();
		TResult rows= AppBootstrap.settings.findByType(
				settings.getInt(strings[39]),
				8,
				MyShop.toMillis(fromDate),
				MyShop.toMillis(toDate));

		LinkedHashMap<Long, Double> dailyTotals= new LinkedHashMap<>();

		for (TObject row : rows) {
			try {
				// Truncating to midnight merges rows from the same day, so rows at 09:15 and 17:40
				// on one date share a key.
				Long normalizedDate= MyShop.toMillis(row.getDateTime(strings[10])
						.withHour(0)
						.withMinute(0)
						.withSecond(0)
						.withNano(0));

				// Running sum per day: amounts 3.0 and 4.5 on the same date give 7.5, and the
				// first row of a day just stores its own amount.
				double value= dailyTotals.containsKey(normalizedDate)
						? dailyTotals.get(normalizedDate) + row.getDouble(strings[25])
						: row.getDouble(strings[25]);

				dailyTotals.put(normalizedDate, value);

			} catch (DateTimeParseException e) {
				// rows with an unparseable date are skipped
			}

			if (counters != null) {
				break;
			}
		}

		// The map keeps first-seen day order, so the series follows the order of the query result.
		stackedColumnChart.getJson().addTimeSeries(strings[27], dailyTotals);

		stackedColumnChart.show();
	}

	/**
	 * Daily totals of type-7 rows for one name; the name also becomes the chart title.
	 */
	private void renderDetailChart(
			Composite parent,
			DateTimeField from,
			DateTimeField to,
			String shopId) {

		Counter[] counters= ReportChartPanel.getCurrentRows();
		ApexColumn dailyChart= new ApexColumn(parent);

		LocalDateTime rangeStart = from.getSelectedDateStart().minusHours(1);
		LocalDateTime rangeEnd = to.getSelectedDateTimeEnd().plusHours(25);

		// A name equal to `strings[36]`, ignoring case, fetches every type-7 row in the window;
		// any other name narrows the query to that name.
		TResult rows=shopId.equalsIgnoreCase(strings[36])
				? AppBootstrap.settings.findByType(settings.getInt(strings[1]), 7, MyShop.toMillis(rangeStart), MyShop.toMillis(rangeEnd))
				: AppBootstrap.settings.findByTypeAndName(
						settings.getInt(strings[1]),
						7,
						shopId,
						MyShop.toMillis(rangeStart),
						MyShop.toMillis(rangeEnd));

		LinkedHashMap<Long, Double> dailyAmounts= new LinkedHashMap<>();

		for (TObject row : rows) {
			try {
				// Rows are dated by `strings[18]` here, while the summary chart uses
				// `strings[10]`.
				Long normalizedDate= MyShop.toMillis(row.getDateTime(strings[18])
						.withHour(0)
						.withMinute(0)
						.withSecond(0)
						.withNano(0));

				double amount= row.getDouble(strings[25]);

				double total= dailyAmounts.containsKey(normalizedDate)
						? dailyAmounts.get(normalizedDate) + amount
						: amount;

				dailyAmounts.put(normalizedDate, total);

			} catch (DateTimeParseException e) {
				// rows with an unparseable date are skipped
			}

			if (counters != null) {
				break;
			}
		}

		dailyChart.getJson().setTitle(shopId, strings[31]);
		dailyChart.getJson().addTimeSeries(strings[28], dailyAmounts);

		dailyChart.show();
	}

	/**
	 * Same aggregation as `renderDetailChart`, applied to type-6 rows and labelled with
	 * `strings[32]`.
	 */
	private void renderSecondaryChart(
			Composite parent,
			DateTimeField from,
			DateTimeField to,
			String shopId) {

		Counter[] counters= ReportChartPanel.getCurrentRows();
		ApexColumn weeklyChart= new ApexColumn(parent);

		LocalDateTime rangeStart = from.getSelectedDateStart().minusHours(1);
		LocalDateTime rangeEnd = to.getSelectedDateTimeEnd().plusHours(25);

		// As in the detail chart, `strings[36]` chooses the unfiltered query.
		TResult rows=shopId.equalsIgnoreCase(strings[36])

				? AppBootstrap.settings.findByType(settings.getInt(strings[1]), 6, MyShop.toMillis(rangeStart), MyShop.toMillis(rangeEnd))
				: AppBootstrap.settings.findByTypeAndName(
						settings.getInt(strings[1]),
						6,
						shopId,
						MyShop.toMillis(rangeStart),
						MyShop.toMillis(rangeEnd));

		LinkedHashMap<Long, Double> weeklyTotals= new LinkedHashMap<>();

		for (TObject row :rows ) {
			try {
				Long normalizedDate=MyShop.toMillis(row.getDateTime(strings[18])
						.withHour(0)
						.withMinute(0)
						.withSecond(0)
						.withNano(0));

				double amount= row.getDouble(strings[25]);

				double total=weeklyTotals.containsKey(normalizedDate)
						? weeklyTotals.get(normalizedDate) + amount
						: amount;

				weeklyTotals.put(normalizedDate, total);

			} catch (DateTimeParseException e) {
				// rows with an unparseable date are skipped
			}

			if (counters != null) {
				break;
			}
		}

		weeklyChart.getJson().setTitle(shopId, strings[31]);
		weeklyChart.getJson().addTimeSeries(strings[32], weeklyTotals);

		weeklyChart.show();
	}

	/**
	 * Plots one value per row against the row's raw `strings[18]` text, with no per-day summing.
	 */
	private void renderLineChart(
			Composite parent,
			String regionId,
			DateTimeField from,
			DateTimeField to) {

		ApexLine lineChart= new ApexLine(parent, strings[45]);
		Counter[] counters= ReportChartPanel.getCurrentRows();

		LocalDateTime fromDate = from.getSelectedDateStart().minusHours(1);
		LocalDateTime toDate = to.getSelectedDateTimeEnd().plusHours(25);

		// The region text is compared with `strings[36]`; on a match, rows for all names are
		// fetched.
		TResult rows=regionId.equalsIgnoreCase(strings[36])
				? AppBootstrap.settings.findAll(
						settings.getInt(strings[1]),
						MyShop.toMillis(fromDate),
						MyShop.toMillis(toDate))
				: AppBootstrap.settings.findByName(
						settings.getInt(strings[1]),
						regionId,
						MyShop.toMillis(fromDate),
						MyShop.toMillis(toDate));

		LinkedHashMap<String, Double> dailyUsage= new LinkedHashMap<>();

		for (TObject row :rows) {
			try {
				// The value is read with `getRounded(..., 2)` and then divided twice by 1024, so
				// 2,097,152 becomes 2.0.
				double bytes=row.getRounded(strings[49], 2);
				double megabytes=bytes / 1024.0 / 1024.0;
				// `put` overwrites the value, so when two rows share a key only the later one is
				// kept, unlike the summing in the column charts.
				dailyUsage.put(row.get(strings[18]), megabytes);

			} catch (DateTimeParseException e) {
				// rows with an unparseable date are skipped
			}

			if (counters != null) {
				break;
			}
		}

		lineChart.getJson().addTimeSeries(regionId, dailyUsage);
		// The title is `strings[29]` followed directly by the region text, with no separator
		// added.
		lineChart.getJson().setTitle(strings[29] + regionId, strings[22]);

		lineChart.show();
	}

	private static final String[] strings;

	// Decodes the packed string table: each chunk is XOR-ed with the current key and a 7-step pattern;
	// the first block uses key 88, the second block key 8.
	static {
		// Holds 52 entries, which are filled in order through `count`.
		String[] decoded = new String[52];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first chunk is 8 characters long; after that, each chunk's length is the character
		// at the position right after the previous chunk.
		char chunkLength = 8;
		// Starts at -1 because `position` is incremented before the first `substring`.
		int position = -1;
		outer:
		while (true) {
			int key = 88;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			// Set to -1 while reading the first block and to 0 while reading the second block,
			// which decides how each branch below continues.
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					// Each character is XOR-ed with the key combined with the position pattern, so
					// the mask repeats every seven characters.
					chars[index] = (char) (chars[index] ^ (key ^ xorPattern(index)));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				if (mode == 0) {
					decoded[count++] = value;
					// In the second block, reaching the end of the data ends decoding; otherwise
					// the next length character is read.
					if ((position += chunkLength) >= dataLength) {
						break outer;
					}
					chunkLength = data.charAt(position);
				} else {
					decoded[count++] = value;
					// In the first block, if more data remains the outer loop restarts with the
					// first block's key; otherwise the state is reset for the second block.
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						continue outer;
					}
					data = "";
					dataLength = data.length();
					chunkLength = 8;
					position = -1;
				}
				key = 8;
				position++;
				chunk = data.substring(position, position + chunkLength);
				mode = 0;
			}
		}
		strings = decoded;
	}

	/**
	 * Cycles through seven fixed values by index modulo 7: index 9 gives 9 % 7 = 2 and returns 38,
	 * and index 7 wraps back to 49.
	 */
	private static int xorPattern(int index) {
		switch (index % 7) {
			case 0:
				return 49;
			case 1:
				return 68;
			case 2:
				return 38;
			case 3:
				return 59;
			case 4:
				return 6;
			case 5:
				return 2;
			default:
				return 42;
		}
	}

}
