/*
 * Each constant wraps one java.util.logging logger, named after the enum class plus its file name.
 * init builds that logger's handlers, so PATHLOG and enableConsole must be set before init is
 * called. Until then, logger is null and write prints to standard error. Calling init again
 * rebuilds the handlers from the current static values.
 */
package app;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Журналы приложения: у каждого свой файл в папке PATHLOG, при enableConsole ещё и консоль.
 * До init() записи уходят в стандартный поток ошибок.
 */
public enum AppLogger
{
  LOGGER_MAIN("main"),
  LOGGER_COLL("collector"),
  LOGGER_ERROR("error"),
  LOGGER_REST("rest"),
  LOGGER_ACCESS("access");

  // папка файлов журналов
  public static String PATHLOG = "";
  // дублировать записи в консоль
  public static boolean enableConsole = false;

  private final String fileName;
  private Logger logger;

  AppLogger(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Открытие файла журнала и, при необходимости, консоли
   */
  public synchronized void init() {
    Logger log = Logger.getLogger(AppLogger.class.getName() + "." + fileName);
    // Parent handlers are switched off so records are not printed a second time by the root
    // logger's console handler.
    log.setUseParentHandlers(false);
    // Old handlers are removed and closed, so a repeated init leaves no duplicate output and no
    // open log files.
    for (Handler handler : log.getHandlers()) {
      log.removeHandler(handler);
      handler.close();
    }
    try {
      // Rotates over up to five files of about 10 MB each and appends across restarts; if the file
      // cannot be opened, the logger keeps working with only the console handler, if any.
      FileHandler file = new FileHandler(new File(PATHLOG, fileName + ".log").getPath(), 10 * 1024 * 1024, 5, true);
      file.setFormatter(new SimpleFormatter());
      log.addHandler(file);
    } catch (IOException ex) {
      System.err.println(fileName + ": " + ex.getMessage());
    }
    if (enableConsole) {
      ConsoleHandler console = new ConsoleHandler();
      console.setFormatter(new SimpleFormatter());
      console.setLevel(Level.ALL);
      log.addHandler(console);
    }
    log.setLevel(Level.ALL);
    logger = log;
  }

  /**
   * Запись в журнал; никогда не бросает исключений
   */
  public void write(Level level, String message) {
    try {
      // Read once into a local, so the null check and the call use the same logger even if init
      // runs meanwhile.
      Logger log = logger;
      if (log == null) {
        System.err.println(name() + " " + level + ": " + message);
      } else {
        log.log(level, message);
      }
    } catch (RuntimeException ignored) {
    }
  }
}
