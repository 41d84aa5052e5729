package app;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import shop.DateFormats;
import shop.func.PollingThread;
import tobject.TObject;
import unnamed.StockReporter;

/**
 * Сборщик статистики одного сервера: на потоке опроса выполняет проходы StockReporter, ряды которых
 * читают графики и сводки. Каждые 5 минут - короткий проход (runShortSync: последняя копия базы);
 * в первый проход каждого часа - часовые (runSyncAll: ряды по часам, сводки, настройки, ёмкость;
 * runStatsSync: пулы, доли, счётчики за час); в конце дня, с 23:45 - дневные (runSyncBatch: итоги дня
 * с отметкой 23:59, место базы, пределы, доли; syncPairedRecords: итоги суток). Не выполненный проход
 * (сервер не ответил) повторяется при следующем пробуждении (дневной - лишь до полуночи).
 * На каждый включённый сервер списка AppBootstrap.primaryResults - свой сборщик; update() сверяет их
 * со списком (его вызывают App при запуске и ShopSyncer после каждой загрузки списка).
 */
public class StatsCollector extends PollingThread
{
  // пауза между проходами, мс
  static final int PERIOD = 5 * 60_000;
  // задержка первого прохода, мс (у каждого следующего сервера на 10 с больше)
  static final int INIT_DELAY = 30_000;
  // начало дневного прохода: до полуночи остаётся место для повторов (итоги дня после неё не собрать)
  static final LocalTime DAY_END = LocalTime.of(23, 45);

  // сборщики по номерам серверов
  private static final LinkedHashMap<Integer, StatsCollector> collectors = new LinkedHashMap<>();

  private final int serverId;
  private volatile boolean active = true;
  private LocalDateTime lastHour;
  private LocalDate lastDay;

  private StatsCollector(int serverId, String name, int initDelay) {
    super("StatsCollector-" + name, PERIOD, initDelay);
    this.serverId = serverId;
  }

  /**
   * Сверка сборщиков со списком серверов: запуск для новых включённых серверов (и взамен завершившихся),
   * остановка для удалённых и выключенных
   */
  public static synchronized void update() {
    for (Map.Entry<Integer, StatsCollector> entry : collectors.entrySet()) {
      if (!DateFormats.isValid(DateFormats.lookup(entry.getKey()))) {
        entry.getValue().active = false;
        entry.getValue().halt();
      }
    }
    collectors.values().removeIf(collector -> !collector.active || !collector.isAlive());

    int delay = INIT_DELAY;
    for (TObject server : AppBootstrap.primaryResults) {
      int id = server.getInt("ID");
      if (collectors.containsKey(id) || !DateFormats.isValid(server)) {
        continue;
      }
      StatsCollector collector = new StatsCollector(id, server.get("NAME"), delay);
      collectors.put(id, collector);
      collector.start();
      delay += 10_000;
      AppLogger.LOGGER_COLL.write(Level.INFO, "statistics collector started: " + server.get("NAME"));
    }
  }

  @Override
  protected void execute() {
    TObject server = DateFormats.lookup(serverId);
    if (!DateFormats.isValid(server)) {
      active = false;
      return;
    }
    try {
      StockReporter reporter = new StockReporter(server);
      reporter.runShortSync();

      LocalDateTime now = LocalDateTime.now();
      LocalDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
      if (!hour.equals(lastHour)) {
        boolean done = reporter.runSyncAll();
        done &= reporter.runStatsSync();
        if (done) {
          lastHour = hour;
        }
      }

      if (!now.toLocalTime().isBefore(DAY_END) && !now.toLocalDate().equals(lastDay)) {
        boolean done = reporter.runSyncBatch();
        done &= reporter.syncPairedRecords();
        if (done) {
          lastDay = now.toLocalDate();
        }
      }
    } catch (RuntimeException | LinkageError ex) {
      AppLogger.LOGGER_COLL.write(Level.SEVERE, getName() + ": " + ex);
    }
  }

  @Override
  protected boolean shouldContinue() {
    return active;
  }
}
