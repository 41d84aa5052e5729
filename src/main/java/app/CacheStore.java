/*
 * All tables live in memory and are loaded once in the constructor. Every public method goes
 * through a few private helpers: select and first hand out clones, while insert, save, upsert,
 * modify, add and delete change the live rows and call changed. changed marks the table dirty and
 * schedules a single flush two seconds later on one daemon thread. flush copies the dirty tables
 * to JSON under the store lock, then writes them under fileLock only. Each write goes through a
 * temporary file and an atomic move.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.zip.GZIPOutputStream;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import shop.func.MyShop;
import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * Собственное постоянное хранилище программы (AppBootstrap.settings).
 *
 * Каждая таблица - это TResult в памяти, который хранится в файле ИМЯ.json (массив объектов, Gson)
 * в папке, переданной конструктору. Изменения пишутся в файл отложенно (через 2 с, одним потоком)
 * и при завершении программы. Все открытые методы синхронизированы: хранилищем пользуются
 * одновременно потоки сборщика и сеансы интерфейса. Чтение всегда возвращает копии строк.
 *
 * Номера строк (ID) выдаёт хранилище, если у записи их нет. Время рядов хранится дважды:
 * TIME - текст "yyyy-MM-dd HH:mm:ss" (его читают getMillis/getDateTime вызывающих),
 * MILLIS - миллисекунды для отбора по диапазону.
 *
 * Таблицы и столбцы (строки, переданные целиком, хранятся как есть, плюс указанные столбцы):
 *  servers      настройки серверов (как есть): ID, NAME, ENABLED
 *  users        пользователи и группы LDAP (как есть): ID, NAME, USERTYPE (код UserType),
 *               CLIENTTYPE (код ClientType), ENABLED
 *  userentries  серверы пользователя: ID, USER_ID, SERVER_ID, VALUES
 *  settings     общие настройки: ID, NAME, VALUE
 *  secrets      секретные настройки: ID, NAME, VALUE
 *  groups       именованные наборы настроек (как есть): ID, NAME
 *  lists        списки значений серверов: ID, LIST (имя ListType), SERVER_ID
 *  notes        заметки по номеру: ID, TAG, TEXT, TIME
 *  reports      определения отчётов (как есть): ID, NAME
 *  recipients   получатели отчётов: ID, REPORT_ID, ADDRESS, TYPE
 *  alerts       состояние отправленных оповещений: ID, CONFIG_ID, TYPE, NOTE, COUNT, FIRST, TIME, MILLIS
 *  archive      архив отправленных отчётов: ID, TYPE, NAME, TARGET, SUBJECT, PACKED (0/1),
 *               CONTENT (текст, либо base64 от gzip при PACKED=1), TIME, MILLIS
 *  objects      объекты журнала изменений: ID, SOURCE, OWNER, LABEL, OBJECT, LEVEL, TIME
 *  changes      изменения: ID, ENTRY_ID, USER, OBJECT, VALUE, DETAIL, LEVEL, TIME, MILLIS
 *  commands     журнал команд: ID, SERVER_ID, COMMAND, USER, RESULT, TIME, MILLIS, END
 *  pending      состояние серверов (строки серверов как есть): SAVED, MILLIS
 *  stored       записи сервера, которые сборщик хранит до их исчезновения (как есть): ID, SERVER_ID
 *  summary, summarydetail  сводки (как есть): SERVER_ID, TIME, MILLIS
 *  config       значения настройки сервера: ID, SERVER_ID, KIND, NAME, VALUE
 *  ряды (SERVER_ID, TIME, MILLIS у всех; одна строка на ключ ряда и момент времени):
 *  hourly       TYPE, NAME ("" - итог по типу), VALUE, COUNT
 *  dayend       TYPE, VALUE (одна строка на день)
 *  rates        TYPE, VALUE1..VALUE4
 *  counts       TYPE, NAME, COUNT
 *  items        TYPE (1-3 saveItem, 4-5 saveLimits), NAME, VALUE1..VALUE6
 *  pairs        DIRECTION (1/2), VALUE1, VALUE2, COUNT
 *  texts        TYPE, TEXT1..TEXT4
 */
public class CacheStore
{
  /**
   * Column names used by several tables; columns used in one place are written as literals there.
   */
  private static final String
    ID = "ID",
    NAME = "NAME",
    VALUE = "VALUE",
    TYPE = "TYPE",
    SERVER_ID = "SERVER_ID",
    USER_ID = "USER_ID",
    REPORT_ID = "REPORT_ID",
    TIME = "TIME",
    MILLIS = "MILLIS",
    COUNT = "COUNT",
    ENABLED = "ENABLED",
    USERTYPE = "USERTYPE",
    CLIENTTYPE = "CLIENTTYPE";

  /**
   * Table names; each is also the base of its file, name plus .json, in the store folder.
   */
  private static final String
    SERVERS = "servers",
    USERS = "users",
    USERENTRIES = "userentries",
    SETTINGS = "settings",
    SECRETS = "secrets",
    GROUPS = "groups",
    LISTS = "lists",
    NOTES = "notes",
    REPORTS = "reports",
    RECIPIENTS = "recipients",
    ALERTS = "alerts",
    ARCHIVE = "archive",
    OBJECTS = "objects",
    CHANGES = "changes",
    COMMANDS = "commands",
    PENDING = "pending",
    STORED = "stored",
    SUMMARY = "summary",
    SUMMARYDETAIL = "summarydetail",
    CONFIG = "config",
    HOURLY = "hourly",
    DAYEND = "dayend",
    RATES = "rates",
    COUNTS = "counts",
    ITEMS = "items",
    PAIRS = "pairs",
    TEXTS = "texts";

  /**
   * Only the tables listed here are loaded, and table(name) returns null for any other name. A new
   * table must therefore be added to this array before any method uses it.
   */
  private static final String[] TABLES = {
    SERVERS, USERS, USERENTRIES, SETTINGS, SECRETS, GROUPS, LISTS, NOTES, REPORTS, RECIPIENTS, ALERTS,
    ARCHIVE, OBJECTS, CHANGES, COMMANDS, PENDING, STORED, SUMMARY, SUMMARYDETAIL, CONFIG,
    HOURLY, DAYEND, RATES, COUNTS, ITEMS, PAIRS, TEXTS
  };


  // образцы дат, которые принимаются в границах диапазонов
  private static final String[] dateTimePatterns = {
    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm",
    "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm"
  };
  /**
   * Date-only patterns; bound tries them only after every date-time pattern has failed. yyyyMMdd
   * covers eight-digit input, which is too short for the epoch-milliseconds check in bound.
   */
  private static final String[] datePatterns = { "yyyy-MM-dd", "dd.MM.yyyy", "MM/dd/yyyy", "yyyyMMdd" };

  private final Path folder;
  /**
   * Table name to live rows, in TABLES order. Readers get clones from select and first. modify
   * changes rows here in place.
   */
  private final LinkedHashMap<String, TResult> tables = new LinkedHashMap<>();
  /**
   * Names of tables changed since the last flush; a set, so many changes to one table still mean
   * one write.
   */
  private final Set<String> dirty = new LinkedHashSet<>();
  /**
   * True while a flush is queued, so a burst of changes within the two seconds schedules only one
   * flush. It is read and set under the store lock.
   */
  private boolean flushScheduled = false;
  /**
   * Serialises file writes between the scheduled flush and the shutdown-hook flush, which may run
   * at the same moment, without holding the store lock during disk I/O.
   */
  private final Object fileLock = new Object();
  /**
   * A daemon thread, so a queued flush never keeps the JVM alive; the shutdown hook writes
   * whatever is still dirty at exit.
   */
  private final ScheduledExecutorService writer = Executors.newSingleThreadScheduledExecutor(runnable -> {
    Thread thread = new Thread(runnable, "cache-store-writer");
    thread.setDaemon(true);
    return thread;
  });

  /**
   * Запись хранилища по номеру, у которой спрашивают, включена ли она
   */
  public static final class Entry
  {
    /**
     * A clone taken by first; empty when no user has the requested ID.
     */
    private final TObject row;

    private Entry(TObject row) {
      this.row = row;
    }

    public boolean isEnabled() {
      // An empty row means the ID was not found, so the entry counts as disabled without reading
      // ENABLED.
      return !row.isEmpty() && row.getBool(ENABLED);
    }
  }

  /**
   * Открытие хранилища: чтение всех таблиц из папки
   * @param folder - папка файлов таблиц (создаётся при отсутствии)
   */
  public CacheStore(String folder) {
    this.folder = Paths.get(folder);
    try {
      // A failure here is only logged; the tables then load empty, and later writes into the
      // folder are logged when they fail.
      Files.createDirectories(this.folder);
    } catch (IOException ex) {
      AppLogger.LOGGER_MAIN.write(Level.SEVERE, "cache store: cannot create " + folder + ": " + ex.getMessage());
    }
    for (String name : TABLES) {
      // A missing file gives an empty table. An unreadable file is logged and also starts empty,
      // and that table's next flush writes a new file in its place.
      tables.put(name, load(name));
    }
    // Writes tables changed less than two seconds before exit, which the scheduled flush would not
    // reach.
    Runtime.getRuntime().addShutdownHook(new Thread(this::flush, "cache-store-flush"));
  }


  // ---- серверы

  /**
   * Все серверы
   */
  public synchronized TResult getAll() {
    // The predicate accepts every row, so this is a full copy of the servers table.
    return select(SERVERS, row -> true);
  }

  /**
   * Все серверы (SummaryPanel отбирает из них не назначенные пользователю)
   */
  public synchronized TResult findAll() {
    return getAll();
  }

  /**
   * Серверы для страницы проверок; к ним вызывающий добавляет счётчики
   * getGeneralResults и getSecondaryResults
   */
  public synchronized TResult getCheckResults() {
    return getAll();
  }

  /**
   * Строка сервера по номеру для сеанса сервера; пустая, если такого нет
   */
  public synchronized TObject getContext(int id) {
    // num reads a missing or non-numeric ID as 0, so asking for id 0 matches such rows.
    return first(SERVERS, row -> num(row, ID) == id);
  }

  /**
   * Сохранение строки сервера: замена строки с тем же ID, иначе новая строка (ID выдаёт хранилище)
   * @return сохранённая строка с её ID
   */
  public synchronized TObject saveServer(TObject server) {
    // The caller's row is cloned before storing, and the stored row is cloned again on return, so
    // neither side can change the other's copy. The returned clone carries the ID that save
    // assigned.
    TObject row = server.clone();
    save(SERVERS, row);
    return row.clone();
  }

  /**
   * Удаление сервера по номеру
   */
  public synchronized void remove(int id) {
    // Nothing is marked changed when no server has this ID, because delete calls changed only
    // after removing rows.
    delete(SERVERS, row -> num(row, ID) == id);
  }

  /**
   * Число серверов, назначенных пользователям, по серверу: SERVER_ID, COUNT
   */
  public synchronized TResult getGeneralResults() {
    // countBy groups every user entry by SERVER_ID, so a server that no user has gets no row at
    // all rather than a count of 0.
    return countBy(USERENTRIES, SERVER_ID);
  }

  /**
   * Число значений списков доступа по серверу: SERVER_ID, COUNT
   */
  public synchronized TResult getSecondaryResults() {
    return countBy(LISTS, SERVER_ID);
  }


  // ---- пользователи и группы LDAP

  /**
   * Пользователь (не группа LDAP) по имени; пустая строка, если такого нет
   */
  public synchronized TObject findUser(String name) {
    // same trims the searched name and ignores case, and a null name matches nothing. Group rows
    // are excluded, so a group cannot be found here under a user's name.
    return first(USERS, row -> same(row, NAME, name) && !isGroup(row));
  }

  /**
   * Группа LDAP по имени; пустая строка, если такой нет
   */
  public synchronized TObject findLdapUser(String group) {
    return first(USERS, row -> same(row, NAME, group) && isGroup(row));
  }

  /**
   * Пользователь или группа с этим именем (занятое имя); пустая строка, если имя свободно
   */
  public synchronized TObject checkValue(String name) {
    // Searches users and groups together, so any row with this name blocks reuse of it.
    return first(USERS, row -> same(row, NAME, name));
  }

  /**
   * Группы LDAP, дающие роль с этим кодом ClientType
   */
  public synchronized TResult getGroupFor(int clientType) {
    return select(USERS, row -> isGroup(row) && num(row, CLIENTTYPE) == clientType);
  }

  /**
   * Сохранение пользователя или группы: замена строки с тем же ID, иначе новая строка
   * @return true, если запись сохранена
   */
  public synchronized boolean accepts(TObject user) {
    // Null or empty rows are refused, so save never stores a row without columns.
    if (user == null || user.isEmpty()) {
      return false;
    }
    // A clone is stored, so later changes to the caller's object do not reach the table.
    save(USERS, user.clone());
    return true;
  }

  /**
   * Пользователь по номеру; isEnabled() - он есть и включён
   */
  public synchronized Entry entry(int id) {
    return new Entry(first(USERS, row -> num(row, ID) == id));
  }


  // ---- серверы пользователя

  /**
   * Серверы пользователя: USER_ID, SERVER_ID, VALUES
   */
  public synchronized TResult getEntries(int userId) {
    // USER_ID is compared as a number, so a row without USER_ID matches userId 0.
    return select(USERENTRIES, row -> num(row, USER_ID) == userId);
  }

  public synchronized TResult findByUser(int userId) {
    return getEntries(userId);
  }

  public synchronized void clearEntries(Integer userId) {
    // A null userId counts as 0 through number, as in every Integer parameter below.
    delete(USERENTRIES, row -> num(row, USER_ID) == number(userId));
  }

  public synchronized void addEntry(Integer userId, Integer serverId) {
    // Inserts only when the pair is absent, so repeated calls leave one row per user and server; a
    // new row starts with VALUES empty.
    if (first(USERENTRIES, row -> isEntry(row, userId, serverId)).isEmpty()) {
      insert(USERENTRIES, new TObject().put(USER_ID, number(userId)).put(SERVER_ID, number(serverId)).put("VALUES", ""));
    }
  }

  /**
   * Значения, выбранные пользователю на сервере (строка создаётся при отсутствии)
   */
  public synchronized void addEntryValues(Integer userId, Integer serverId, String values) {
    addEntry(userId, serverId);
    // addEntry guarantees the row exists first, so modify always finds it; null values are stored
    // as an empty string.
    modify(USERENTRIES, row -> isEntry(row, userId, serverId), row -> row.put("VALUES", values == null ? "" : values));
  }


  // ---- настройки

  /**
   * Значение общей настройки или значение по умолчанию, если её нет
   */
  public synchronized String getString(String key, String defaultValue) {
    TObject row = first(SETTINGS, r -> same(r, NAME, key));
    // A missing setting yields an empty row from first, which has no VALUE, so defaultValue is
    // returned.
    return row.hasKey(VALUE) ? cell(row, VALUE) : defaultValue;
  }

  public synchronized String getValue(String key) {
    return getString(key, "");
  }

  /**
   * Запись текстовой настройки под именем (замена прежнего значения)
   */
  public synchronized void setValue(String key, String value) {
    setting(key, text(value));
  }

  /**
   * Секретная настройка (пароль); "" если её нет
   */
  public synchronized String getSecret(String key) {
    TObject row = first(SECRETS, r -> same(r, NAME, key));
    // cell turns a missing row into an empty string, so an unset secret and an empty one look the
    // same to the caller.
    return cell(row, VALUE);
  }

  /**
   * Все общие настройки одной строкой: имя настройки - столбец
   */
  public synchronized TObject getConfig() {
    TObject config = new TObject();
    for (TObject row : table(SETTINGS)) {
      // Rows with an empty NAME are skipped; every other setting becomes one column of the result,
      // keyed by its stored NAME.
      if (!cell(row, NAME).isEmpty()) {
        config.put(cell(row, NAME), cell(row, VALUE));
      }
    }
    return config;
  }

  /**
   * Запись числовой настройки под именем ключа
   */
  public synchronized void set(SettingKey key, int value) {
    // Stored under the enum constant's name, so the setting is read back under the name SettingKey
    // gives it.
    setting(key.name(), value);
  }

  // запись значения настройки под именем (строка создаётся при отсутствии)
  private void setting(String key, Object value) {
    // first returns a clone that keeps the stored ID, so save replaces the original row. A row
    // that does not exist yet gets only NAME here and is inserted with the next ID.
    TObject row = first(SETTINGS, r -> same(r, NAME, key));
    if (row.isEmpty()) {
      row.put(NAME, text(key));
    }
    save(SETTINGS, row.put(VALUE, value));
  }

  /**
   * Именованный набор настроек (например, почтовых); пустая строка, если его нет
   */
  public synchronized TObject getSettings(String name) {
    return first(GROUPS, row -> same(row, NAME, name));
  }

  /**
   * Удаление всех значений списка сервера
   * @return true, если значения были
   */
  public synchronized boolean clearItems(ListType list, Integer serverId) {
    // delete returns the number of rows removed, so true means at least one value was there.
    return delete(LISTS, row -> isListItem(row, list, serverId)) > 0;
  }

  /**
   * Заметка к номеру (замена прежней)
   */
  public synchronized void put(Long tag, String text) {
    // The tag is stored as text; String.valueOf writes a null tag as the text "null".
    String key = String.valueOf(tag);
    // Deleting first keeps at most one note per tag, with the newest text and TIME.
    delete(NOTES, row -> cell(row, "TAG").equals(key));
    insert(NOTES, new TObject().put("TAG", key).put("TEXT", text == null ? "" : text).put(TIME, timeText(System.currentTimeMillis())));
  }

  /**
   * Текст заметки к номеру; "" если её нет
   */
  public synchronized String expand(String tag) {
    // The lookup trims its tag, while put stores its key as given; a null tag searches for the
    // empty key.
    String key = tag == null ? "" : tag.trim();
    return cell(first(NOTES, row -> cell(row, "TAG").equals(key)), "TEXT");
  }


  // ---- отчёты и получатели

  /**
   * Сохранение определения отчёта: замена строки с тем же ID, иначе новая строка
   */
  public synchronized void save(TObject report) {
    save(REPORTS, report.clone());
  }

  /**
   * Определение отчёта по имени; пустая строка, если его нет
   */
  public synchronized TObject find(String name) {
    return first(REPORTS, row -> same(row, NAME, name));
  }

  /**
   * Замена получателей отчёта адресами из списка (через запятую, точку с запятой или пробел)
   * @param reportId - номер отчёта
   * @param addresses - список адресов
   * @param type - вид получателей (null - без вида)
   */
  public synchronized void update(int reportId, String addresses, String type) {
    // Old recipients are removed before the new list is added, so a null or empty list leaves the
    // report with no recipients.
    delete(RECIPIENTS, row -> num(row, REPORT_ID) == reportId);
    // Runs of commas, semicolons or whitespace separate addresses, and blank pieces are dropped:
    // "a, b;c" yields a, b and c.
    for (String address : split(addresses, "[,;\\s]+")) {
      insert(RECIPIENTS, new TObject().put(REPORT_ID, reportId).put("ADDRESS", address).put(TYPE, type == null ? "" : type));
    }
  }

  public synchronized TResult getRecipients(Integer reportId) {
    return select(RECIPIENTS, row -> num(row, REPORT_ID) == number(reportId));
  }

  public synchronized TResult getReportItems() {
    return select(REPORTS, row -> true);
  }

  /**
   * Удаление записи вида по номеру (отчёт - вместе с его получателями)
   * @return true, если запись была
   */
  public synchronized boolean remove(EntityType type, int id) {
    // Only reports can be removed here; any other EntityType returns false without touching the
    // store.
    if (type != EntityType.REPORT) {
      return false;
    }
    boolean found = delete(REPORTS, row -> num(row, ID) == id) > 0;
    // Recipients with this REPORT_ID are deleted even when no report row was found.
    delete(RECIPIENTS, row -> num(row, REPORT_ID) == id);
    return found;
  }


  // ---- состояние оповещений

  public synchronized TResult findReports(Integer configId, String type, String note) {
    // TYPE and NOTE must match exactly and with case, unlike NAME lookups; null type or note
    // matches rows stored with an empty value.
    return select(ALERTS, row -> isAlert(row, configId, type, note));
  }

  public synchronized void insertReport(Integer configId, String type, String note) {
    long now = System.currentTimeMillis();
    // COUNT starts at 1, and FIRST and TIME hold the same moment; updateReport later moves TIME
    // and MILLIS but never FIRST.
    insert(ALERTS, new TObject().put("CONFIG_ID", number(configId)).put(TYPE, text(type)).put("NOTE", text(note))
      .put(COUNT, 1).put("FIRST", timeText(now)).put(TIME, timeText(now)).put(MILLIS, now));
  }

  /**
   * Повторная отправка: счётчик и время последней отправки
   */
  public synchronized void updateReport(Integer configId, String type, String note) {
    long now = System.currentTimeMillis();
    // Every matching row is bumped, from its own COUNT; modify marks the table changed even if
    // nothing matched.
    modify(ALERTS, row -> isAlert(row, configId, type, note),
      row -> row.put(COUNT, num(row, COUNT) + 1).put(TIME, timeText(now)).put(MILLIS, now));
  }


  // ---- архив отправленных отчётов

  /**
   * Сохранение отправленного сообщения в архиве
   * @param type - вид сообщения
   * @param name - имя отчёта
   * @param content - текст сообщения
   * @param target - адресат
   * @param subject - краткое сообщение
   * @param packed - хранить сжатым (base64 от gzip, PACKED=1)
   */
  public synchronized void sendMessage(int type, String name, StringBuilder content, String target, String subject, boolean packed) {
    long now = System.currentTimeMillis();
    String text = content == null ? "" : content.toString();
    // With packed set, CONTENT holds pack's base64 of the gzipped UTF-8 text and PACKED is 1, so
    // readers must check PACKED before showing CONTENT.
    insert(ARCHIVE, new TObject().put(TYPE, type).put(NAME, text(name)).put("TARGET", text(target))
      .put("SUBJECT", text(subject)).put("PACKED", packed ? 1 : 0).put("CONTENT", packed ? pack(text) : text)
      .put(TIME, timeText(now)).put(MILLIS, now));
  }

  /**
   * Сообщения вида за период (границы - даты или дата и время)
   */
  public synchronized TResult getEntries(int type, String from, String to) {
    // The start bound takes a plain date at its first moment and the end bound at its last, so
    // from and to on the same date cover that whole day.
    Long start = bound(from, false);
    Long end = bound(to, true);
    // A missing or unreadable bound leaves that side open through Long.MIN_VALUE or
    // Long.MAX_VALUE.
    TResult result = select(ARCHIVE, row -> num(row, TYPE) == type
      && inRange(row, start == null ? Long.MIN_VALUE : start, end == null ? Long.MAX_VALUE : end));
    // Sorted oldest first by MILLIS.
    return result.sortBy(MILLIS);
  }

  /**
   * Сообщение архива по номеру; null, если его нет
   */
  public synchronized TObject getEntry(int id) {
    TObject row = first(ARCHIVE, r -> num(r, ID) == id);
    // Unlike most lookups here, a missing row gives null rather than an empty TObject.
    return row.isEmpty() ? null : row;
  }

  /**
   * Удаление сообщений архива по списку номеров
   */
  public synchronized void removeEntries(String ids) {
    // Any run of non-digits separates IDs, so "3, 5;8" removes rows 3, 5 and 8. Stored IDs are
    // compared as the text of num, so a row whose ID does not parse compares as "0".
    ArrayList<String> list = split(ids, "\\D+");
    delete(ARCHIVE, row -> list.contains(String.valueOf(num(row, ID))));
  }


  // ---- журнал изменений

  /**
   * Номер объекта журнала по владельцу и объекту; null, если его нет
   */
  public synchronized Long findId(String owner, String object) {
    TObject row = first(OBJECTS, r -> same(r, "OWNER", owner) && same(r, "OBJECT", object));
    // The ID goes through num, so it is returned as a whole number even if it was stored with a
    // fraction.
    return row.isEmpty() ? null : num(row, ID);
  }

  /**
   * Новый объект журнала
   * @return его номер
   */
  public synchronized Long create(String source, String owner, String label, String object, int level) {
    TObject row = new TObject().put("SOURCE", text(source)).put("OWNER", text(owner)).put("LABEL", text(label))
      .put("OBJECT", text(object)).put("LEVEL", level).put(TIME, timeText(System.currentTimeMillis()));
    // insert writes the new ID into this same row object, which is why num can read it right
    // afterwards.
    insert(OBJECTS, row);
    return num(row, ID);
  }

  /**
   * Запись изменения объекта журнала
   */
  public synchronized void update(Long entryId, String user, String object, String value, String detail, int level) {
    long now = System.currentTimeMillis();
    // A null entryId is stored as 0, so the change is not tied to any logged object.
    insert(CHANGES, new TObject().put("ENTRY_ID", entryId == null ? 0L : entryId).put("USER", text(user))
      .put("OBJECT", text(object)).put(VALUE, text(value)).put("DETAIL", text(detail)).put("LEVEL", level)
      .put(TIME, timeText(now)).put(MILLIS, now));
  }


  // ---- журнал команд

  /**
   * Запись команды, отправленной серверу
   * @return номер записи
   */
  public synchronized Long addCommand(Integer serverId, String command, String user) {
    long now = System.currentTimeMillis();
    // RESULT and END start empty; setCommandResult fills both when the command's answer arrives.
    TObject row = new TObject().put(SERVER_ID, number(serverId)).put("COMMAND", text(command)).put("USER", text(user))
      .put("RESULT", "").put(TIME, timeText(now)).put(MILLIS, now).put("END", "");
    insert(COMMANDS, row);
    return num(row, ID);
  }

  public synchronized void setCommandResult(Integer id, String result) {
    // A null id becomes 0, which matches only rows whose ID reads as 0.
    modify(COMMANDS, row -> num(row, ID) == number(id),
      row -> row.put("RESULT", text(result)).put("END", timeText(System.currentTimeMillis())));
  }

  /**
   * Весь журнал команд, новые сверху
   */
  public synchronized TResult loadResult() {
    // newestFirst orders the rows by MILLIS, latest first.
    return newestFirst(select(COMMANDS, row -> true));
  }

  /**
   * Журнал команд сервера, новые сверху
   */
  public synchronized TResult getFor(int serverId) {
    return newestFirst(select(COMMANDS, row -> num(row, SERVER_ID) == serverId));
  }


  // ---- состояние серверов

  /**
   * Запись строки сервера с отметкой времени
   */
  public synchronized void savePending(TObject server, Long millis) {
    // A null millis becomes 0, so SAVED and MILLIS then hold the epoch.
    long ms = number(millis);
    // add, not insert or save: the server row keeps its own ID, so every call appends one more
    // state, and loadById finds all states of that server.
    add(PENDING, server.clone().put("SAVED", timeText(ms)).put(MILLIS, ms));
  }

  /**
   * Состояния сервера по его номеру, новые сверху
   */
  public synchronized TResult loadById(int serverId) {
    // Matches on the server's own ID copied in by savePending.
    return newestFirst(select(PENDING, row -> num(row, ID) == serverId));
  }

  /**
   * Состояния серверов из списка имён; пустой список - все серверы
   */
  public synchronized TResult loadForValues(String names) {
    // Names may be separated by commas, semicolons, quotes or whitespace, so a quoted list such as
    // 'a','b' also works. NAME is matched ignoring case.
    ArrayList<String> list = split(names, "[,;'\"\\s]+");
    return newestFirst(select(PENDING, row -> list.isEmpty() || list.stream().anyMatch(name -> same(row, NAME, name))));
  }


  // ---- записи, хранимые сборщиком

  public synchronized TResult loadStored(Integer serverId) {
    return select(STORED, row -> num(row, SERVER_ID) == number(serverId));
  }

  /**
   * Удаление хранимой записи сервера по её номеру
   */
  public synchronized void deleteStored(Integer serverId, String id) {
    // The given ID is trimmed and compared as text, exactly and with case, with the stored ID
    // cell; rows of other servers are never touched.
    delete(STORED, row -> num(row, SERVER_ID) == number(serverId) && cell(row, ID).equals(text(id).trim()));
  }

  /**
   * Хранимая запись сервера, среди значений которой есть все четыре данных; пустая, если её нет
   * (столбцы записи задаёт сервер, поэтому значения ищутся во всех столбцах)
   */
  public synchronized TObject findStored(Integer serverId, String first, String second, int third, int fourth) {
    // hasCell scans every column, SERVER_ID and ID included, so the four values may sit in any
    // columns. One column can satisfy several of them, for example when first equals second.
    return first(STORED, row -> num(row, SERVER_ID) == number(serverId)
      && hasCell(row, first) && hasCell(row, second)
      && hasCell(row, String.valueOf(third)) && hasCell(row, String.valueOf(fourth)));
  }

  public synchronized void insertStored(Integer serverId, TObject row) {
    // The caller's row is cloned, so later changes to it do not reach the table, and the SERVER_ID
    // from the call is put on the copy.
    insert(STORED, row.clone().put(SERVER_ID, number(serverId)));
  }

  /**
   * Удаление собранной записи модуля по номеру
   */
  public synchronized void delete(Module module, Integer id) {
    // Only TAPEHEALTH has rows here; other modules leave the store unchanged. Rows are matched by
    // ID alone, across all servers.
    if (module == Module.TAPEHEALTH) {
      delete(STORED, row -> num(row, ID) == number(id));
    }
  }


  // ---- сводки и настройки серверов, собранные сборщиком

  public synchronized void saveSummary(Integer serverId, Long millis, TObject item) {
    // add, not upsert: each call appends a row, even for a moment already saved.
    add(SUMMARY, series(serverId, millis, item.clone()));
  }

  public synchronized void saveSummaryDetail(Integer serverId, Long millis, TObject item) {
    add(SUMMARYDETAIL, series(serverId, millis, item.clone()));
  }

  /**
   * Удаление значений одного вида настройки сервера
   */
  public synchronized void clearConfig(Integer serverId, String kind) {
    delete(CONFIG, row -> isConfig(row, serverId, kind));
  }

  /**
   * Удаление значения настройки сервера одного вида по имени
   */
  public synchronized void clearConfig(Integer serverId, String kind, String name) {
    // The kind must match too, so a name in another kind of the same server stays.
    delete(CONFIG, row -> isConfig(row, serverId, kind) && same(row, NAME, name));
  }

  /**
   * Значения одного вида настройки сервера: NAME, VALUE
   */
  public synchronized TResult getConfig(Integer serverId, String kind) {
    return select(CONFIG, row -> isConfig(row, serverId, kind));
  }

  /**
   * Значение настройки сервера (строка, строка TObject или таблица TResult)
   */
  public synchronized void saveConfig(Integer serverId, String kind, String name, Object value) {
    TObject row = new TObject().put(SERVER_ID, number(serverId)).put("KIND", text(kind)).put(NAME, text(name));
    // TObject and TResult values are kept as objects and written by toJson as nested JSON objects
    // or arrays; anything else is stored as text, with null as "".
    if (value instanceof TObject || value instanceof TResult) {
      row.put(VALUE, value);
    } else {
      row.put(VALUE, value == null ? "" : String.valueOf(value));
    }
    // insert only appends, so earlier rows with the same name remain unless clearConfig removed
    // them first.
    insert(CONFIG, row);
  }


  // ---- ряды: по часам

  /**
   * Удаление итогов сервера (NAME "") за час перед их новой записью
   */
  public synchronized void clearHour(Integer serverId, LocalDateTime hour) {
    // Removes only total rows, those with NAME "", whose MILLIS equals this hour after
    // MyShop.toMillis exactly; named rows of that hour stay.
    long ms = MyShop.toMillis(hour);
    delete(HOURLY, row -> num(row, SERVER_ID) == number(serverId) && num(row, MILLIS) == ms && cell(row, NAME).isEmpty());
  }

  public synchronized void saveHourly(Integer serverId, Integer type, String name, Double value, Long count, Long millis) {
    // upsert first removes a row with the same server, MILLIS, TYPE and NAME (compared as text,
    // ignoring case), so saving a moment again replaces its earlier value instead of adding a
    // second row.
    upsert(HOURLY, series(serverId, millis, new TObject().put(TYPE, number(type)).put(NAME, text(name))
      .put(VALUE, decimal(value)).put(COUNT, number(count))), TYPE, NAME);
  }

  /**
   * Итоги сервера (NAME "") по типу за период
   */
  public synchronized TResult findByType(int serverId, int type, Long from, Long to) {
    // Rows are sorted by MILLIS, and both bounds are inclusive.
    return range(HOURLY, serverId, from, to, row -> num(row, TYPE) == type && cell(row, NAME).isEmpty());
  }

  public synchronized TResult findByTypeAndName(int serverId, int type, String name, Long from, Long to) {
    return range(HOURLY, serverId, from, to, row -> num(row, TYPE) == type && same(row, NAME, name));
  }

  /**
   * Имена сервера в рядах типа: по строке на имя (NAME, TYPE), по алфавиту
   */
  public synchronized TResult listByType(int serverId, int type) {
    // names keeps one row per name regardless of case, with the spelling of the first row met.
    return names(HOURLY, row -> num(row, SERVER_ID) == serverId && num(row, TYPE) == type);
  }

  /**
   * Ряд сервера по имени (всех типов) за период; имя "" - итоги
   */
  public synchronized TResult loadSeries(int serverId, String name, Long from, Long to) {
    // text turns a null name into "", so a null name loads the totals.
    return range(HOURLY, serverId, from, to, row -> same(row, NAME, text(name)));
  }


  // ---- ряды: на конец дня

  public synchronized void saveDayEnd(Integer serverId, int type, int value, Long millis) {
    // One value per server, type and moment; another call for the same moment replaces it.
    upsert(DAYEND, series(serverId, millis, new TObject().put(TYPE, type).put(VALUE, value)), TYPE);
  }

  /**
   * Значения сервера на конец дня по типу, начиная с даты
   */
  public synchronized TResult listSeries(Integer serverId, int type, String fromDate) {
    // The upper bound stays open, and fromDate as a plain date starts at the beginning of its day.
    return range(DAYEND, number(serverId), bound(fromDate, false), null, row -> num(row, TYPE) == type);
  }

  /**
   * Значения сервера на конец дня всех типов за период (границы - дата и время)
   */
  public synchronized TResult listDayEnds(Integer serverId, String from, String to) {
    return range(DAYEND, number(serverId), bound(from, false), bound(to, true), row -> true);
  }


  // ---- ряды: доли

  public synchronized void saveRate(Integer serverId, int type, Double first, Double second, Double third, Double fourth, Long millis) {
    // values stores first to fourth as VALUE1 to VALUE4, with null as 0.0.
    upsert(RATES, series(serverId, millis, values(new TObject().put(TYPE, type), first, second, third, fourth)), TYPE);
  }

  public synchronized TResult loadSeriesByType(Integer serverId, int type, Long from, Long to) {
    return range(RATES, number(serverId), from, to, row -> num(row, TYPE) == type);
  }


  // ---- ряды: счётчики

  public synchronized void saveCount(Integer serverId, int type, String name, Integer count, Long millis) {
    // Keyed by TYPE and NAME, so each name keeps one count per moment.
    upsert(COUNTS, series(serverId, millis, new TObject().put(TYPE, type).put(NAME, text(name)).put(COUNT, number(count))), TYPE, NAME);
  }

  /**
   * Имена счётчиков сервера: по строке на имя (NAME, TYPE), по алфавиту
   */
  public synchronized TResult listAll(int serverId) {
    return names(COUNTS, row -> num(row, SERVER_ID) == serverId);
  }

  public synchronized TResult findAll(int serverId, Long from, Long to) {
    return range(COUNTS, serverId, from, to, row -> true);
  }

  public synchronized TResult findByName(int serverId, String name, Long from, Long to) {
    return range(COUNTS, serverId, from, to, row -> same(row, NAME, name));
  }


  // ---- ряды: элементы и пределы

  public synchronized void saveItem(Integer serverId, Integer type, String name, Double first, Double second, Double third, Long millis) {
    // saveItem and saveLimits share the table and its key; they differ only in how many VALUE
    // columns they fill.
    upsert(ITEMS, series(serverId, millis, values(new TObject().put(TYPE, number(type)).put(NAME, text(name)), first, second, third)), TYPE, NAME);
  }

  public synchronized void saveLimits(Integer serverId, int type, String name, Double first, Double second, Double third,
                                      Double fourth, Double fifth, Double sixth, Long millis) {
    upsert(ITEMS, series(serverId, millis, values(new TObject().put(TYPE, type).put(NAME, text(name)),
      first, second, third, fourth, fifth, sixth)), TYPE, NAME);
  }

  /**
   * Последняя строка каждого имени сервера в рядах типа, по алфавиту имён
   */
  public synchronized TResult findRows(Integer serverId, int type) {
    LinkedHashMap<String, TObject> latest = new LinkedHashMap<>();
    // range returns rows sorted by MILLIS ascending, so for each upper-cased name the later row
    // replaces the earlier one in the map, while the name keeps the place of its first row.
    for (TObject row : range(ITEMS, number(serverId), null, null, r -> num(r, TYPE) == type)) {
      latest.put(cell(row, NAME).toUpperCase(), row);
    }
    TResult result = new TResult();
    latest.values().forEach(result::add);
    // After the newest row of each name is chosen, the result is ordered by NAME.
    return result.sortBy(NAME);
  }

  /**
   * Ряды сервера по типу за период (границы - дата и время)
   */
  public synchronized TResult query(Integer serverId, Integer type, String from, String to) {
    // A null type means 0.
    return range(ITEMS, number(serverId), bound(from, false), bound(to, true), row -> num(row, TYPE) == number(type));
  }

  /**
   * Ряды сервера по имени за период (границы - дата и время)
   */
  public synchronized TResult query(Integer serverId, String name, String from, String to) {
    return range(ITEMS, number(serverId), bound(from, false), bound(to, true), row -> same(row, NAME, name));
  }


  // ---- ряды: пары входящих и исходящих значений

  public synchronized void savePair(Integer serverId, Double first, Double second, int count, Long millis, int direction) {
    // Keyed by DIRECTION only, so each server and moment holds at most one row per direction.
    // COUNT is set after values, next to VALUE1 and VALUE2.
    upsert(PAIRS, series(serverId, millis, values(new TObject().put("DIRECTION", direction), first, second).put(COUNT, count)), "DIRECTION");
  }

  /**
   * Пары сервера за период (границы - дата и время)
   */
  public synchronized TResult query(Integer serverId, String from, String to) {
    return range(PAIRS, number(serverId), bound(from, false), bound(to, true), row -> true);
  }


  // ---- ряды: тексты

  public synchronized void saveText(Integer serverId, int type, String first, String second, String third, String fourth, Long millis) {
    upsert(TEXTS, series(serverId, millis, new TObject().put(TYPE, type).put("TEXT1", text(first)).put("TEXT2", text(second))
      .put("TEXT3", text(third)).put("TEXT4", text(fourth))), TYPE);
  }

  /**
   * Последний текст сервера по типу; пустая строка, если его нет
   */
  public synchronized TObject findDetail(Integer serverId, Integer type) {
    TResult rows = range(TEXTS, number(serverId), null, null, row -> num(row, TYPE) == number(type));
    // range sorts ascending by MILLIS, so the last row is the newest; no row gives a fresh empty
    // TObject.
    return rows.isEmpty() ? new TObject() : rows.get(rows.size() - 1);
  }

  public synchronized TObject find(Integer serverId, Integer type) {
    return findDetail(serverId, type);
  }

  /**
   * Тексты сервера по типу за период
   */
  public synchronized TResult findTexts(Integer serverId, int type, Long from, Long to) {
    return range(TEXTS, number(serverId), from, to, row -> num(row, TYPE) == type);
  }


  // ---- таблицы

  private TResult table(String name) {
    // null for a name not in TABLES, so any helper called with such a name fails on its first use
    // of the table.
    return tables.get(name);
  }

  // копии строк таблицы, прошедших проверку
  private TResult select(String name, Predicate<TObject> test) {
    TResult result = new TResult();
    for (TObject row : table(name)) {
      if (test.test(row)) {
        // Clones, so callers can change the rows they get without touching the store.
        result.add(row.clone());
      }
    }
    return result;
  }

  // копия первой подходящей строки или новая пустая строка
  private TObject first(String name, Predicate<TObject> test) {
    for (TObject row : table(name)) {
      if (test.test(row)) {
        return row.clone();
      }
    }
    // An empty row, never null, so callers test isEmpty instead.
    return new TObject();
  }

  private int delete(String name, Predicate<TObject> test) {
    // The count is taken as size before minus size after, and nothing is marked dirty when no row
    // was removed.
    int before = table(name).size();
    table(name).removeRows(test);
    int removed = before - table(name).size();
    if (removed > 0) {
      changed(name);
    }
    return removed;
  }

  // изменение подходящих строк на месте
  private void modify(String name, Predicate<TObject> test, Consumer<TObject> change) {
    // Rows are changed in place, not cloned, and changed is called whether or not any row matched.
    for (TObject row : table(name)) {
      if (test.test(row)) {
        change.accept(row);
      }
    }
    changed(name);
  }

  private void add(String name, TObject row) {
    // Appends as is, without giving the row an ID; insert and save add that step.
    table(name).add(row);
    changed(name);
  }

  // новая строка с номером, который выдаёт хранилище, если у неё нет своего
  private void insert(String name, TObject row) {
    // Only a missing or blank ID gets a new one; an ID present as text, even "0", is kept.
    if (cell(row, ID).trim().isEmpty()) {
      row.put(ID, nextId(name));
    }
    add(name, row);
  }

  // замена строки с тем же номером, иначе новая строка
  private void save(String name, TObject row) {
    // With ID 7 in the table, the old row is deleted and the new one appended, so the row moves to
    // the end. An ID of 0, a missing ID or one not in the table goes to insert, which keeps a
    // non-blank ID and otherwise assigns the next one.
    long id = num(row, ID);
    if (id > 0 && delete(name, r -> num(r, ID) == id) > 0) {
      add(name, row);
    } else {
      insert(name, row);
    }
  }

  // одна строка ряда на сервер, ключ ряда и момент времени
  private void upsert(String name, TObject row, String... keys) {
    // Deletes any earlier row with the same server, MILLIS and key columns before appending, so
    // each point of a series is stored once. Key columns are compared as text, ignoring case.
    delete(name, r -> {
      if (num(r, SERVER_ID) != num(row, SERVER_ID) || num(r, MILLIS) != num(row, MILLIS)) {
        return false;
      }
      for (String key : keys) {
        if (!cell(r, key).equalsIgnoreCase(cell(row, key))) {
          return false;
        }
      }
      return true;
    });
    add(name, row);
  }

  /**
   * One above the largest ID, with rows lacking a numeric ID counting as 0. IDs 3, 9 and 4 give
   * 10, and an empty table gives 1. If the top ID is deleted, it is handed out again: with only 3
   * and 4 left, the next is 5.
   */
  private long nextId(String name) {
    long max = 0;
    for (TObject row : table(name)) {
      max = Math.max(max, num(row, ID));
    }
    return max + 1;
  }

  // строки ряда сервера за период, по времени
  private TResult range(String name, long serverId, Long from, Long to, Predicate<TObject> test) {
    // Null bounds become open ends, and inRange includes both ends.
    long start = from == null ? Long.MIN_VALUE : from;
    long end = to == null ? Long.MAX_VALUE : to;
    TResult result = select(name, row -> num(row, SERVER_ID) == serverId && inRange(row, start, end) && test.test(row));
    return result.sortBy(MILLIS);
  }

  // различные непустые имена строк: NAME, TYPE
  private TResult names(String name, Predicate<TObject> test) {
    // Names are grouped by their upper-case form, and the first row met decides the spelling and
    // TYPE kept; rows with an empty NAME are skipped.
    LinkedHashMap<String, TObject> found = new LinkedHashMap<>();
    for (TObject row : table(name)) {
      String key = cell(row, NAME);
      if (!key.isEmpty() && test.test(row) && !found.containsKey(key.toUpperCase())) {
        found.put(key.toUpperCase(), new TObject().put(NAME, key).put(TYPE, num(row, TYPE)));
      }
    }
    TResult result = new TResult();
    found.values().forEach(result::add);
    return result.sortBy(NAME);
  }

  // число строк таблицы по значению столбца: SERVER_ID, COUNT
  private TResult countBy(String name, String column) {
    // Rows without the column count under 0. The result follows the order in which values first
    // appear in the table.
    LinkedHashMap<Long, Integer> counts = new LinkedHashMap<>();
    for (TObject row : table(name)) {
      counts.merge(num(row, column), 1, Integer::sum);
    }
    TResult result = new TResult();
    counts.forEach((key, count) -> result.add(new TObject().put(column, key).put(COUNT, count)));
    return result;
  }

  private static TResult newestFirst(TResult result) {
    TResult sorted = new TResult();
    ArrayList<TObject> rows = new ArrayList<>();
    // sortBy orders by MILLIS ascending, and the rows are then copied from the back, so the newest
    // come first.
    result.sortBy(MILLIS).forEach(rows::add);
    for (int i = rows.size() - 1; i >= 0; i--) {
      sorted.add(rows.get(i));
    }
    return sorted;
  }

  private static TObject series(Integer serverId, Long millis, TObject row) {
    // One value fills both TIME and MILLIS, so the text time and the range key always agree; a
    // null serverId or millis becomes 0.
    long ms = number(millis);
    return row.put(SERVER_ID, number(serverId)).put(TIME, timeText(ms)).put(MILLIS, ms);
  }

  private static TObject values(TObject row, Double... values) {
    for (int i = 0; i < values.length; i++) {
      // Columns are numbered from 1: the third value goes to VALUE3, and a null value is stored as
      // 0.0.
      row.put(VALUE + (i + 1), decimal(values[i]));
    }
    return row;
  }

  private static boolean inRange(TObject row, long start, long end) {
    long ms = num(row, MILLIS);
    return ms >= start && ms <= end;
  }

  private static boolean isGroup(TObject row) {
    // USERTYPE is read as a number and passed to UserType.fromValue; only LDAPGROUP rows count as
    // groups, every other row as a user.
    return UserType.fromValue((int) num(row, USERTYPE)) == UserType.LDAPGROUP;
  }

  private static boolean isEntry(TObject row, Integer userId, Integer serverId) {
    return num(row, USER_ID) == number(userId) && num(row, SERVER_ID) == number(serverId);
  }

  private static boolean isListItem(TObject row, ListType list, Integer serverId) {
    return same(row, "LIST", list.name()) && num(row, SERVER_ID) == number(serverId);
  }

  private static boolean isConfig(TObject row, Integer serverId, String kind) {
    return num(row, SERVER_ID) == number(serverId) && same(row, "KIND", kind);
  }

  private static boolean isAlert(TObject row, Integer configId, String type, String note) {
    // TYPE and NOTE are compared exactly and with case, unlike same.
    return num(row, "CONFIG_ID") == number(configId) && cell(row, TYPE).equals(text(type)) && cell(row, "NOTE").equals(text(note));
  }

  // текст столбца; "" если его нет или значение пусто
  private static String cell(TObject row, String column) {
    // row.get gives the cell as text, and cell turns a missing one into "", so callers never see
    // null.
    String value = row.get(column);
    return value == null ? "" : value;
  }

  private static boolean same(TObject row, String column, String value) {
    // Only the searched value is trimmed; the stored cell is compared as it is, ignoring case.
    return value != null && cell(row, column).equalsIgnoreCase(value.trim());
  }

  // есть ли у строки столбец с этим значением
  private static boolean hasCell(TObject row, String value) {
    String wanted = text(value).trim();
    for (Map.Entry<String, Property> cell : row) {
      // Uses each cell's text; cells whose text is null, such as nested TObject or TResult values,
      // are skipped.
      String cellText = cell.getValue().text;
      if (cellText != null && cellText.trim().equalsIgnoreCase(wanted)) {
        return true;
      }
    }
    return false;
  }

  // целое значение столбца без записи в журнал при его отсутствии; 0 если его нет
  private static long num(TObject row, String column) {
    // Tries a whole number first, then a decimal cut toward zero: "12" gives 12, "12.9" gives 12,
    // and "abc" or "" gives 0.
    String value = cell(row, column).trim();
    if (value.isEmpty()) {
      return 0;
    }
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      try {
        return (long) Double.parseDouble(value);
      } catch (NumberFormatException e2) {
        return 0;
      }
    }
  }

  private static long number(Number value) {
    // null counts as 0 for every Integer or Long parameter of the public methods.
    return value == null ? 0 : value.longValue();
  }

  private static double decimal(Double value) {
    return value == null ? 0.0 : value;
  }

  private static String text(String value) {
    return value == null ? "" : value;
  }

  private static ArrayList<String> split(String text, String separators) {
    ArrayList<String> list = new ArrayList<>();
    if (text != null) {
      for (String part : text.split(separators)) {
        // Pieces are trimmed and blank ones dropped, such as the empty piece before a leading
        // separator; null text gives an empty list.
        if (!part.trim().isEmpty()) {
          list.add(part.trim());
        }
      }
    }
    return list;
  }

  private static String timeText(long millis) {
    // Produces the TIME text through MyShop, so it matches whatever the readers of TIME parse.
    return MyShop.formatDateTime(MyShop.toDateTime(millis));
  }

  /**
   * Граница диапазона из текста даты или даты и времени; дата без времени как верхняя граница -
   * конец этого дня. Пустой или нераспознанный текст - без границы
   */
  private static Long bound(String text, boolean end) {
    String value = text == null ? "" : text.trim();
    if (value.isEmpty()) {
      return null;
    }
    // Ten or more digits are taken as epoch milliseconds, so a raw MILLIS value passes through
    // unchanged; shorter digit strings go on to the patterns.
    if (value.matches("\\d{10,}")) {
      return Long.parseLong(value);
    }
    // Text longer than 19 characters, the length of the yyyy-MM-dd HH:mm:ss form, is cut, which
    // drops fractions of a second and any suffix.
    if (value.length() > 19) {
      value = value.substring(0, 19);
    }
    // Date-time patterns are tried before date-only ones, and the first pattern that parses wins.
    for (String pattern : dateTimePatterns) {
      try {
        return MyShop.toMillis(LocalDateTime.parse(value, DateTimeFormatter.ofPattern(pattern)));
      } catch (DateTimeParseException ignored) {
      }
    }
    for (String pattern : datePatterns) {
      try {
        LocalDate date = LocalDate.parse(value, DateTimeFormatter.ofPattern(pattern));
        // As an upper bound a plain date means its last millisecond, 23:59:59.999, because inRange
        // compares milliseconds inclusively.
        LocalDateTime time = end ? date.atTime(23, 59, 59, 999_000_000) : date.atStartOfDay();
        return MyShop.toMillis(time);
      } catch (DateTimeParseException ignored) {
      }
    }
    // Text that no pattern accepts is logged and gives no bound, so that side of the range stays
    // open.
    AppLogger.LOGGER_MAIN.write(Level.WARNING, "cache store: unknown date " + text);
    return null;
  }

  private static String pack(String text) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // The gzip stream is closed before the bytes are read, which writes the gzip trailer into
      // them.
      try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
        zip.write(text.getBytes(StandardCharsets.UTF_8));
      }
      return Base64.getEncoder().encodeToString(bytes.toByteArray());
    } catch (IOException ex) {
      // The IOException is wrapped unchecked, so the synchronized callers need not declare it.
      throw new IllegalStateException(ex);
    }
  }


  // ---- файлы

  private void changed(String name) {
    // Always called under the store lock; only the first change after a flush schedules a new one.
    dirty.add(name);
    if (!flushScheduled) {
      flushScheduled = true;
      writer.schedule(this::flush, 2, TimeUnit.SECONDS);
    }
  }

  // запись изменённых таблиц в их файлы
  private void flush() {
    LinkedHashMap<String, JsonArray> snapshot = new LinkedHashMap<>();
    // Tables are turned into JSON while holding the store lock, so each snapshot is consistent;
    // the files are then written outside it, so store calls do not wait for the disk.
    synchronized (this) {
      for (String name : dirty) {
        snapshot.put(name, toJson(table(name)));
      }
      // dirty and flushScheduled are reset in the same locked step, so a change made while files
      // are being written schedules another flush.
      dirty.clear();
      flushScheduled = false;
    }
    // fileLock keeps the scheduled flush and the shutdown flush from writing the same files at
    // once.
    synchronized (fileLock) {
      snapshot.forEach(this::write);
    }
  }

  private Path file(String name) {
    return folder.resolve(name + ".json");
  }

  private void write(String name, JsonArray rows) {
    Path target = file(name);
    Path temp = folder.resolve(name + ".json.tmp");
    try {
      // The table is written to a .tmp file first, so the real file is replaced only once the
      // whole content is on disk.
      try (Writer out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
        // HTML escaping is off, so characters such as < and = appear in the file as they are.
        new GsonBuilder().disableHtmlEscaping().create().toJson(rows, out);
      }
      // The atomic move replaces the target in one step, so readers of the folder see either the
      // old or the new whole file; any failure is logged.
      Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    } catch (IOException ex) {
      AppLogger.LOGGER_MAIN.write(Level.SEVERE, "cache store: cannot write " + target + ": " + ex.getMessage());
    }
  }

  private TResult load(String name) {
    Path source = file(name);
    if (!Files.exists(source)) {
      return new TResult();
    }
    try (Reader in = Files.newBufferedReader(source, StandardCharsets.UTF_8)) {
      // Parse errors, and a top level that is not an array, are thrown as RuntimeException and
      // caught below.
      return resultOf(JsonParser.parseReader(in).getAsJsonArray());
    } catch (IOException | RuntimeException ex) {
      AppLogger.LOGGER_MAIN.write(Level.SEVERE, "cache store: cannot read " + source + ": " + ex.getMessage());
      return new TResult();
    }
  }

  private static JsonArray toJson(TResult rows) {
    JsonArray array = new JsonArray();
    for (TObject row : rows) {
      array.add(toJson(row));
    }
    return array;
  }

  private static JsonObject toJson(TObject row) {
    JsonObject json = new JsonObject();
    for (Map.Entry<String, Property> cell : row) {
      json.add(cell.getKey(), toJson(row, cell.getKey(), cell.getValue()));
    }
    return json;
  }

  private static JsonElement toJson(TObject row, String key, Property cell) {
    // BOOL cells go through row.getBool; INT and LONG cells are written as JSON numbers when their
    // text parses as a long; DOUBLE cells are written as numbers when they parse to a finite
    // value.
    switch (cell.type) {
      case TOBJECT:
        return cell.object instanceof TObject ? toJson((TObject) cell.object) : new JsonObject();
      case TRESULT:
        return cell.object instanceof TResult ? toJson((TResult) cell.object) : new JsonArray();
      case BOOL:
        return new JsonPrimitive(row.getBool(key));
      case LONG:
      case INT:
        try {
          return new JsonPrimitive(Long.parseLong(cell.text.trim()));
        } catch (RuntimeException e) {
          break;
        }
      case DOUBLE:
        try {
          double value = Double.parseDouble(cell.text.trim());
          // NaN and infinity are left as text, since JSON has no numbers for them.
          if (!Double.isNaN(value) && !Double.isInfinite(value)) {
            return new JsonPrimitive(value);
          }
        } catch (RuntimeException e) {
          break;
        }
        break;
      default:
        break;
    }
    // Every other case, and any failed parse, falls back to the cell's text, with null text as
    // JSON null.
    return cell.text == null ? JsonNull.INSTANCE : new JsonPrimitive(cell.text);
  }

  private static TResult resultOf(JsonArray array) {
    TResult result = new TResult();
    for (JsonElement element : array) {
      // Elements that are not objects are skipped, so only rows survive loading.
      if (element.isJsonObject()) {
        result.add(rowOf(element.getAsJsonObject()));
      }
    }
    return result;
  }

  private static TObject rowOf(JsonObject json) {
    TObject row = new TObject();
    for (Map.Entry<String, JsonElement> cell : json.entrySet()) {
      row.put(cell.getKey(), valueOf(cell.getValue()));
    }
    return row;
  }

  private static Object valueOf(JsonElement value) {
    if (value == null || value.isJsonNull()) {
      // JSON null is put back into the row as a null value.
      return null;
    }
    if (value.isJsonObject()) {
      return rowOf(value.getAsJsonObject());
    }
    if (value.isJsonArray()) {
      return resultOf(value.getAsJsonArray());
    }
    JsonPrimitive primitive = value.getAsJsonPrimitive();
    if (primitive.isBoolean()) {
      return primitive.getAsBoolean();
    }
    if (primitive.isNumber()) {
      String digits = primitive.getAsString();
      // A number with a dot or exponent comes back as Double, and any other number as Long. A
      // whole number too big for long also falls back to Double. A DOUBLE cell holding 5 is
      // written as 5.0 and so reloads as Double.
      if (digits.contains(".") || digits.contains("e") || digits.contains("E")) {
        return primitive.getAsDouble();
      }
      try {
        return Long.parseLong(digits);
      } catch (NumberFormatException e) {
        return primitive.getAsDouble();
      }
    }
    // Strings come back as text, so values that toJson left as text, such as NaN, stay text after
    // loading.
    return primitive.getAsString();
  }
}
