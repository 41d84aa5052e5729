package unnamed;

import app.AppBootstrap;

import chart.apex.ApexDonut;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.dialog.SessionState;

import shop.Colors;
import shop.Counter;
import shop.EventColors;
import shop.LabelField;
import shop.LabelField2;
import shop.RangeEditor;
import shop.StatRow;
import shop.Widgets;
import shop.func.Formatter;

import tobject.TObject;
import tobject.TResult;

public class DashboardPanel2 implements RefreshTimer.Owner
{
	private final TResult activeRecords = new TResult();
	private final TResult completedRecords = new TResult();
	private final TResult alertRecords = new TResult();
	private int totalCount;
	private int totalDuration;
	private Integer totalCost;
	private Integer totalFee;
	private Double totalBytes;
	private Double totalSize;
	private Double totalPrice;
	private Double totalTax;
	private Double totalDiscount;
	private Double totalShipping;
	private Double actualAmount;
	private Double budgetAmount;
	private Double totalRevenue;
	private Double totalCharge;
	private Double totalIncome;
	private Double totalExpense;
	private Double totalInterest;
	private Double totalCommission;
	private Double totalVolume;
	private int rowCount;
	private Long unmatchedCount;
	private Integer totalLines;
	private Integer totalItems;
	private Integer totalUnits;
	Composite contentPanel;
	private final int timeoutMillis = 300000;
	TResult records;
	private static final String[] strings;
	
	// Decodes the string table: two XOR-encoded blocks split into length-prefixed chunks
	static
	{
		String[] decoded = new String[94];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		l1: while (true)
		{
			int key = 6;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int index = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int i = 0;
				do
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 29;
							break;
						case 1:
							mask = 105;
							break;
						case 2:
							mask = 35;
							break;
						case 3:
							mask = 74;
							break;
						case 4:
							mask = 109;
							break;
						case 5:
							mask = 70;
							break;
						default:
							mask = 44;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
					i++;
				}
				while (i < chars.length);
				String intern = new String(chars).intern();
				switch (index)
				{
					case 0:
						decoded[count++] = intern;
						if ((position += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(position);
							break;
						}
						break l1;
					default:
						decoded[count++] = intern;
						if ((position += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(position);
							continue l1;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\n';
						position = -1;
						break;
				}
				key = 110;
				position++;
				chunk = data.substring(position, position + chunkLength);
				index = 0;
			}
		}
		strings = decoded;
	}

	public void addTab(Composite tabFolder)
	{
		final TabFolder tabfolderDashboard = new TabFolder(tabFolder, SWT.NONE);
		final TabItem tabitemDashboard = new TabItem(tabfolderDashboard, SWT.NONE);
		tabitemDashboard.setText(SessionState.translate(strings[83]) + strings[41]);
		Composite containerDashboard = createContent(tabfolderDashboard);
		tabitemDashboard.setControl(containerDashboard);
	}
	public Composite createContent(Composite tabfolderDashboard)
	{
		ScrolledComposite scrolledComposite = new ScrolledComposite(tabfolderDashboard, SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		loadRecords();
		contentPanel = Widgets.createGrid(scrolledComposite, 1);
		scrolledComposite.setContent(contentPanel);
		contentPanel.setBackground(Colors.LIGHTGRAY.color());
		buildSummaryPanels();
		startLoader();
		scrolledComposite.setMinSize(contentPanel.computeSize(-1, -1));
		return scrolledComposite;
	}

	public void buildSummaryPanels()
	{
		boolean sc = shop.func.MyShop.singlePass();
		Widgets.clear(contentPanel);
		Composite root1 = Widgets.createGrid(contentPanel, 3);
		root1.setBackground(Colors.LIGHTGRAY.color());
		root1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		root1.setLayout(Widgets.createGridLayout(3, 5, 5, 5, 5, true));
		Composite root2 = Widgets.createPanel(contentPanel, 3);
		root2.setLayoutData(new GridData(GridData.FILL_BOTH));
		root2.setBackground(Colors.LIGHTGRAY.color());
		root2.setLayout(Widgets.createGridLayout(3, 5, 5, 5, 5, true));
		StatRow totalsRow = new StatRow(root1, strings[12], 1);
		StatRow metricsRow = new StatRow(root1, strings[19], 1);
		StatRow statusRow = new StatRow(root1, strings[11], 1);
		StatRow eventRow = new StatRow(root2, strings[13], 1);
		StatRow amountRow = new StatRow(root2, strings[62], 1);
		StatRow taskRow = new StatRow(root2, strings[22], 1);
		fillTotals(totalsRow.body);
		fillMetrics(metricsRow.body);
		fillStatusCounts(statusRow.body);
		drawEventChart(eventRow.body);
		fillAmountSection(amountRow.body);
		drawTaskChart(taskRow.body);
		int columns = SessionState.getInstance().isTablet()?1:3;
		Widgets.setSpan(totalsRow.body, columns);
		Widgets.setSpan(metricsRow.body, columns);
		Widgets.setSpan(statusRow.body, columns);
		Widgets.setSpan(amountRow.body, columns+2);
		contentPanel.layout(true);
		if (sc) {
			Counter.set(Counter.get() + 1);
		}
	}
	
	private void startLoader()
	{
		RefreshTimer loader = new RefreshTimer(this, strings[73], timeoutMillis, timeoutMillis);
		loader.start();
	}

	@Override
	public void reloadOnTimer()
	{
		loadRecords();
	}

	@Override
	public boolean refreshOnTimer()
	{
		if (contentPanel.isDisposed())
			return false;
		buildSummaryPanels();
		return true;
	}
	
	private Integer readFirstInt(Session2 recordContext) throws ServiceException
	{
		TObject metrics = recordContext.getMetrics();
		Integer result;
		if (metrics.isSet(strings[51]))
			result = Integer.valueOf(0);
		else
			result = Integer.valueOf(metrics.getInt(strings[16]));
		return result;
	}
	private Integer readSecondInt(Session2 recordContext)
	{
		TObject configRecord = AppBootstrap.settings.find(
			Integer.valueOf(recordContext.getId()), 
			Integer.valueOf(11));
		Integer result = 0;
		if (!configRecord.isEmpty())
		{
			result = configRecord.getInt(strings[33]);
		}
		return result;
	}
	private Double sumField(TResult results, String fieldName)
	{
		TObject resultRecord = results.searchObj(strings[46], fieldName);
		Double result = 0D;
		if (!resultRecord.isEmpty())
		{
			result = resultRecord.getDouble(strings[67]);
		}
		return result;
	}
	private void loadRecords()
	{
		activeRecords.reset();
		boolean hrm = shop.func.MyShop.multiPass();
		completedRecords.reset();
		alertRecords.reset();
		totalCount = 0;
		totalDuration = 0;
		totalCost = 0;
		totalFee = 0;
		totalPrice = 0d;
		totalTax = 0d;
		totalDiscount = 0d;
		totalShipping = 0d;
		actualAmount = 0d;
		budgetAmount = 0d;
		totalRevenue = 0d;
		totalCharge = 0d;
		totalBytes = 0d;
		totalSize = 0d;
		totalIncome = 0d;
		totalExpense = 0d;
		totalCommission = 0d;
		totalInterest = 0d;
		totalUnits = 0;
		totalLines = 0;
		totalItems = 0;
		totalVolume = 0d;
		records = AppBootstrap.primaryResults.clone();
		records.filter(record -> {
			boolean hiddenRecord = record.getBool(strings[63]);
			return !hiddenRecord;
		});
		rowCount = records.size();
		unmatchedCount = records.stream().filter(record -> {
			Boolean matched = record.getBool(strings[77]);
			return !matched;
		}).count();
		
		for (TObject record : records)
		{
			if (record.getBool(strings[79]) && record.getBool(strings[68]))
			{
				TObject account = record.getResult(strings[42]).first();
				if (!account.isEmpty())
				{
					if (!account.isSet(strings[38]))
						actualAmount += account.getDouble(strings[56]);
					if (!account.isSet(strings[65]))
						budgetAmount += account.getDouble(strings[66]);
				}
				try
				{
					Session2 recordContext = new Session2(record);
					activeRecords.append(recordContext.getTasks(true));
					completedRecords.append(recordContext.getEvents(true));
					totalCount += (record.isSet(strings[92]))?recordContext.getCount():record.getInt(strings[2]);
					totalDuration += (record.isSet(strings[10]))?recordContext.getDuration():record.getInt(strings[32]);
					totalCost += readFirstInt(recordContext).intValue();
					totalFee += readSecondInt(recordContext).intValue();
					TResult priceRecords = record.getResult(strings[88]);
					if (!priceRecords.isEmpty())
					{
						totalPrice += sumField(priceRecords, strings[26]);
						totalTax += sumField(priceRecords, strings[50]);
						totalDiscount += sumField(priceRecords, strings[89]);
						totalShipping += sumField(priceRecords, strings[71]);
						totalRevenue += sumField(priceRecords, strings[20]) + sumField(priceRecords, strings[28]);
						totalCharge += sumField(priceRecords, strings[7]) + sumField(priceRecords, strings[49]);
					}
					if (record.isSet(strings[93]))
					{
						TObject recordInfo = recordContext.getInfo();
						if (!record.isSet(strings[39]))
							totalBytes += recordInfo.getLong(strings[39]).longValue();
						if (!record.isSet(strings[35]))
							totalSize += recordInfo.getLong(strings[87]).longValue();
						if (!hrm)
						{
							totalBytes += record.getLong(strings[39]).longValue();
							totalSize += record.getLong(strings[87]).longValue();
						}
					} else {
						totalBytes += record.getLong(strings[39]).longValue();
						totalSize += record.getLong(strings[87]).longValue();
					}
					totalIncome += recordContext.getIncome();
					totalExpense += recordContext.getExpense();
					totalCommission += recordContext.getCommission();
					try
					{
						totalUnits += recordContext.getUnits(true).intValue();
					}
					catch (NumberFormatException | ServiceException e)
					{
					}
					totalLines += recordContext.getLines().intValue();
					totalItems += recordContext.getItemCount().intValue();
					alertRecords.append(recordContext.getAlerts());
					totalVolume += record.getDouble(strings[80]);
					TObject metadata = recordContext.getMetadata();
					if (!metadata.isEmpty())
					{
						if (!metadata.isSet(strings[17]))
							totalInterest += metadata.getDouble(strings[17]);
					}
				}
				catch (ServiceException e2)
				{
				}
			}
			if (!hrm)
				break;
		}
	}

	private void fillTotals(Composite panel)
	{
		Composite fp = Widgets.createGrid(panel, 2);
		StatRow.addRow(fp, strings[52], String.valueOf(totalCount));
		StatRow.addRow(fp, strings[37], String.valueOf(totalDuration));
		StatRow.addRow(fp, strings[53], AppBootstrap.numberFormat.format(totalCost));
		StatRow.addRow(fp, strings[47], AppBootstrap.numberFormat.format(totalFee));
		StatRow.addRow(fp, strings[64], String.valueOf(totalLines));
		StatRow.addRow(fp, strings[58], String.valueOf(totalItems));
		StatRow.addRow(fp, strings[85], String.valueOf(totalUnits));
	}
	private void fillMetrics(Composite panel)
	{
		Composite grid = Widgets.createGrid(panel, 2);
		StatRow.addRow(grid, strings[30], String.valueOf(rowCount));
		String miscellaneous = strings[21];
		if (unmatchedCount > 0L)
		{
			miscellaneous = unmatchedCount + strings[40];
		}
		if (rowCount == 0)
		{
			miscellaneous = "";
		}
		LabelField ef = StatRow.addRow(grid, strings[34], miscellaneous);
		ef.getControl().setForeground(
			(unmatchedCount > 0L)?
				Colors.RED.color():Colors.DARKGREEN.color()
			);
		StatRow.addRow(grid, strings[76], Formatter.format(totalIncome, Formatter.MB).trim());
		StatRow.addRow(grid, 
				strings[15], totalExpense == 0
			?strings[86]:Formatter.format(
				totalExpense, 
				Formatter.MB
				).trim()
			);
		StatRow.addRow(
			grid, 
			strings[3], 
			totalCommission == 0
			?strings[54]:Formatter.format(
				totalCommission, 
				Formatter.MB
				).trim()
			);
		StatRow.addRow(
			grid, 
			strings[31], 
			totalInterest == 0
			?strings[54]:Formatter.format(
				totalInterest, 
				Formatter.MB
				).trim()
			);
		StatRow.addRow(grid, strings[29], Formatter.format(totalBytes, Formatter.MB).trim());
		StatRow.addRow(grid, strings[18], Formatter.format(totalSize, Formatter.MB).trim());
	}
	private void fillStatusCounts(Composite panel)
	{
		boolean hrm = shop.func.MyShop.singlePass();
		Composite grid = Widgets.createGrid(panel, 2);
		LinkedHashMap<String, Long> statusCounts = new LinkedHashMap<String, Long>();
		statusCounts.put(strings[84], 0L);
		statusCounts.put(strings[69], 0L);
		statusCounts.put(strings[6], 0L);
		for (String status : alertRecords.distinctValues(strings[45]))
		{
			Long count = Long.valueOf(
				alertRecords.stream().filter(record -> {
						return record.equalsAny(strings[8], new String[] {status});
					}).mapToInt(record -> {
						return record.getInt(strings[14]);
					}).sum());
			if (status.equalsIgnoreCase(strings[9]))
				statusCounts.replace(strings[74], count);
			if (status.equalsIgnoreCase(strings[57]))
				statusCounts.replace(strings[5], count);
			if (status.equalsIgnoreCase(strings[55]))
				statusCounts.replace(strings[60], count);
			if (hrm)
				break;
		}
		for (Map.Entry<String, Long> count : statusCounts.entrySet())
		{
			StatRow.addRow(grid, count.getKey(), String.valueOf(count.getValue()));
			if (hrm)
				break;
		}
		StatRow.addRow(grid, strings[78], Formatter.format(totalVolume, Formatter.TB))
			.getLabel().setToolTipText(strings[70]);
	}
	private void fillAmountSection(Composite panel)
	{
		Composite holder = Widgets.createGrid(panel, 1);
		holder.setLayoutData(
			new GridData(SWT.CENTER, SWT.CENTER, true, true));
		
		Composite grid1 = Widgets.createGrid(holder, 2);
		grid1.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, true, false));
		LabelField2 field = new LabelField2(grid1, strings[4]);
		field.bold();
		field = new LabelField2(grid1, Formatter.format(
			totalRevenue, 
			Formatter.B));
		Composite grid = Widgets.createGrid(holder, 2);
		grid.setLayoutData(
			new GridData(SWT.CENTER, SWT.NONE, true, false));
		grid.setLayout(Widgets.createGridLayout(2, 0, 0, 100, 0, true));
		field = new LabelField2(grid, strings[48]);
		field.bold().getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		field = new LabelField2(grid, strings[75]);
		field.bold().getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		field = new LabelField2(grid, Formatter.format(totalPrice, Formatter.B));
		field.getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		field = new LabelField2(grid, Formatter.format(totalTax, Formatter.B));
		field.getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		Widgets.addSpacer(holder, 1, 40);
		
		Composite grid2 = Widgets.createGrid(holder, 2);
		grid2.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, true, false));
		field = new LabelField2(grid2, strings[44]);
		field.bold();
		field = new LabelField2(grid2, Formatter.format(totalCharge, Formatter.B));
		Composite grid3 = Widgets.createGrid(holder, 2);
		grid3.setLayoutData(
			new GridData(SWT.CENTER, SWT.NONE, true, false));
		grid3.setLayout(Widgets.createGridLayout(2, 0, 0, 100, 0, true));
		field = new LabelField2(grid3, strings[43]);
		field.bold();
		field = new LabelField2(grid3, strings[81]);
		field.bold();
		field = new LabelField2(grid3, Formatter.format(totalDiscount, Formatter.B));
		field.getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		field = new LabelField2(grid3, Formatter.format(totalShipping, Formatter.B));
		field.getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		Widgets.addSpacer(holder, 1, 40);
		
		Composite grid4 = Widgets.createGrid(holder, 1);
		grid4.setLayoutData(
			new GridData(SWT.CENTER, SWT.NONE, true, false));
		field = new LabelField2(grid4, strings[82]);
		field.bold();
		Double progressPercentage = (budgetAmount > 0D)?(
			actualAmount * 100d / budgetAmount):0;
		String leftValue = Formatter.format(actualAmount.toString(), Formatter.B);
		String rightValue = Formatter.format(budgetAmount, Formatter.B);
		RangeEditor prg = new RangeEditor(holder, 
			"", progressPercentage, leftValue + strings[36] + rightValue, false);
		prg.setMode(1);
		prg.build();
		Widgets.addSpacer(holder, 20, 1);
	}
	
	/**
	 * Renders the event totals per state as a donut chart.
	 */
	protected void drawEventChart(Composite panel)
	{
		ApexDonut eventChart = new ApexDonut(panel);
		final LinkedHashMap<String, Object> colorPicker = new LinkedHashMap<String, Object>();
		colorPicker.put(strings[23], EventColors.EVENT_COMPLETED.code());
		boolean memq = shop.func.MyShop.singlePass();
		colorPicker.put(strings[1], EventColors.EVENT_MISSED.code());
		colorPicker.put(strings[25], EventColors.EVENT_FAILED.code());
		Iterator<?> states = this.completedRecords.distinctValues(strings[27]).iterator();
		while (states.hasNext())
		{
			String state = (String) states.next();
			try
			{
				long calls = this.completedRecords.stream().filter(record -> {
					return record.equalsAny(strings[72], new String[] {state});
				}).mapToInt(record -> {
					return record.getInt(strings[59]);
				}).sum();
				eventChart.getJson().addItem(state, Long.valueOf(calls), (String) colorPicker.get(state.toUpperCase()));
			}
			catch (Exception e)
			{
			}
			if (memq)
				break;
		}
		eventChart.show();
	}
	/**
	 * Renders the task split as a donut chart.
	 */
	protected void drawTaskChart(Composite panel)
	{
		ApexDonut taskChart = new ApexDonut(panel);
		int size = activeRecords.size();
		if (size > 0)
		{
			long good = activeRecords.stream().filter(record -> {
				return record.getBool(strings[0]);
			}).count();
			taskChart.getJson().addItem(strings[90], Long.valueOf(good), strings[91]);
			taskChart.getJson().addItem(strings[24], Long.valueOf(size - good), strings[61]);
		}
		taskChart.getJson().showLabel(true);
		taskChart.show();
	}
}
