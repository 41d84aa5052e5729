/*
 * clear reads the administrator's record through the session, collects the authority classes its
 * columns mark and revokes them in one command; grant passes a class list to the session unchanged
 * except for trimming. Session errors surface as ServiceException, and only a completed command is
 * logged.
 */
package app;

import java.util.ArrayList;
import java.util.logging.Level;

import tobject.TObject;

import unnamed.ServiceException;
import unnamed.Session2;

/**
 * Права администратора сервера после сохранения его записи (ConfigTab): сначала снимаются все
 * классы полномочий, которые у него есть, затем выдаются классы, заданные его записью.
 * Команды идут через сеанс сервера; исход пишется в журнал программы.
 */
public class Permissions
{
  // столбцы записи администратора (ADMINS) и классы полномочий, которые они отмечают
  private static final String[][] CLASSES = {
    { "SYSTEM_PRIV", "SYSTEM" }, { "POLICY_PRIV", "POLICY" }, { "STORAGE_PRIV", "STORAGE" },
    { "OPERATOR_PRIV", "OPERATOR" }, { "CLIENT_ACCESS", "NODE" }, { "CLIENT_OWNER", "NODE" }
  };

  private Permissions() {
  }

  /**
   * Снятие всех классов полномочий администратора
   */
  public static void clear(Session2 database, String name) throws ServiceException {
    TObject admin = database.getApplication(name);
    ArrayList<String> held = new ArrayList<>();
    for (String[] privilege : CLASSES) {
      // A column counts as held unless it is blank or NO in any case; the contains check keeps
      // NODE once, so SYSTEM_PRIV, CLIENT_ACCESS and CLIENT_OWNER all set to YES give the single
      // argument "SYSTEM,NODE".
      String value = admin.get(privilege[0]).trim();
      if (!value.isEmpty() && !value.equalsIgnoreCase("NO") && !held.contains(privilege[1])) {
        held.add(privilege[1]);
      }
    }
    // When no column is held, no revoke command is sent and nothing is logged.
    if (!held.isEmpty()) {
      database.revoke(name, String.join(",", held));
      AppLogger.LOGGER_MAIN.write(Level.INFO, database.logTag + "revoked " + held + " from " + name);
    }
  }

  /**
   * Выдача классов полномочий (через запятую; пусто - никаких) администратору
   * @param level уровень доступа записи, с которым выданы права (пишется в журнал)
   */
  public static void grant(Environment environment, Session2 database, String right, String name, int level) throws ServiceException {
    // Null and blank both mean no classes, so the session is not called at all.
    String classes = right == null ? "" : right.trim();
    if (classes.isEmpty()) {
      return;
    }
    database.updateLinks(classes, name);
    // level and the OS name appear only in this log line.
    AppLogger.LOGGER_MAIN.write(Level.INFO, database.logTag + "granted " + classes + " to " + name + " (level " + level
      + ", " + environment.getOsName() + ")");
  }
}
