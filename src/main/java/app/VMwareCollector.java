/*
 * Walks the server list and, for each server that DateFormats.isValid accepts, opens a Session2
 * and invalidates its two virtual machine data sets. A server whose session throws
 * ServiceException is logged as a warning and the walk goes on to the next one. The final log line
 * reports how many servers were reset.
 */
package app;

import java.util.logging.Level;

import shop.DateFormats;
import tobject.TObject;
import unnamed.DriveType;
import unnamed.ServiceException;
import unnamed.Session2;

/**
 * Данные о виртуальных машинах, которые программа читает с серверов резервного копирования.
 * Отдельного сборщика этих данных в программе нет: наборы о виртуальных машинах (DriveType.DEDUPSTATVM
 * и OCCSUMVM) читает сеанс сервера (Session2) и держит в своём кэше (MyCache) несколько минут.
 * resetCount() сбрасывает эти наборы у всех серверов списка, и следующее чтение собирает их с
 * серверов заново; поток он не запускает.
 */
public class VMwareCollector
{
  private VMwareCollector() {
  }

  /**
   * Сброс собранных наборов о виртуальных машинах у всех включённых серверов списка
   */
  public static void resetCount() {
    int count = 0;
    for (TObject server : AppBootstrap.primaryResults.clone()) {
      if (!DateFormats.isValid(server)) {
        continue;
      }
      try {
        Session2 session = new Session2(server);
        session.invalidate(DriveType.DEDUPSTATVM);
        session.invalidate(DriveType.OCCSUMVM);
        // The count grows only after both invalidations return; if the second one fails, the first
        // set is already reset but the server is not counted.
        count++;
      } catch (ServiceException ex) {
        AppLogger.LOGGER_COLL.write(Level.WARNING, "VM data of " + server.get(Session2.NAME) + ": " + ex.getMessage());
      }
    }
    AppLogger.LOGGER_COLL.write(Level.INFO, "VM data sets reset on " + count + " servers");
  }
}
