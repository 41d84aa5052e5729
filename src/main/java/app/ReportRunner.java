/*
 * Schedules mail reports: the polling thread wakes every PERIOD, reads the report definitions from
 * the settings store and starts each report's pass on its own daemon thread, keeping those threads
 * in passes keyed by report ID. A report whose previous thread is still alive is skipped with a
 * warning, and a failing pass is logged without affecting the others. runNow starts an extra pass
 * outside this schedule.
 */
package app;

import java.util.LinkedHashMap;
import java.util.logging.Level;

import shop.func.PollingThread;
import tobject.TObject;
import unnamed.ShopReporter;

/**
 * Оповещения и отчёты о состоянии по почте: каждые AppBootstrap.maxRetries минут для каждого определения
 * отчёта из хранилища (getReportItems) выполняется ShopReporter: run() - доступность сервера, ошибки,
 * сообщения журнала и события за прошедший период (окно ShopReporter - maxRetries*60+5 секунд, то есть
 * период и 5 секунд запаса), затем runAll() - проверки состояния (число серверов, диск, нагрузка,
 * устройства, датчики, записи, пользователи, задачи).
 * Проход каждого отчёта идёт в своём потоке: период отсчитывается от начала прохода, и окна соседних
 * проходов не расходятся, сколько бы ни длились обращения к серверам. Пока прошлый проход отчёта
 * не закончен, новый для него не начинается.
 */
public class ReportRunner extends PollingThread
{
  // пауза между проходами, мс
  static final int PERIOD = AppBootstrap.maxRetries * 60_000;
  // задержка первого прохода, мс
  static final int INIT_DELAY = 60_000;

  /**
   * Written only under the lock of startReports.
   */
  private static volatile ReportRunner instance;

  // идущие проходы по номерам отчётов
  private LinkedHashMap<Integer, Thread> passes = new LinkedHashMap<>();

  private ReportRunner() {
    super("ReportRunner", PERIOD, INIT_DELAY);
  }

  /**
   * Запуск единственного потока отчётов
   */
  public static synchronized void startReports() {
    // Later calls do nothing, so at most one polling thread exists.
    if (instance == null) {
      instance = new ReportRunner();
      instance.start();
    }
  }

  @Override
  protected void execute() {
    // The map is rebuilt from the reports now in the store, so a deleted report's entry is
    // dropped, while a still-running old thread is carried over so the next pass still sees it.
    LinkedHashMap<Integer, Thread> started = new LinkedHashMap<>();
    for (TObject report : AppBootstrap.settings.getReportItems()) {
      int id = report.getInt("ID");
      Thread previous = passes.get(id);
      if (previous != null && previous.isAlive()) {
        AppLogger.LOGGER_COLL.write(Level.WARNING, "report " + report.get("NAME") + ": the previous run is not finished");
        started.put(id, previous);
        continue;
      }
      started.put(id, startPass(report));
    }
    // passes is read and replaced only in execute, on the polling thread.
    passes = started;
  }

  /**
   * Внеочередной проход отчёта (его просит администратор в ReportDialog)
   */
  public static void runNow(TObject report) {
    // The thread is not put in passes, so the scheduled pass does not see it when checking for an
    // unfinished run.
    startPass(report);
  }

  /**
   * Проход отчёта в своём потоке
   */
  private static Thread startPass(TObject report) {
    Thread pass = new Thread(() -> runReport(report), "ShopReporter-" + report.getInt("ID"));
    // Daemon threads do not keep the JVM running when the program exits.
    pass.setDaemon(true);
    pass.start();
    return pass;
  }

  /**
   * Один проход отчёта
   */
  private static void runReport(TObject report) {
    try {
      ShopReporter reporter = new ShopReporter(report);
      // runAll starts only if run returned without throwing.
      reporter.run();
      reporter.runAll();
    } catch (RuntimeException | LinkageError ex) {
      AppLogger.LOGGER_COLL.write(Level.SEVERE, "report " + report.get("NAME") + ": " + ex);
    }
  }

  @Override
  protected boolean shouldContinue() {
    // The schedule never ends by itself.
    return true;
  }
}
