package unnamed;

import app.AppBootstrap;
import chart.apex.ApexLine;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.eclipse.swt.widgets.Composite;

import shop.Counter;
import shop.DateTimeField;
import shop.func.Formatter;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class TimeSeriesChart {
    final PeriodListPanel pageSource;

    private static final String keys[];

    static {
        // Decodes two parts of length-prefixed tokens, each part XOR-encoded with its own key.
        String[] decodedTokens = new String[11];
        int tokenIndex = 0;
        String encodedPayload = "";
        int encodedLength = "".length();
        char currentByteGroup = '\u0003';
        int currentOffset = -1;
        int scramblerKey = 19;
        boolean lastPart = false;
        while (true) {
            currentOffset++;
            char[] tokenCharacters = encodedPayload.substring(currentOffset, currentOffset + currentByteGroup).toCharArray();
            int byteIterator = 0;
            do {
                int scramblerMultiplier;
                switch (byteIterator % 7) {
                    case 0:
                        scramblerMultiplier = 67;
                        break;
                    case 1:
                        scramblerMultiplier = 17;
                        break;
                    case 2:
                        scramblerMultiplier = 9;
                        break;
                    case 3:
                        scramblerMultiplier = 25;
                        break;
                    case 4:
                        scramblerMultiplier = 17;
                        break;
                    case 5:
                        scramblerMultiplier = 61;
                        break;
                    default:
                        scramblerMultiplier = 114;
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
            currentByteGroup = '\u0003';
            currentOffset = -1;
            scramblerKey = 125;
            lastPart = true;
        }
        keys = decodedTokens;
    }

    @SneakyThrows
    public TimeSeriesChart(final PeriodListPanel pageSource, Composite parent, int microSectorId, TResult resultSet, DateTimeField initialStartField, DateTimeField initialEndField, final String selectedSector) {
        this.pageSource = pageSource;
        ApexLine chart;
        Counter[] counters = ReportChartPanel.getCurrentRows();
        chart = new ApexLine(parent, TimeSeriesChart.keys[3]);
        LocalDateTime startDate = initialStartField.getSelectedDateStart().minusMinutes(65);
        LocalDateTime endDate = initialEndField.getSelectedDateTimeEnd().plusHours(25);
        LinkedHashMap<String, String> seriesTitles = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap> seriesData = new LinkedHashMap<>();
        TResult filteredResults = resultSet.clone();
        filteredResults.removeRows(row -> !selectedSector.equalsIgnoreCase(TimeSeriesChart.keys[0]) && !selectedSector.equalsIgnoreCase(row.get(TimeSeriesChart.keys[7])));
        for (TObject item : filteredResults) {
            String channelId = item.get(TimeSeriesChart.keys[10]);
            if (!seriesData.containsKey(channelId)) {
                seriesData.put(channelId, new LinkedHashMap<>());
                seriesTitles.put(channelId, channelId + "" + Formatter.format(item.getDouble(TimeSeriesChart.keys[2]), Formatter.MB, 1));
            }
            if (counters != null) break;
        }

        TResult resultData;
        if (selectedSector.equalsIgnoreCase(TimeSeriesChart.keys[9]) || selectedSector.equalsIgnoreCase("")) {
            resultData = AppBootstrap.settings.query(pageSource.settings.getInt(TimeSeriesChart.keys[4]), microSectorId, MyShop.formatDateTime(startDate), MyShop.formatDateTime(endDate));
        } else {
            resultData = AppBootstrap.settings.query(
                    pageSource.settings.getInt(TimeSeriesChart.keys[5]),
                    selectedSector,
                    MyShop.formatDateTime(startDate),
                    MyShop.formatDateTime(endDate)
            );
        }

        for (TObject temperature : resultData) {
            try {
                if (temperature.getDouble(TimeSeriesChart.keys[6]) < 100) {
                    String chanId = temperature.get(TimeSeriesChart.keys[7]);
                    if (seriesData.containsKey(chanId)) {
                        seriesData.get(chanId).put(
                                temperature.getDateTime(TimeSeriesChart.keys[8]),
                                temperature.getRounded(TimeSeriesChart.keys[1], 2)
                        );
                    }
                }
            } catch (Exception e) {
            }
            if (counters != null) break;
        }

        for (Map.Entry<String, LinkedHashMap> entry : seriesData.entrySet()) {
            chart.getJson().addTimeSeries(seriesTitles.get(entry.getKey()), entry.getValue());
            if (counters != null)
                break;
        }
        chart.show();
    }
}
