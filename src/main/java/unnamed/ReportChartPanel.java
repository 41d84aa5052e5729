package unnamed;

import app.AppBootstrap;
import chart.apex.ApexLine;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField;
import shop.Counter;
import shop.DateTimeField;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class ReportChartPanel {
    private final Integer regionId;

    private TResult results;

    private final static String labels[];

    static {
        // Decodes two parts of length-prefixed tokens, each part XOR-encoded with its own key.
        String[] decodedTokens = new String[44];
        int tokenIndex = 0;
        String encodedPayload = "";
        int encodedLength = "".length();
        ReportChartPanel.setCurrentRows((Counter[]) null);
        char currentByteGroup = '\r';
        int currentOffset = -1;
        int scramblerKey = 63;
        boolean lastPart = false;
        while (true) {
            currentOffset++;
            char[] tokenCharacters = encodedPayload.substring(currentOffset, currentOffset + currentByteGroup).toCharArray();
            int byteIterator = 0;
            do {
                int scramblerMultiplier;
                switch (byteIterator % 7) {
                    case 0:
                        scramblerMultiplier = 105;
                        break;
                    case 1:
                        scramblerMultiplier = 76;
                        break;
                    case 2:
                        scramblerMultiplier = 127;
                        break;
                    case 3:
                        scramblerMultiplier = 117;
                        break;
                    case 4:
                        scramblerMultiplier = 84;
                        break;
                    case 5:
                        scramblerMultiplier = 21;
                        break;
                    default:
                        scramblerMultiplier = 44;
                        break;
                }
                tokenCharacters[byteIterator] =
                        (char) (tokenCharacters[byteIterator] ^ (scramblerKey ^ scramblerMultiplier));
                byteIterator++;
            } while (byteIterator < tokenCharacters.length);
            decodedTokens[tokenIndex++] = new String(tokenCharacters).intern();
            if ((currentOffset += currentByteGroup) < encodedLength) {
                currentByteGroup = encodedPayload.charAt(currentOffset);
                continue;
            }
            if (lastPart) {
                break;
            }
            encodedPayload = "";
            encodedLength = "".length();
            currentByteGroup = '\u000e';
            currentOffset = -1;
            scramblerKey = 116;
            lastPart = true;
        }
        labels = decodedTokens;
    }

    public ReportChartPanel(Integer regionId) {
        this.regionId = regionId;
    }

    private static Counter[] currentRows;

    private void refreshData(DateTimeField startDateField, int lookBackDays) {
        LocalDateTime startDate = startDateField.getSelectedDateStart().minusHours(2).minusDays(lookBackDays);
        LocalDateTime endDate = startDateField.getSelectedDateTimeEnd().plusHours(2).plusDays(lookBackDays);
        results = AppBootstrap.settings.query(regionId, MyShop.formatDateTime(startDate), MyShop.formatDateTime(endDate));
    }

    public Composite createPanel(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);

        Composite selectors = Widgets.createRow(panel, 5);
        selectors.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        DateTimeField startDateField = new DateTimeField(selectors, labels[30], LocalDate.now());

        ComboField wordDurationCombo = new ComboField(selectors, AppBootstrap.checkResults);

        Composite dailyChart = Widgets.createPanel(panel, 1);
        Composite trendChart = Widgets.createPanel(panel, 1);

        Button btnPlot = Widgets.createButton(selectors);
        btnPlot.addListener(SWT.Selection, (Listener & Serializable) e -> {
            refreshData(startDateField, wordDurationCombo.getIntValue());
            Widgets.clear(dailyChart);
            buildChart(dailyChart);
            dailyChart.layout();

            Widgets.clear(trendChart);
            buildTrendChart(trendChart);
            trendChart.layout();
        });
        refreshData(startDateField, wordDurationCombo.getIntValue());
        buildChart(dailyChart);
        buildTrendChart(trendChart);
        return panel;
    }

    private void buildChart(Composite dailyChart) {
        ApexLine chart = new ApexLine(dailyChart);
        LinkedHashMap<String, LinkedHashMap> chartData = new LinkedHashMap<>();
        chartData.put(labels[37], new LinkedHashMap<>());
        chartData.put(labels[7], new LinkedHashMap<>());
        Counter[] counters = getCurrentRows();

        for (TObject item : results) {
            try {
                chartData.get(item.getInt(labels[20]) == 1 ? labels[41] : labels[34]).put(item.getDateTime(labels[33]), item.getDouble(labels[28]));
            } catch (Exception e) {
            }
            if (counters != null)
                break;
        }

        chart.getJson().addTimeSeries(labels[0], chartData.get(labels[41]));
        chart.getJson().addTimeSeries(labels[38], chartData.get(labels[34]));

        chart.getJson()
                .setTitle(labels[3], labels[21]);
        chart.getJson().setTitleY(labels[14]);
        chart.getJson().setStroke(labels[2], 2);
        chart.show();
    }

    private void buildTrendChart(Composite chartContainer) {
        ApexLine chart = new ApexLine(chartContainer, labels[24]);
        LinkedHashMap<String, LinkedHashMap> trendData = new LinkedHashMap<>();
        trendData.put(labels[4], new LinkedHashMap<>());
        trendData.put(labels[32], new LinkedHashMap<>());
        trendData.put(labels[31], new LinkedHashMap<>());
        trendData.put(labels[35], new LinkedHashMap<>());
        Counter[] counters = getCurrentRows();
        for (TObject item : results) {
            try {
                if (item.getInt(labels[18]) == 1) {
                    trendData.get(labels[19]).put(item.getDateTime(labels[15]), item.getRounded(labels[22], 1));
                    trendData.get(labels[13]).put(item.getDateTime(labels[15]), item.getRounded(labels[29], 1));
                } else {
                    trendData.get(labels[23]).put(item.getDateTime(labels[15]), item.getRounded(labels[27], 1));
                    trendData.get(labels[39]).put(item.getDateTime(labels[15]), item.getRounded(labels[17], 1));
                }
            } catch (Exception e) {
            }
            if (counters != null)
                break;
        }

        chart.getJson().addTimeSeries(labels[8], trendData.get(labels[19]));
        chart.getJson().addTimeSeries(labels[43], trendData.get(labels[13]));
        chart.getJson().addTimeSeries(labels[40], trendData.get(labels[23]));
        chart.getJson().addTimeSeries(labels[5], trendData.get(labels[39]));
        chart.getJson()
                .setTitle(labels[42], labels[26]);
        chart.getJson().setTitleY(labels[10]);
        chart.getJson().setTooltipXFormat(labels[11]);

        chart.show();
    }

    public static void setCurrentRows(Counter[] currentRows) {
        ReportChartPanel.currentRows = currentRows;
    }

    public static Counter[] getCurrentRows() {
        return currentRows;
    }
}
