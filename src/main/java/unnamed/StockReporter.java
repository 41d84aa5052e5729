package unnamed;

import app.AppBootstrap;
import app.AppLogger;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import shop.Counter;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

/**
 * Runs the collection cycles for one shop and passes the rows read through a {@link Session2}
 * to {@code AppBootstrap.settings}.
 */
public class StockReporter {
    private final Integer shopId;
    private final Session2 query;
    private LocalDateTime baseTime;
    private final LinkedHashMap<String, Integer> typeCodes = new LinkedHashMap<>();
    private String failureMessage;
    private static final String[] strings;

    /*
     * Decodes the string table used throughout this class.
     */
    static {
        String[] decoded = new String[117];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        setGuardState(0);
        char partLength = '\u000e';
        int position = -1;
        int key = 92;
        boolean secondBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < blobLength) {
                partLength = blob.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            partLength = '\u0012';
            position = -1;
            key = 26;
            secondBlob = true;
        }
        strings = decoded;
    }

    public StockReporter(TObject truthSource) throws ServiceException {
        int guard = computeGuardValue();
        this.failureMessage = strings[54];
        this.shopId = truthSource.getInt(strings[15]);
        this.query = new Session2(truthSource);
        this.failureMessage += query.getName();
        typeCodes.put(strings[59], 1);
        typeCodes.put(strings[2], 2);
        typeCodes.put(strings[36], 3);
        typeCodes.put(strings[12], 4);
        typeCodes.put(strings[6], 6);
        typeCodes.put(strings[22], 7);
        typeCodes.put(strings[110], 7);
        typeCodes.put(strings[62], 8);
        typeCodes.put(strings[43], 9);
        typeCodes.put(strings[52], 10);
        if (guard == 0) {
            Counter.setCount(Counter.getCount() + 1);
        }
    }

    /**
     * Loads the base time from the query; returns false when none is available.
     */
    private boolean initBaseTime() {
        baseTime = query.fetchTime(false);
        return baseTime != null;
    }

    /**
     * Sends each daily row, stamped with 23:59 of the current day.
     */
    private void sendDayEndRecords() throws ServiceException {
        TResult dayEndSet = query.queryDayEndRows();
        Long endMs = MyShop.toMillis(
                LocalDateTime.now().withNano(0).withSecond(0).withMinute(59).withHour(23));
        dayEndSet.forEach(record -> {
            AppBootstrap.settings.saveDayEnd(shopId, record.getInt(strings[76]),
                    record.getInt(strings[49]), endMs);
        });
    }

    private boolean isBelowThreshold(Double actual) {
        return actual < 100.1;
    }

    private void sendRateRecord() throws ServiceException {
        TObject volume = query.queryRateObject(true);
        if (!volume.hasKey(strings[26])) {
            return;
        }
        if (!isBelowThreshold(volume.getDouble(strings[40]))) {
            return;
        }
        AppBootstrap.settings.saveRate(shopId, 1,
                volume.getDouble(strings[37]),
                volume.getDouble(strings[67]),
                volume.getDouble(strings[112]),
                volume.getDouble(strings[40]),
                MyShop.toMillis(baseTime));
    }

    /**
     * Sends up to two rate entries; the query is repeated once when its flag is missing.
     */
    private void sendAlertRecords() throws ServiceException {
        TObject events = query.queryAlertObject(true);
        if (!events.hasKey(strings[113])) {
            events = query.queryAlertObject(true);
        }
        if (events.hasKey(strings[46])
                && isBelowThreshold(events.getDouble(strings[48]))) {
            AppBootstrap.settings.saveRate(shopId, 2, events.getDouble(strings[111]),
                    events.getDouble(strings[60]),
                    events.getDouble(strings[108]),
                    events.getDouble(strings[48]),
                    MyShop.toMillis(baseTime));
        }
        if (events.hasKey(strings[114])
                && isBelowThreshold(events.getDouble(strings[114]))) {
            AppBootstrap.settings.saveRate(shopId, 3, events.getDouble(strings[8]),
                    events.getDouble(strings[63]),
                    events.getDouble(strings[25]),
                    events.getDouble(strings[114]),
                    MyShop.toMillis(baseTime));
        }
    }

    /**
     * Sends the rows for the base time and for 24 hours before it.
     */
    private void sendHourlyRecords() throws ServiceException {
        AppBootstrap.settings.clearHour(shopId, baseTime);
        query.queryHourRows(baseTime).forEach(item -> {
            AppBootstrap.settings.saveHourly(shopId,
                    typeCodes.get(item.get(strings[28])),
                    "",
                    item.getDouble(strings[9]),
                    item.getLong(strings[69]),
                    MyShop.toMillis(baseTime));
        });
        LocalDateTime preceding = baseTime.minusHours(24);
        AppBootstrap.settings.clearHour(shopId, preceding);
        query.queryHourRows(preceding).forEach(item -> {
            AppBootstrap.settings.saveHourly(shopId,
                    typeCodes.get(item.get(strings[91])),
                    "",
                    item.getDouble(strings[45]),
                    item.getLong(strings[71]),
                    MyShop.toMillis(preceding));
        });
    }

    private void sendRecordsFor(int hours) throws ServiceException {
        query.queryRecentRows(hours).forEach(item -> {
            AppBootstrap.settings.saveHourly(shopId,
                    typeCodes.get(item.get(strings[91])),
                    MyShop.subString(item.get(strings[13]), 99),
                    item.getDouble(strings[45]),
                    item.getLong(strings[71]),
                    MyShop.toMillis(baseTime));
        });
    }

    /**
     * Parses the date and time fields of a row; returns 0 when they cannot be parsed.
     */
    private Long parseTimestamp(TObject snapshot) {
        try {
            return MyShop.toMillis(MyShop.parseDateTime(
                    snapshot.get(strings[16]) + " " + snapshot.get(strings[10])));
        } catch (DateTimeParseException parseFail) {
            return 0L;
        }
    }

    private void sendPendingItems() {
        TResult pending = AppBootstrap.primaryResults.clone();
        pending.filter(item -> !item.getBool(strings[4]));
        if (pending.isEmpty()) {
            return;
        }
        pending.forEach(item ->
                AppBootstrap.settings.savePending(item,
                        MyShop.toMillis(LocalDateTime.now().withNano(0))));
    }

    private void sendSummaryRecords() {
        Long ts = MyShop.toMillis(LocalDateTime.now().withNano(0));
        try {
            query.querySummaryRows().forEach(
                    item -> AppBootstrap.settings.saveSummary(shopId, ts, item));
            query.querySummaryDetailRows().forEach(
                    item -> AppBootstrap.settings.saveSummaryDetail(shopId, ts, item));
        } catch (ServiceException ignored) {
        }
    }

    private void sendItemRecords() throws ServiceException {
        int guard = getGuardState();
        for (TObject collector : query.queryItemRows()) {
            Integer stateFlag = collector
                    .equalsAny(strings[102], new String[]{strings[27]}) ? 2 : 1;
            Double capacityTotal = MyShop.round(
                    collector.getDouble(strings[106]).doubleValue()
                            * collector.getDouble(strings[79]).doubleValue() / 100.0,
                    0);
            AppBootstrap.settings.saveItem(shopId, stateFlag,
                    collector.get(strings[7]),
                    capacityTotal,
                    collector.getDouble(strings[32]),
                    collector.getDouble(strings[83]),
                    parseTimestamp(collector));
            if (guard != 0) {
                break;
            }
        }
    }

    private void sendStockRecords() throws ServiceException {
        int guard = computeGuardValue();
        for (TObject record : query.queryStockRows()) {
            Double capacityTotal = MyShop.round(
                    record.getDouble(strings[32]).doubleValue()
                            * record.getDouble(strings[83]).doubleValue() / 100.0,
                    0);
            AppBootstrap.settings.saveItem(shopId, 3, record.get(strings[72]),
                    capacityTotal,
                    record.getDouble(strings[32]),
                    record.getDouble(strings[83]),
                    parseTimestamp(record));
            if (guard == 0) {
                break;
            }
        }
    }

    private void sendSingleRecord() throws ServiceException {
        TObject latest = query.queryLatest();
        if (latest.isEmpty()) {
            return;
        }
        AppBootstrap.settings.saveText(shopId, 11, latest.get(strings[116]),
                latest.get(strings[64]), "", "", parseTimestamp(latest));
    }

    private void sendLimitRecords() {
        int guard = getGuardState();
        if (!query.isEnabled(strings[5])) {
            return;
        }
        for (TObject metrics : query.queryRows(strings[31])) {
            try {
                Double usedVal = MyShop.round(
                        metrics.getDouble(strings[32]).doubleValue()
                                * metrics.getDouble(strings[83]).doubleValue() / 100.0,
                        0);
                AppBootstrap.settings.saveLimits(shopId, 4,
                        metrics.get(strings[72]),
                        usedVal,
                        metrics.getDouble(strings[32]),
                        metrics.getDouble(strings[83]),
                        metrics.getDouble(strings[3]),
                        metrics.getDouble(strings[56]),
                        metrics.getDouble(strings[35]),
                        MyShop.toMillis(baseTime));
            } catch (DateTimeParseException skip) {
            }
            if (guard != 0) {
                break;
            }
        }
    }

    private void sendPriceRangeRecords() {
        int guard = computeGuardValue();
        if (!query.isEnabled(strings[92])) {
            return;
        }
        for (TObject item : query.queryRows(strings[24])) {
            try {
                Double binding = item.isSet(strings[21])
                        ? 0.0
                        : item.getDouble(strings[47]);
                Double numBinding = item.isSet(strings[77])
                        ? 0.0
                        : item.getDouble(strings[115]);
                if (isBelowThreshold(numBinding)) {
                    AppBootstrap.settings.saveLimits(shopId, 5,
                            item.get(strings[72]),
                            item.getDouble(strings[45]),
                            binding,
                            numBinding,
                            item.getDouble(strings[66]),
                            item.getDouble(strings[44]),
                            item.getDouble(strings[1]),
                            MyShop.toMillis(baseTime));
                }
            } catch (DateTimeParseException skip) {
            }
            if (guard == 0) {
                break;
            }
        }
    }

    /**
     * Deletes stored entries that no longer appear in the active rows.
     */
    private void removeStaleEntries() throws ServiceException {
        TResult activeValues = query.queryActiveRows(false);
        AppBootstrap.settings.loadStored(shopId).stream()
                .filter(row -> !activeValues.contains(strings[72],
                        row.get(strings[100])))
                .forEach(row -> AppBootstrap.settings.deleteStored(shopId,
                        row.get(strings[93])));
    }

    /**
     * Counts the matching events per tier and sends the totals.
     */
    private void sendCountRecords() throws ServiceException {
        LinkedHashMap<String, Integer> tierCounts = new LinkedHashMap<>();

        query.queryTiers().forEach(tier -> tierCounts.put(tier.get(strings[82]), 0));

        int guard = getGuardState();
        for (TObject event : query.queryEvents()) {
            String tier = event.get(strings[82]);
            if (event.equalsAny(strings[74], new String[]{strings[98]})
                    && tierCounts.containsKey(tier)) {
                tierCounts.put(tier, tierCounts.get(tier) + 1);
            }
            if (guard != 0) {
                break;
            }
        }

        for (Map.Entry<String, Integer> entry : tierCounts.entrySet()) {
            AppBootstrap.settings.saveCount(shopId, 1,
                    entry.getKey(),
                    entry.getValue(),
                    MyShop.toMillis(baseTime));
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Inserts rows that are not yet stored.
     */
    private void storeMissingRecords() throws ServiceException {
        int guard = getGuardState();
        for (TObject row : query.queryStoredRows()) {
            if (AppBootstrap.settings.findStored(shopId,
                    row.get(strings[14]),
                    row.get(strings[57]),
                    row.getInt(strings[65]),
                    row.getInt(strings[53])).isEmpty()) {
                AppBootstrap.settings.insertStored(shopId, row);
            }
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Sends the two capacity values, converted from TiB to bytes.
     */
    private void sendCapacityRecords() throws ServiceException {
        TObject capData = query.queryCapacityObject(true);
        if (capData.hasKey(strings[0])) {
            double physBytes = capData.getDouble(strings[89])
                    * Math.pow(1024, 4);
            AppBootstrap.settings.saveText(shopId, 12,
                    String.valueOf(physBytes), "", "", "",
                    MyShop.toMillis(baseTime));
        }
        if (capData.hasKey(strings[90])) {
            double poolBytes = capData.getDouble(strings[18])
                    * Math.pow(1024, 4);
            AppBootstrap.settings.saveText(shopId, 13,
                    String.valueOf(poolBytes), "", "", "",
                    MyShop.toMillis(baseTime));
        }
    }

    public boolean runSyncAll() {
        String op = "";
        AppLogger.LOGGER_COLL.write(
                Level.INFO, strings[80] + query.getName());
        if (!query.isReady(5) || !initBaseTime()) {
            AppLogger.LOGGER_COLL.write(Level.INFO, failureMessage);
            return false;
        }
        try {
            op = buildLogMessage(strings[55]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendSummaryRecords();
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        try {
            op = buildLogMessage(strings[61]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendPendingItems();
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        try {
            op = buildLogMessage(strings[81]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendHourlyRecords();
            sendRecordsFor(24);
        } catch (ServiceException e) {
            logFailure(false, op);
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        try {
            sendConfigRecords();
        } catch (ServiceException e) {
            AppLogger.LOGGER_COLL.write(
                    Level.SEVERE, strings[99]);
        }
        try {
            op = buildLogMessage(strings[75]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            removeStaleEntries();
        } catch (ServiceException e) {
            logFailure(false, op);
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        try {
            op = buildLogMessage(strings[30]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            storeMissingRecords();
        } catch (ServiceException e) {
            logFailure(false, op);
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        try {
            op = buildLogMessage(strings[41]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendCapacityRecords();
        } catch (ServiceException e) {
            logFailure(false, op);
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        return true;
    }

    public boolean runShortSync() {
        AppLogger.LOGGER_COLL.write(Level.INFO,
                strings[94] + query.getName());
        if (!query.isReady(5)) {
            AppLogger.LOGGER_COLL.write(Level.INFO,
                    failureMessage);
            return false;
        }
        String op = "";
        try {
            op = buildLogMessage(strings[33]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendSingleRecord();
        } catch (ServiceException e) {
            logFailure(false, op);
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        return true;
    }

    public boolean runSyncBatch() {
        String op = "";
        AppLogger.LOGGER_COLL.write(
                Level.INFO, strings[103] + query.getName());
        if (!query.isReady(5) || !initBaseTime()) {
            AppLogger.LOGGER_COLL.write(Level.INFO, failureMessage);
            return false;
        }
        try {
            op = buildLogMessage(strings[96]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendStockRecords();
        } catch (ServiceException e) {
            logFailure(false, op);
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        try {
            op = buildLogMessage(strings[17]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendLimitRecords();
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        try {
            op = buildLogMessage(strings[97]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendPriceRangeRecords();
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        try {
            op = buildLogMessage(strings[58]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendRateRecord();
        } catch (ServiceException e) {
            logFailure(false, op);
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        try {
            op = buildLogMessage(strings[51]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendDayEndRecords();
        } catch (ServiceException e) {
            logFailure(false, op);
        } catch (NullPointerException e) {
            logFailure(true, op);
        }
        return true;
    }

    /**
     * Clears and stores the four configuration values of the query.
     */
    private void sendConfigRecords() throws ServiceException {
        AppBootstrap.settings.clearConfig(shopId, strings[38]);
        AppBootstrap.settings.saveConfig(shopId, strings[42], "",
                query.firstConfigValue());
        AppBootstrap.settings.clearConfig(shopId, strings[23]);
        AppBootstrap.settings.saveConfig(shopId, strings[101], "",
                query.secondConfigValue());
        AppBootstrap.settings.clearConfig(shopId, strings[84]);
        AppBootstrap.settings.saveConfig(shopId, strings[85], "",
                query.thirdConfigValue());
        AppBootstrap.settings.clearConfig(shopId, strings[78]);
        AppBootstrap.settings.saveConfig(shopId, strings[50], "",
                query.fourthConfigValue());
    }

    /**
     * Logs a failed step; the prefix depends on whether a null value caused it.
     */
    private void logFailure(boolean severe, String msg) {
        String prefix = severe
                ? strings[109] : strings[70];
        AppLogger.LOGGER_COLL.write(Level.SEVERE, query.logTag + prefix + msg);
    }

    private static int guardState = 0;

    public static void setGuardState(int v) { StockReporter.guardState = v; }
    public static int getGuardState() { return StockReporter.guardState; }
    public static int computeGuardValue() { return StockReporter.getGuardState() == 0 ? 13 : 0; }

    public boolean runStatsSync() {
        String op = "";
        AppLogger.LOGGER_COLL.write(Level.INFO, strings[20] + query.getName());
        if (!query.isReady(5) || !initBaseTime()) {
            AppLogger.LOGGER_COLL.write(Level.INFO, failureMessage);
            return false;
        }
        try {
            op = buildLogMessage(strings[107]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendItemRecords();
        } catch (Exception e) {
            logFailure(false, op);
        }
        try {
            op = buildLogMessage(strings[105]);
            AppLogger.LOGGER_COLL.write(Level.INFO, op);
            sendAlertRecords();
        } catch (Exception e) {
            logFailure(false, op);
        }
        try {
            op = buildLogMessage(strings[87]);
            sendCountRecords();
        } catch (Exception e) {
            logFailure(false, op);
        }
        return true;
    }

    private String buildLogMessage(String operation) {
        return query.getName() + strings[29] + operation;
    }

    /**
     * Sends the incoming and outgoing values selected from the paired rows.
     */
    public boolean syncPairedRecords() {
        if (!query.isReady(5)) {
            AppLogger.LOGGER_COLL.write(Level.INFO, failureMessage);
            return false;
        }
        String header = query.getName();
        try {
            TResult pairPool = query.queryPairs();
            TObject incoming = query.selectIncoming(pairPool.clone());
            TObject outgoing = query.selectOutgoing(pairPool.clone());
            Long epoch = incoming.getMillis(
                    strings[34]);
            AppBootstrap.settings.savePair(shopId,
                    incoming.getDouble(strings[11]),
                    incoming.getDouble(strings[104]),
                    incoming.getInt(strings[86]),
                    epoch, 1);
            AppBootstrap.settings.savePair(shopId,
                    outgoing.getDouble(strings[19]),
                    outgoing.getDouble(strings[68]),
                    outgoing.getInt(strings[39]),
                    epoch, 2);
        } catch (ServiceException e) {
            AppLogger.LOGGER_COLL.write(Level.INFO,
                    strings[88] + header);
        } catch (NullPointerException e) {
            AppLogger.LOGGER_COLL.write(Level.SEVERE,
                    strings[95] + header);
        } catch (DateTimeParseException e) {
            AppLogger.LOGGER_COLL.write(Level.SEVERE,
                    strings[73] + header);
        }
        return true;
    }

}
