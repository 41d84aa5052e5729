/*
 * Keeps AppBootstrap.primaryResults current: each pass reloads the server list from the settings
 * store and then lets StatsCollector.update start or stop collectors to match. startSyncer creates
 * the single thread, and resetStage interrupts it to ask for an early pass.
 */
package app;

import java.util.logging.Level;

import shop.func.PollingThread;
import tobject.TResult;

/**
 * Фоновая сверка списка серверов (AppBootstrap.primaryResults) с их описаниями в хранилище настроек.
 * Список загружается при каждом проходе, после чего с ним сверяются сборщики статистики (StatsCollector);
 * resetStage() запускает очередной проход сразу.
 */
public class ShopSyncer extends PollingThread
{
  // пауза между проходами, мс
  static final int PERIOD = 60_000;

  /**
   * Volatile so that resetStage, which reads it without the lock, sees the instance startSyncer
   * created.
   */
  private static volatile ShopSyncer instance;

  // первый проход - через паузу: при запуске App уже загрузил список и сверил с ним сборщики
  private ShopSyncer() {
    super("ShopSyncer", PERIOD, PERIOD);
  }

  /**
   * Запуск единственного потока сверки
   */
  public static synchronized void startSyncer() {
    if (instance == null) {
      instance = new ShopSyncer();
      instance.start();
    }
  }

  /**
   * Сброс стадии: список серверов загружается заново, не дожидаясь паузы
   */
  public static void resetStage() {
    ShopSyncer syncer = instance;
    // Before startSyncer has run there is no thread, and the call does nothing.
    if (syncer != null) {
      syncer.interrupt();
    }
  }

  /**
   * Загрузка описаний серверов из хранилища в AppBootstrap.primaryResults
   */
  public static synchronized void sync() {
    // The class lock keeps two loads from overlapping; with no store yet, primaryResults keeps its
    // previous value.
    CacheStore store = AppBootstrap.settings;
    if (store == null) {
      return;
    }
    TResult servers = store.getAll();
    AppBootstrap.primaryResults = servers;
    AppLogger.LOGGER_MAIN.write(Level.INFO, "servers loaded: " + servers.size());
  }

  @Override
  protected void execute() {
    // update reads primaryResults, so loading first lets added or removed servers take effect in
    // this same pass.
    sync();
    StatsCollector.update();
  }

  @Override
  protected boolean shouldContinue() {
    return true;
  }
}
