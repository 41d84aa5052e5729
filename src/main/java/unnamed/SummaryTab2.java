package unnamed;

import chart.apex.ApexColumn;
import chart.apex.ApexDonut;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.AppBootstrap;
import app.dialog.SessionState;

import shop.BaseDialog;
import shop.ButtonBar;
import shop.Colors;
import shop.Counter;
import shop.DateFormats;
import shop.EventColors;
import shop.LabelField;
import shop.LabelField2;
import shop.RangeEditor;
import shop.StatRow;
import shop.Widgets;
import shop.func.Formatter;
import shop.func.MyShop;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

public class SummaryTab2 extends BaseDialog implements RefreshTimer.Owner
{
    private TObject summary;
    private Integer ownCount;
    private Integer otherCount;
    private Integer total;
    private Double priceA;
    private Double priceB;
    private Double priceC;
    private String title;
    private String subtitle;
    private String capacityText;
    private String usedText;
    private String freeText;
    private Double firstA;
    private Double firstB;
    private Double secondA;
    private Double secondB;
    private Double firstTotal;
    private Double secondTotal;
    private Double usedAmount;
    private Double totalAmount;
    private Double limit;
    private Double usagePercent;
    private String lastUpdate;
    private TResult resultSet;
    private final MenuTreePanel context;
    protected TObject detail;
    final LinkedHashMap<String, String> eventNames;
    final LinkedHashMap<Integer, String> seriesNames;
    Composite content;
    private static final String[] strings;

    static {
        final String[] decoded = new String[130];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0005';
        int position = -1;
        int key = 65;
        boolean lastPart = false;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + segmentLength).toCharArray();
            // each segment is XOR-masked with the part key and a seven-step table
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u000b';
            position = -1;
            key = 83;
            lastPart = true;
        }
        strings = decoded;
    }

    
    public SummaryTab2(MenuTreePanel context) throws ServiceException
    {
        super(context.model);
        this.capacityText = "";
        this.usedText = "";
        this.freeText = "";
        this.firstA = 0.0;
        this.firstB = 0.0;
        this.secondA = 0.0;
        this.secondB = 0.0;
        this.firstTotal = 0.0;
        this.secondTotal = 0.0;
        this.usedAmount = 0.0;
        this.totalAmount = 0.0;
        this.eventNames = new LinkedHashMap<String, String>();
        this.seriesNames = new LinkedHashMap<Integer, String>();
        this.context = context;
        this.eventNames.put(SummaryTab2.strings[35], EventColors.EVENT_COMPLETED.getCode());
        this.eventNames.put(SummaryTab2.strings[115], EventColors.EVENT_MISSED.getCode());
        this.eventNames.put(SummaryTab2.strings[26], EventColors.EVENT_FAILED.getCode());
        this.eventNames.put(SummaryTab2.strings[36], EventColors.EVENT_UNKNOWN.getCode());
        this.seriesNames.put(1, SummaryTab2.strings[35]);
        this.seriesNames.put(2, SummaryTab2.strings[14]);
        this.seriesNames.put(3, SummaryTab2.strings[26]);
        this.loadData();
    }
    
    
    final void loadData() throws ServiceException {
        final Counter[] allData = OptionsTabPanel.getHandlers();
        this.summary = AppBootstrap.primaryResults.searchObj(SummaryTab2.strings[4], AppSettings.getKey()).clone();
        if (this.summary.isBlank(SummaryTab2.strings[118])) {
            this.ownCount = AppSettings.getOwnCount();
        }
        else {
            this.ownCount = this.summary.getInt(SummaryTab2.strings[66]);
        }
        if (this.summary.isBlank(SummaryTab2.strings[103])) {
            this.otherCount = AppSettings.getOtherCount();
        }
        else {
            this.otherCount = this.summary.getInt(SummaryTab2.strings[91]);
        }
        this.total = this.loadCount();
        this.priceA = AppSettings.getPriceA();
        this.priceB = AppSettings.getPriceB();
        this.priceC = AppSettings.getPriceC();
        boolean fromSummary = true;
        if (this.summary.isBlank(SummaryTab2.strings[30])) {
            final TObject customProps = AppSettings.getCustomProperties();
            this.title = customProps.get(SummaryTab2.strings[22]);
            this.subtitle = customProps.get(SummaryTab2.strings[2]);
            fromSummary = allData != null;
        }
        if (fromSummary) {
            this.title = this.summary.get(SummaryTab2.strings[22]);
            this.subtitle = this.summary.get(SummaryTab2.strings[8]);
        }
        if (!this.summary.isBlank(SummaryTab2.strings[64])) {
            this.capacityText = Formatter.format(this.summary.getDouble(SummaryTab2.strings[15]), Formatter.MB, 1).trim();
        }
        if (!this.summary.isBlank(SummaryTab2.strings[34])) {
            this.usedText = Formatter.format(this.summary.getDouble(SummaryTab2.strings[58]), Formatter.MB, 1);
        }
        if (!this.summary.isBlank(SummaryTab2.strings[13])) {
            this.freeText = Formatter.format(this.summary.getDouble(SummaryTab2.strings[100]), Formatter.TB);
        }
        final TObject maxDur = AppSettings.loadUsage(true);
        this.limit = maxDur.getDouble(SummaryTab2.strings[68]);
        this.usagePercent = maxDur.getDouble(SummaryTab2.strings[43]);
        this.lastUpdate = maxDur.get(SummaryTab2.strings[74]);
        this.loadTotals();
        this.resultSet = AppSettings.loadEvents(true);
        final TObject visibleDialogs = this.summary.getResult(SummaryTab2.strings[38]).first();
        if (!visibleDialogs.isEmpty()) {
            if (!visibleDialogs.isBlank(SummaryTab2.strings[106])) {
                this.usedAmount = this.usedAmount + visibleDialogs.getDouble(SummaryTab2.strings[55]);
            }
            if (!visibleDialogs.isBlank(SummaryTab2.strings[27])) {
                this.totalAmount = this.totalAmount + visibleDialogs.getDouble(SummaryTab2.strings[124]);
            }
        }
        this.detail = AppBootstrap.settings.findDetail(AppSettings.getId(), Integer.valueOf(11));
    }
    
    public void createContent(final Composite container) {
        final TabFolder tabFolder = new TabFolder(container, 0);
        final TabItem tab = new TabItem(tabFolder, 0);
        tab.setText(SummaryTab2.strings[41]);
        tab.setControl(this.buildScrollContent(tabFolder));
        this.startRefreshTimer();
    }
    
    private Composite buildScrollContent(final Composite container) {
        final ScrolledComposite scrolledComposite = new ScrolledComposite(container, 512);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        final Composite wrapper = Widgets.createComposite(scrolledComposite, 1);
        scrolledComposite.setContent(wrapper);
        this.addToolbarButtons(wrapper);
        (this.content = Widgets.createComposite(wrapper, 1)).setBackground(Colors.LIGHTGRAY.getColor());
        this.content.setLayoutData(new GridData(1808));
        this.buildSummaryPanels(this.content);
        scrolledComposite.setMinSize(wrapper.computeSize(-1, -1));
        return scrolledComposite;
    }
    
    private void startRefreshTimer() {
        new RefreshTimer(this, DateFormats.format(SummaryTab2.strings[99], this.AppSettings), 900000, 900000).start();
    }

    @Override
    public void reloadOnTimer() throws ServiceException {
        this.usedAmount = 0.0;
        this.totalAmount = 0.0;
        this.loadData();
    }

    @Override
    public boolean refreshOnTimer() {
        if (this.content.isDisposed()) {
            return false;
        }
        Widgets.clear(this.content);
        this.buildSummaryPanels(this.content);
        this.content.layout(true);
        return true;
    }
    
    private Integer loadCount() throws ServiceException {
        final TObject customProps = AppSettings.loadCounts(true);
        return customProps.isBlank(SummaryTab2.strings[67]) ? 0 : customProps.getInt(SummaryTab2.strings[37]);
    }
    
    private Double readAmount(final TResult themes, final String themeName) {
        final TObject amount = themes.searchObj(SummaryTab2.strings[107], themeName);
        return amount.isEmpty() ? 0.0 : amount.getDouble(SummaryTab2.strings[90]);
    }
    
    private void loadTotals() throws ServiceException {
        final TResult themes = AppSettings.loadAmounts(true);
        if (themes.isEmpty()) {
            return;
        }
        this.firstA = this.readAmount(themes, SummaryTab2.strings[54]);
        this.firstB = this.readAmount(themes, SummaryTab2.strings[93]);
        this.secondA = this.readAmount(themes, SummaryTab2.strings[75]);
        this.secondB = this.readAmount(themes, SummaryTab2.strings[95]);
        this.firstTotal = this.firstA + this.firstB;
        this.secondTotal = this.secondA + this.secondB;
    }
    
    private void addToolbarButtons(final Composite parent) {
        final ButtonBar buttonBar = new ButtonBar(parent);
        Widgets.addToolItem(buttonBar.toolBar, SummaryTab2.strings[129]).addListener(13, (Listener & Serializable) event -> {
            try {
                new DetailsDialog(this.AppSettings).open();
            }
            catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        });
        Widgets.addToolItem(buttonBar.toolBar, SummaryTab2.strings[31]).addListener(13, (Listener & Serializable) event -> {
            try {
                new HistoryDialog(this.AppSettings).open();
            }
            catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        });
        Widgets.addToolItem(buttonBar.toolBar, SummaryTab2.strings[16]).addListener(13, (Listener & Serializable) event -> DateFormats.show(this.AppSettings));
    }
    
    final void buildSummaryPanels(final Composite container) {
        Composite row1 = Widgets.createComposite(container, 3);
        row1.setBackground(Colors.LIGHTGRAY.getColor());
        row1.setLayoutData(new GridData(768));
        row1.setLayout(Widgets.createGridLayout(3, 5, 5, 5, 5, true));
        Composite row2 = Widgets.createComposite(container, 3);
        row2.setBackground(Colors.LIGHTGRAY.getColor());
        row2.setLayoutData(new GridData(1808));
        row2.setLayout(Widgets.createGridLayout(3, 5, 5, 5, 5, true));
        final StatRow card1 = new StatRow(row1, SummaryTab2.strings[76], 1);
        final StatRow card2 = new StatRow(row1, SummaryTab2.strings[53], 1);
        final StatRow card3 = new StatRow(row1, SummaryTab2.strings[84], 1);
        final StatRow card4 = new StatRow(row2, SummaryTab2.strings[104], 1);
        card4.getHeader().addListener(3, (Listener & Serializable) event -> this.context.navigate(SummaryTab2.strings[92]));
        final StatRow card5 = new StatRow(row2, SummaryTab2.strings[17], 1);
        card5.getHeader().addListener(3, (Listener & Serializable) event -> this.context.navigate(SummaryTab2.strings[10]));
        final StatRow card6 = new StatRow(row2, SummaryTab2.strings[110], 1);
        card6.getHeader().addListener(3, (Listener & Serializable) event -> this.context.navigate(SummaryTab2.strings[88]));
        this.buildInfoRows(card1.body);
        this.buildDetailRows(card2.body);
        this.buildStatRows(card3.body);
        this.buildColumnChart(card4.body);
        this.buildUsageSection(card5.body);
        this.buildDonutChart(card6.body);
        int colSpan = 3;
        if (SessionState.getInstance().isTablet()) {
            colSpan = 1;
        }
        Widgets.setHorizontalSpan(card1.body, colSpan);
        Widgets.setHorizontalSpan(card2.body, colSpan);
        Widgets.setHorizontalSpan(card3.body, colSpan);
        Widgets.setHorizontalSpan(card5.body, colSpan + 1);
    }
    
    private void buildInfoRows(final Composite box) {
        final Composite grid = Widgets.createComposite(box, 2);
        StatRow.addRow(grid, SummaryTab2.strings[57], this.summary.get(SummaryTab2.strings[9]));
        final Counter[] allData = OptionsTabPanel.getHandlers();
        StatRow.addRow(grid, SummaryTab2.strings[29], this.summary.get(SummaryTab2.strings[5]));
        StatRow.addRow(grid, SummaryTab2.strings[6], this.summary.get(SummaryTab2.strings[86]));
        StatRow.addRow(grid, SummaryTab2.strings[24], MyShop.subString(this.summary.get(SummaryTab2.strings[59]), this.summary.get(SummaryTab2.strings[51]).length() - 3));
        final LabelField syncField = StatRow.addRow(grid, SummaryTab2.strings[52], "");
        try {
            boolean checkMissing = true;
            if (!this.lastUpdate.isEmpty()) {
                if (MyShop.difference(MyShop.parseDateTime(this.lastUpdate), MyShop.parseDateTime(this.summary.get(SummaryTab2.strings[3])), ChronoUnit.HOURS) > 36L) {
                    syncField.getControl().setForeground(Colors.REALRED.getColor());
                }
                syncField.getControl().setText(ValueFormatter.format(this.lastUpdate));
                checkMissing = allData != null;
            }
            if (checkMissing && !this.summary.isBlank(SummaryTab2.strings[114])) {
                syncField.getControl().setText(SummaryTab2.strings[94]);
                syncField.getControl().setForeground(Colors.REALRED.getColor());
            }
        }
        catch (DateTimeParseException ex) {}
        final LabelField usageField = StatRow.addRow(grid, SummaryTab2.strings[46], Formatter.format(this.limit, Formatter.MB) + SummaryTab2.strings[0] + this.usagePercent + "");
        if (this.usagePercent > 90.0) {
            usageField.getControl().setForeground(Colors.REALRED.getColor());
        }
        try {
            final TObject ipInfo = AppSettings.loadInfo(true);
            StatRow.addRow(grid, SummaryTab2.strings[77], Formatter.format(ipInfo.getDouble(SummaryTab2.strings[102]), Formatter.MB) + SummaryTab2.strings[32] + ipInfo.get(SummaryTab2.strings[123]) + "");
            StatRow.addRow(grid, SummaryTab2.strings[33], Formatter.format(ipInfo.getDouble(SummaryTab2.strings[85]), Formatter.MB) + SummaryTab2.strings[32] + ipInfo.get(SummaryTab2.strings[116]) + "");
        }
        catch (ServiceException ex2) {}
    }
    
    private void buildDetailRows(final Composite box) {
        final Composite grid = Widgets.createComposite(box, 2);
        if (this.AppSettings.hasOption(SummaryTab2.strings[83])) {
            StatRow.addRow(grid, SummaryTab2.strings[61], this.usedText);
        }
        StatRow.addRow(grid, SummaryTab2.strings[7], this.capacityText);
        try {
            StatRow.addRow(grid, SummaryTab2.strings[48], AppBootstrap.numberFormat.format(this.AppSettings.countItems(true, true)));
        }
        catch (ServiceException ex2) {}
        StatRow.addRow(grid, SummaryTab2.strings[89], this.freeText.trim());
        StatRow.addRow(grid, SummaryTab2.strings[69], Formatter.format(this.priceA, Formatter.MB).trim());
        String dayLimitText = SummaryTab2.strings[49];
        if (this.AppSettings.hasOption(SummaryTab2.strings[80])) {
            try {
                final TObject s = AppSettings.loadLimits(true);
                if (!s.isEmpty()) {
                    dayLimitText = Formatter.format(s.get(SummaryTab2.strings[39]), Formatter.MB).trim();
                }
            }
            catch (ServiceException ex) {}
        }
        StatRow.addRow(grid, SummaryTab2.strings[111], dayLimitText);
        StatRow.addRow(grid, SummaryTab2.strings[28], (this.priceB == 0.0) ? SummaryTab2.strings[65] : Formatter.format(this.priceB, Formatter.MB).trim());
        StatRow.addRow(grid, SummaryTab2.strings[47], (this.priceC == 0.0) ? SummaryTab2.strings[65] : Formatter.format(this.priceC, Formatter.MB).trim());
    }
    
    private void buildStatRows(final Composite box) {
        final Composite grid = Widgets.createComposite(box, 2);
        StatRow.addRow(grid, SummaryTab2.strings[126], String.valueOf(this.ownCount));
        StatRow.addRow(grid, SummaryTab2.strings[81], String.valueOf(this.otherCount));
        try {
            StatRow.addRow(grid, SummaryTab2.strings[73], AppBootstrap.numberFormat.format(this.total));
        }
        catch (Exception ex) {}
        try {
            StatRow.addRow(grid, SummaryTab2.strings[120], this.detail.isEmpty() ? "" : AppBootstrap.numberFormat.format(this.detail.getInt(SummaryTab2.strings[11])));
            StatRow.addRow(grid, SummaryTab2.strings[128], this.detail.isEmpty() ? "" : Formatter.format(this.detail.getDouble(SummaryTab2.strings[63]), Formatter.B).trim());
        }
        catch (Exception ex2) {}
        try {
            StatRow.addRow(grid, SummaryTab2.strings[23], String.valueOf(this.AppSettings.loadTotal(true)));
        }
        catch (ServiceException ex3) {}
        StatRow.addRow(grid, SummaryTab2.strings[71], Formatter.format(this.title, Formatter.MB).trim());
        StatRow.addRow(grid, SummaryTab2.strings[125], Formatter.format(this.subtitle, Formatter.MB).trim());
    }
    
    private void buildUsageSection(final Composite box) {
        final Composite left = Widgets.createComposite(box, 1);
        left.setLayoutData(new GridData(16777216, 16777216, true, true));
        final Composite prevHeader = Widgets.createComposite(left, 2);
        prevHeader.setLayoutData(new GridData(16777216, -1, true, false));
        new LabelField2(prevHeader, SummaryTab2.strings[117]).bold();
        new LabelField2(prevHeader, Formatter.format(this.firstTotal, Formatter.B));
        final Composite prevTable = Widgets.createComposite(left, 2);
        prevTable.setLayoutData(new GridData(16777216, -1, true, false));
        prevTable.setLayout(Widgets.createGridLayout(2, 0, 0, 100, 0, true));
        new LabelField2(prevTable, SummaryTab2.strings[56]).bold().getControl().setLayoutData(new GridData(64));
        new LabelField2(prevTable, SummaryTab2.strings[40]).bold().getControl().setLayoutData(new GridData(64));
        new LabelField2(prevTable, Formatter.format(this.firstA, Formatter.B)).getControl().setLayoutData(new GridData(64));
        new LabelField2(prevTable, Formatter.format(this.firstB, Formatter.B)).getControl().setLayoutData(new GridData(64));
        Widgets.addSpacer(left, 1, 40);
        final Composite currHeader = Widgets.createComposite(left, 2);
        currHeader.setLayoutData(new GridData(16777216, -1, true, false));
        new LabelField2(currHeader, SummaryTab2.strings[45]).bold();
        new LabelField2(currHeader, Formatter.format(this.secondTotal, Formatter.B));
        final Composite currTable = Widgets.createComposite(left, 2);
        currTable.setLayoutData(new GridData(16777216, -1, true, false));
        currTable.setLayout(Widgets.createGridLayout(2, 0, 0, 100, 0, true));
        new LabelField2(currTable, SummaryTab2.strings[44]).bold();
        new LabelField2(currTable, SummaryTab2.strings[109]).bold();
        new LabelField2(currTable, Formatter.format(this.secondA, Formatter.B)).getControl().setLayoutData(new GridData(64));
        new LabelField2(currTable, Formatter.format(this.secondB, Formatter.B)).getControl().setLayoutData(new GridData(64));
        Widgets.addSpacer(left, 1, 40);
        final Composite usageBar = Widgets.createComposite(left, 2);
        usageBar.setLayoutData(new GridData(16777216, -1, true, false));
        new LabelField2(usageBar, SummaryTab2.strings[72]).bold();
        Double pct = 0.0;
        if (this.totalAmount > 0.0) {
            pct = this.usedAmount * 100.0 / this.totalAmount;
        }
        final String usedStr = Formatter.format(Double.toString(this.usedAmount), Formatter.B);
        final String totalStr = Formatter.format(this.totalAmount, Formatter.B);
        final RangeEditor progress = new RangeEditor(left, "", pct, usedStr + SummaryTab2.strings[25] + totalStr, false);
        progress.setPrecision(1);
        progress.build();
    }
    
    private void buildColumnChart(final Composite card) {
        final ApexColumn chart = new ApexColumn(card, SummaryTab2.strings[19]);
        final LocalDateTime _first = LocalDateTime.now().withNano(0).withSecond(0).withMinute(59).withHour(23).minusDays(8L);
        final LocalDateTime _last = LocalDateTime.now().withNano(0).withSecond(0).withMinute(59).withHour(23);
        this.addColumnSeries(chart, 1, _first, _last);
        this.addColumnSeries(chart, 2, _first, _last);
        this.addColumnSeries(chart, 3, _first, _last);
        chart.getJson().setStacked(true);
        chart.getJson().setColor(SummaryTab2.strings[62], SummaryTab2.strings[50], SummaryTab2.strings[21]);
        chart.show();
    }
    
    private void addColumnSeries(final ApexColumn chart, final int type, final LocalDateTime first, final LocalDateTime last) {
        final Counter[] allData = OptionsTabPanel.getHandlers();
        final LinkedHashMap<String, Integer> dates = chart.getMapDates(first, last);
        final Iterator results = AppBootstrap.settings.listSeries(AppSettings.getId(), type, MyShop.formatDate(first)).iterator();
        while (results.hasNext()) {
            final TObject r = (TObject) results.next();
            try {
                dates.put(MyShop.formatDate(r.getDateTime(SummaryTab2.strings[113]).withHour(0).withMinute(0).withSecond(0).withNano(0)), r.getIntOr(SummaryTab2.strings[119], 0));
            }
            catch (Exception ex) {}
            if (allData != null) {
                break;
            }
        }
        chart.getJson().addTimeSeries(this.seriesNames.get(type), dates);
    }
    
    private void buildDonutChart(final Composite card) {
        final ApexDonut donut = new ApexDonut(card);
        final int total = this.resultSet.size();
        if (total > 0) {
            final long completed = this.resultSet.stream().filter(t -> t.getBool(SummaryTab2.strings[98])).count();
            donut.getJson().addItem(SummaryTab2.strings[1], completed, this.eventNames.get(SummaryTab2.strings[87]));
            donut.getJson().addItem(SummaryTab2.strings[20], total - completed, this.eventNames.get(SummaryTab2.strings[12]));
        }
        donut.getJson().setTotal(true, SummaryTab2.strings[108]);
        donut.show();
    }
}
