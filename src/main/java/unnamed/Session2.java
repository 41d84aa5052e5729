/*
 * Runs every query and command for one backup server through its administrative command-line
 * client, and turns the client's output into rows. Reads go through selectRows, which finds the
 * column names in the select (or, for "select *", in the server catalogue), binds the values and
 * calls run; cached, readSet and rowsOf add a per-server cache with a five-minute lifetime. Writes
 * go through command or objectCommand, which builds "verb kind names PARAMETER=value" from a
 * record. A chosen data set (active, set by makeActive) is the state that loadAll, deleteEntry,
 * formCommand and the row searches read, so one of the set-choosing methods must run before them.
 * run is synchronized and records the last output, message and result, which the getters report;
 * many public methods are plain other names for these.
 */
package unnamed;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import app.AppLogger;
import app.Environment;
import shop.func.CommandRunner;
import shop.func.MyCache;
import tobject.TObject;
import tobject.TResult;

/**
 * The session with one backup server, built from the server's row of the settings store.
 *
 * Every query and command runs the server's administrative command-line client (its path is
 * Environment.getClientPath(), system property console.admin.client) through CommandRunner:
 * client -id=ADMIN -password=PASSWORD [-tcpserveraddress=ADDRESS] [-tcpport=PORT] -dataonly=yes
 * -commadelimited -noconfirm "command". The comma-separated data lines become the rows of a TResult,
 * named after the selected columns (upper case; for "select *" the columns of the table); the
 * message lines (message id such as ANR1234E) become the result's message, and a message of
 * severity E or S (except "no match") fails the command with a ServiceException.
 *
 * Values always go into the statements as parameters ("?", quoted and escaped by bind).
 *
 * Columns of the server row:
 * ID        number of the server in the settings store
 * NAME      name of the server
 * ADDRESS   TCP/IP address of the server (empty: the client's default server)
 * PORT      TCP/IP port of the administrative interface (empty: the client's default)
 * ADMIN     administrator id the client logs on with
 * PASSWORD  password of the administrator
 * ACCESSLEVEL  lowest access level of the installation that may use the server's menus
 */
public class Session2 {

    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String ADDRESS = "ADDRESS";
    public static final String PORT = "PORT";
    public static final String ADMIN = "ADMIN";
    public static final String PASSWORD = "PASSWORD";
    /**
     * hasAccess compares a level with this column of the server row.
     */
    public static final String ACCESS_LEVEL = "ACCESSLEVEL";

    /** Columns of the status objects made from a command's result (see status). */
    public static final String MESSAGE = "MESSAGE";
    /**
     * INFO holds the result's info, which for a failed command is the first failing message id.
     */
    public static final String INFO = "INFO";
    public static final String SUCCESS = "SUCCESS";

    // the schema of the server's own tables in its catalogue
    private static final String SCHEMA = "TSMDB1";
    // the message of a select or query that found nothing: an empty result, not an error
    private static final String NO_MATCH = "ANR2034E";
    /**
     * A message line starts with three capitals, four digits and a severity letter, then a word
     * boundary: "ANR1234E text" gives group 1 ANR1234 and group 2 E.
     */
    private static final Pattern MESSAGE_LINE = Pattern.compile("^([A-Z]{3}\\d{4})([IEWSK])\\b.*");
    /**
     * Finds the alias at the end of a select item: "count(*) as NODES" gives NODES.
     */
    private static final Pattern AS_ALIAS = Pattern.compile("(?i)^.*\\s+as\\s+([A-Za-z_][A-Za-z0-9_]*)$");
    /**
     * The server's timestamps and the bound time values use this form, to the second.
     */
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Cached selects and logon answers live for 300 seconds (five minutes).
     */
    private static final int CACHE_SECONDS = 300;
    /**
     * Table columns from the catalogue live for 3600 seconds (one hour).
     */
    private static final int CATALOG_SECONDS = 3600;

    private static final String STATUS = "select * from STATUS";
    private static final String OPTIONS = "select OPTION_NAME, OPTION_VALUE from OPTIONS";
    private static final String NODE = "select * from NODES where NODE_NAME=?";
    private static final String ACTLOG = "select DATE_TIME, MSGNO, SEVERITY, MESSAGE from ACTLOG where ";
    /**
     * The error and severe messages of the activity log in the last ? seconds; getAlerts binds the
     * number of seconds.
     */
    private static final String ERRORS = ACTLOG + "SEVERITY in ('E','S') and DATE_TIME>current_timestamp - ? seconds";
    /**
     * The events scheduled to start in the last 24 hours, as counted by the server's clock.
     */
    private static final String EVENTS = "select * from EVENTS where SCHEDULED_START>current_timestamp - 24 hours";

    /** The name of the server. */
    public final String name;
    /** The server as the source of change-log entries (its name). */
    public final String source;
    /** The administrator the session runs as. */
    public final String user;
    /** The administrator as the change log records him (the same as user). */
    public final String userName;
    /** Prefix of log lines about this server. */
    public final String logTag;
    /** The number of the server in the settings store. */
    public final int id;
    /** The session that the grants of app.Permissions run through (this session). */
    public final Session2 database;
    /** Where the administrative client is found. */
    public final Environment environment;

    /**
     * A clone of the constructor's row; getOptions hands out a further clone.
     */
    private final TObject server;
    /**
     * Null until one of the set-choosing methods runs; active() throws until then.
     */
    private DriveType active;
    /**
     * The domain that categoryTable, extraTable and extraValues use; "" until select is called.
     */
    private String selection = "";
    /**
     * Null until the first run; getConsoleLines throws while it is null.
     */
    private ArrayList<String> consoleLines;
    private String message = "";
    private TResult result = new TResult();
    /**
     * Only the last run sets these three fields, so they always describe the most recent command,
     * whether it failed or not.
     */
    private boolean connected = false;

    /**
     * A prepared command, run by execute().
     */
    public final class Request {
        /**
         * The text keeps its "?" and the values stay apart until execute, so a Request can be
         * made, passed on and run later; deleteScript and deleteServerGroup return one without
         * running anything.
         */
        private final String command;
        private final Object[] values;

        private Request(String command, Object... values) {
            this.command = command;
            this.values = values;
        }

        public TResult execute() throws ServiceException {
            // execute binds and runs through command, so a failure throws the same
            // ServiceException as a direct command.
            return command(command, values);
        }
    }

    /**
     * A read that may throw ServiceException, for quietly to turn into a failed result.
     */
    @FunctionalInterface
    private interface Query {
        TResult get() throws ServiceException;
    }

    /**
     * @param serverRow the server's row (see the columns above)
     * @throws ServiceException when there is no such server (empty row)
     */
    public Session2(TObject serverRow) throws ServiceException {
        // A null or empty row fails before any field is set.
        if (serverRow == null || serverRow.isEmpty())
            throw new ServiceException("Unknown backup server", "", "");
        this.server = serverRow.clone();
        this.name = server.get(NAME);
        this.source = name;
        this.user = server.get(ADMIN);
        this.userName = user;
        this.id = server.getInt(ID);
        this.logTag = "[" + name + "] ";
        // database is this same session, under another name.
        this.database = this;
        this.environment = new Environment();
    }


    // ---- running the client

    private ArrayList<String> commandLine(String command) throws ServiceException {
        // An empty client path fails before anything runs, with the session's name as the detail.
        String client = environment.getClientPath();
        if (client.isEmpty())
            throw new ServiceException("The administrative client is not set (console.admin.client)", name, "");
        ArrayList<String> argv = new ArrayList<>();
        argv.add(client);
        argv.add("-id=" + user);
        argv.add("-password=" + server.get(PASSWORD));
        // Address and port are passed only when the row has them; otherwise the client's own
        // defaults apply.
        if (!server.get(ADDRESS).isEmpty())
            argv.add("-tcpserveraddress=" + server.get(ADDRESS));
        if (!server.get(PORT).isEmpty())
            argv.add("-tcpport=" + server.get(PORT));
        // parse relies on these options: data lines without headers, values separated by commas,
        // and no prompts to confirm.
        argv.add("-dataonly=yes");
        argv.add("-commadelimited");
        argv.add("-noconfirm");
        // The whole command is a single argument, so its blanks and quotes reach the client as one
        // piece of text.
        argv.add(command);
        return argv;
    }

    /**
     * Runs one command with the client and reads its output into rows named by the columns.
     */
    private synchronized TResult run(String command, String[] columns) throws ServiceException {
        // synchronized plus a new runner per call means one command at a time per session, and the
        // fields set below all belong to the same command.
        CommandRunner runner = new CommandRunner();
        runner.setCommand(commandLine(command));
        // false means the client did not complete; the output read so far is still parsed.
        boolean completed = runner.execute();
        // The output is kept even when the command fails, so getConsoleLines and readTopic can
        // show it.
        consoleLines = new ArrayList<>(runner.getOutput());
        TResult parsed = parse(consoleLines, columns);
        // A client that did not complete fails even when parse found no error message; the masked
        // command becomes the message only when the server gave none.
        if (!completed) {
            parsed.setSuccess(false);
            if (parsed.getMessage().isEmpty())
                parsed.setMessage("The administrative client did not complete: " + masked(command));
        }
        // message, result and connected are set before the throw below, so after a failure they
        // describe the failed command.
        message = parsed.getMessage();
        result = parsed;
        // connected follows success, so a command that the server rejects also leaves isConnected
        // false.
        connected = parsed.isSuccess();
        if (!parsed.isSuccess()) {
            // The log shows the command with its quoted values masked.
            AppLogger.LOGGER_MAIN.write(Level.WARNING, logTag + masked(command) + ": " + message);
            throw new ServiceException(message, name, parsed.getInfo());
        }
        return parsed;
    }

    // the command with its quoted values hidden, for messages and the log
    private static String masked(String command) {
        // Every quoted literal, with its doubled quotes, becomes '***': update admin 'JOE'
        // contact='A''B' becomes update admin '***' contact='***'. Numbers bound without quotes
        // stay visible.
        return command.replaceAll("'([^']|'')*'", "'***'");
    }

    /**
     * The rows and messages of the client's output. A line starting with a message id is a message
     * (indented lines after it continue it); every other line is a comma-separated row.
     */
    static TResult parse(List<String> lines, String[] columns) {
        // rows collects the data lines; messages joins the message lines; failure keeps the first
        // failing message id.
        TResult rows = new TResult();
        StringBuilder messages = new StringBuilder();
        String failure = "";
        boolean inMessage = false;
        for (String line : lines) {
            // Blank lines are skipped and do not end the message they follow.
            if (line.trim().isEmpty())
                continue;
            Matcher matcher = MESSAGE_LINE.matcher(line);
            // An indented line counts as part of a message only right after a message line; an
            // indented line after a data row is parsed as data.
            if (matcher.matches() || (inMessage && Character.isWhitespace(line.charAt(0)))) {
                if (messages.length() > 0)
                    messages.append(matcher.matches() ? "\n" : " ");
                messages.append(line.trim());
                if (matcher.matches()) {
                    String messageId = matcher.group(1) + matcher.group(2);
                    boolean error = matcher.group(2).equals("E") || matcher.group(2).equals("S");
                    // Only the first E or S message that is not ANR2034E is kept. Output with only
                    // "ANR2034E ..." therefore succeeds with no rows, and one with ANR2034E
                    // followed by an E message fails with the latter's id.
                    if (error && failure.isEmpty() && !messageId.equals(NO_MATCH))
                        failure = messageId;
                }
                inMessage = true;
                continue;
            }
            // A data line ends any message continuation.
            inMessage = false;
            List<String> values = split(line);
            TObject row = new TObject();
            for (int i = 0; i < values.size(); i++)
                row.put(i < columns.length ? columns[i] : "COLUMN" + (i + 1), values.get(i));
            rows.add(row);
        }
        rows.setMessage(messages.toString());
        rows.setInfo(failure);
        // Success means that no failing message id was found; the message text is set either way.
        rows.setSuccess(failure.isEmpty());
        return rows;
    }

    /**
     * Each line is read as CSV in the default format, so quoted values may contain commas; all
     * values of every record found on the line go into one row.
     */
    private static List<String> split(String line) {
        List<String> values = new ArrayList<>();
        try (CSVParser parser = CSVParser.parse(line, CSVFormat.DEFAULT)) {
            for (CSVRecord record : parser)
                record.forEach(values::add);
        } catch (IOException | IllegalStateException ex) {
            values.clear();
            values.add(line);
        }
        return values;
    }

    /**
     * Puts the values into the places of the "?" (outside quotes): numbers as they are,
     * everything else as a quoted string with its quotes doubled.
     */
    static String bind(String text, Object... values) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            // Each quote flips the quoted state; a doubled quote flips it twice, so in "A='x''?'
            // and B=?" only the second ? is replaced.
            if (c == '\'')
                quoted = !quoted;
            if (c == '?' && !quoted) {
                // Too few values throw IllegalArgumentException, not ServiceException, so quietly
                // does not catch it.
                if (next >= values.length)
                    throw new IllegalArgumentException("Missing value for " + text);
                Object value = values[next++];
                // Numbers go in bare (Integer 5 gives 5); everything else goes in quoted with its
                // quotes doubled: O'X gives 'O''X', and null gives ''.
                if (value instanceof Number)
                    out.append(value);
                else
                    out.append('\'').append(value == null ? "" : value.toString().replace("'", "''")).append('\'');
            } else {
                out.append(c);
            }
        }
        // Unused values fail as well, so the number of values must match the number of ?s exactly.
        if (next != values.length)
            throw new IllegalArgumentException("Too many values for " + text);
        return out.toString();
    }

    /**
     * The names of the selected columns (upper case), null for "select *".
     */
    static String[] selectedColumns(String select) {
        // Keywords are searched in the lower-case copy, while the names are cut from the original
        // text; the two have the same length and positions.
        String lower = select.toLowerCase();
        int start = lower.indexOf("select ") + 7;
        // " from " is searched only outside parentheses and quotes, so the FROM of a sub-select is
        // skipped; without a FROM the list runs to the end of the text.
        int end = topLevel(lower, " from ", start);
        String list = select.substring(start, end < 0 ? select.length() : end).trim();
        // For "select *" the caller reads the column names from the catalogue instead.
        if (list.equals("*"))
            return null;
        ArrayList<String> columns = new ArrayList<>();
        int depth = 0;
        int from = 0;
        // The loop runs one place past the end and treats that place as a comma, so the last item
        // is added too.
        for (int i = 0; i <= list.length(); i++) {
            char c = i < list.length() ? list.charAt(i) : ',';
            if (c == '(')
                depth++;
            if (c == ')')
                depth--;
            if (c == ',' && depth == 0) {
                // Items are split only at top-level commas. Example: "distinct N.NODE_NAME,
                // count(*) as C, sum(X)" gives NODE_NAME (prefix and distinct dropped), C (alias)
                // and SUM(X) (no alias and no dot, so the whole item, upper-cased).
                String item = list.substring(from, i).trim().replaceFirst("(?i)^distinct\\s+", "");
                Matcher alias = AS_ALIAS.matcher(item);
                String column = alias.matches() ? alias.group(1) : item.substring(item.lastIndexOf('.') + 1);
                columns.add(column.toUpperCase());
                from = i + 1;
            }
        }
        return columns.toArray(new String[0]);
    }

    // the position of the word outside parentheses and quotes
    private static int topLevel(String text, String word, int start) {
        // The position returned is where the word starts outside quotes and at depth 0; -1 when
        // there is none.
        int depth = 0;
        boolean quoted = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            if (!quoted && c == '(')
                depth++;
            if (!quoted && c == ')')
                depth--;
            if (!quoted && depth == 0 && text.startsWith(word, i))
                return i;
        }
        return -1;
    }

    // the first table after FROM
    private static String tableOf(String select) {
        // The first word after the top-level " from ", upper-cased: "select * from nodes where
        // X=?" gives NODES; no FROM gives "".
        String lower = select.toLowerCase();
        int from = topLevel(lower, " from ", 0);
        if (from < 0)
            return "";
        String rest = select.substring(from + 6).trim();
        int space = rest.indexOf(' ');
        return (space < 0 ? rest : rest.substring(0, space)).toUpperCase();
    }

    /**
     * Runs a select statement, the values bound to its parameters.
     */
    private TResult selectRows(String select, Object... values) throws ServiceException {
        // The column names are taken from the unbound text, so the values bound later cannot
        // change how the select list is split.
        String[] columns = selectedColumns(select);
        if (columns == null)
            columns = tableColumns(tableOf(select)).toArray(new String[0]);
        // The row keys are the selected names, or for "select *" the catalogue columns of the FROM
        // table in catalogue order.
        return run(bind(select, values), columns);
    }

    /**
     * Runs a command (define, update, delete...), the values bound to its parameters.
     */
    private TResult command(String command, Object... values) throws ServiceException {
        // A command has no column names, so any data lines in its output get keys COLUMN1, COLUMN2
        // and so on.
        return run(bind(command, values), new String[0]);
    }

    /**
     * A select through the cache of this server (MyCache); useCache false reads the server anew.
     */
    private TResult cached(String key, boolean useCache, String select, Object... values) throws ServiceException {
        // The key starts with the server's name, so two servers never share a cache entry: the
        // EVENTS key of server SRV1 is "SRV1/EVENTS".
        String cacheId = name + "/" + key;
        TResult hit = MyCache.getFromCache(cacheId, AppLogger.LOGGER_MAIN, useCache);
        if (hit != null)
            return hit;
        // A failing select throws before setToCache, so only successful results are cached.
        TResult rows = selectRows(select, values);
        MyCache.setToCache(cacheId, CACHE_SECONDS, rows);
        return rows;
    }

    private TResult readSet(DriveType set, boolean useCache) throws ServiceException {
        // The set's enum name is the cache key, the same key that forget clears.
        return cached(set.name(), useCache, set.select);
    }

    // the rows of a set whose column has the value (ignoring case)
    private TResult rowsOf(DriveType set, String column, String value) throws ServiceException {
        // The set is read through the cache and compared ignoring case: "pool1" matches POOL1.
        return readSet(set, true).filter(row -> row.get(column).equalsIgnoreCase(value));
    }

    /**
     * The columns of a server table, from the catalogue (cached for an hour).
     */
    private ArrayList<String> tableColumns(String table) throws ServiceException {
        // The catalogue query lists the table's columns in COLNO order within schema TSMDB1; an
        // unknown table gives an empty list, which hasFeature reads as absent.
        String cacheId = name + "/COLUMNS/" + table;
        TResult columns = MyCache.getFromCache(cacheId, AppLogger.LOGGER_MAIN, true);
        if (columns == null) {
            String select = "select COLNAME from SYSCAT.COLUMNS where TABSCHEMA=? and TABNAME=? order by COLNO";
            // setToCache returns the result it stores, which is used directly.
            columns = MyCache.setToCache(cacheId, CATALOG_SECONDS, run(bind(select, SCHEMA, table), new String[] { "COLNAME" }));
        }
        return columns.values("COLNAME");
    }

    // a failed result instead of the exception, for the callers that do not handle it
    private TResult quietly(Query query) {
        // A ServiceException becomes a failed result that carries its message and info; other
        // exceptions, such as those of bind, still propagate.
        try {
            return query.get();
        } catch (ServiceException ex) {
            TResult failed = new TResult();
            failed.setMessage(ex.getMessage());
            failed.setInfo(ex.getInfo());
            failed.setSuccess(false);
            return failed;
        }
    }

    private static TObject first(TResult rows) {
        // No rows give an empty record, so callers read "" values instead of failing.
        return rows.isEmpty() ? new TObject() : rows.first().clone();
    }

    /**
     * The outcome of a command as one object: MESSAGE, INFO, SUCCESS.
     */
    private static TObject status(TResult done) {
        // A failed command throws before this is reached, so the objects that updateLinks and
        // updateUser return always have SUCCESS true.
        return new TObject().put(MESSAGE, done.getMessage()).put(INFO, done.getInfo()).put(SUCCESS, done.isSuccess());
    }

    private ArrayList<String> names(String select, Object... values) throws ServiceException {
        // The select must name its columns; the values of the first one are returned.
        return selectRows(select, values).values(selectedColumns(select)[0]);
    }

    private int count(String select, Object... values) throws ServiceException {
        // The first column of the first row as an int: "select count(*) as NODES from NODES" reads
        // NODES.
        return first(selectRows(select, values)).getInt(selectedColumns(select)[0]);
    }

    private Double amount(String select) throws ServiceException {
        return first(selectRows(select)).getDouble(selectedColumns(select)[0]);
    }

    private static LocalDateTime timestamp(String text) {
        // Needs at least the 19 characters of yyyy-MM-dd HH:mm:ss; fractional seconds are cut off
        // and a T separator is accepted. Shorter or unparsable text gives null.
        if (text.length() < 19)
            return null;
        try {
            return LocalDateTime.parse(text.substring(0, 19).replace('T', ' '), TIMESTAMP);
        } catch (DateTimeParseException ex) {
            return null;
        }
    }


    // ---- the session

    public String getName() {
        return name;
    }

    /** The name and address of the server. */
    public String getTitle() {
        // Without an address the title is the name alone.
        return server.get(ADDRESS).isEmpty() ? name : name + " (" + server.get(ADDRESS) + ")";
    }

    public int getId() {
        return id;
    }

    /** The key of the server in the server list (its name). */
    public String getKey() {
        return name;
    }

    /** The number of the server, which its stored series are filed under. */
    public Integer getModel() {
        // The server's number, boxed as an Integer.
        return id;
    }

    /** A copy of the server's row. */
    public TObject getOptions() {
        return server.clone();
    }

    /** The session as the target of background jobs. */
    public Session2 getConnection() {
        return this;
    }

    public Session2 context() {
        return this;
    }

    public Session2 current() {
        return this;
    }

    /** The server's messages of the last command. */
    public String getMessage() {
        return message;
    }

    /** The result of the last command. */
    public TResult getResult() {
        return result.clone();
    }

    /**
     * The raw output lines of the last command.
     * @throws ServiceException when no command has run in this session
     */
    public ArrayList<String> getConsoleLines() throws ServiceException {
        // Fails until the first command has run; afterwards a copy of the last output is returned.
        if (consoleLines == null)
            throw new ServiceException("No command has run on " + name, name, "");
        return new ArrayList<>(consoleLines);
    }

    /** Whether the last command reached the server. */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Logs on to the server with the row's administrator and password.
     * @param useCache a logon of this administrator in the last minutes is enough
     * @param verbose log the logon
     */
    public void connect(boolean useCache, boolean verbose) throws ServiceException {
        // The logon answer of this administrator is cached for 300 seconds, so with useCache a
        // recent successful answer skips the client; a failure throws and caches nothing.
        answer(name + "/LOGON/" + user, AppLogger.LOGGER_MAIN, useCache, CACHE_SECONDS);
        if (verbose)
            AppLogger.LOGGER_MAIN.write(Level.INFO, logTag + "logged on as " + user);
    }

    public void open(boolean useCache) throws ServiceException {
        connect(useCache, false);
    }

    public void save(boolean useCache, boolean verbose) throws ServiceException {
        connect(useCache, verbose);
    }

    /** Whether the server answers; a successful answer counts for the given minutes. */
    public boolean isReady(int minutes) {
        try {
            // The answer counts for minutes times 60 seconds (10 minutes give 600); misses are
            // logged to LOGGER_COLL, and any failure gives false.
            answer(name + "/READY", AppLogger.LOGGER_COLL, true, minutes * 60);
            return true;
        } catch (ServiceException ex) {
            return false;
        }
    }

    // asks the server for its name unless it answered under the cache id in the last seconds
    private void answer(String cacheId, AppLogger log, boolean useCache, int seconds) throws ServiceException {
        // Runs "select SERVER_NAME from STATUS" only when nothing is cached under the key;
        // selectRows throws on failure, so only a successful answer is stored.
        if (MyCache.getFromCache(cacheId, log, useCache) == null)
            MyCache.setToCache(cacheId, seconds, selectRows("select SERVER_NAME from STATUS"));
    }

    /** The server's time, to the second; null when the server does not answer. */
    public LocalDateTime getDateTime(boolean useCache) {
        try {
            // The TIME key is cached like other selects, so with useCache the time may be up to
            // 300 seconds old.
            return timestamp(first(cached("TIME", useCache, "select current_timestamp as NOW from STATUS")).get("NOW"));
        } catch (ServiceException ex) {
            return null;
        }
    }

    /** The start of the server's current hour (the base time of the collected series); null when none. */
    public LocalDateTime fetchTime(boolean useCache) {
        LocalDateTime now = getDateTime(useCache);
        // 13:45:10 becomes 13:00:00.
        return now == null ? null : now.truncatedTo(ChronoUnit.HOURS);
    }

    /** Runs a command as typed (console, REST). */
    public TResult execute(String command) throws ServiceException {
        // Only text starting with "select" (any case, after trimming) gets column names; anything
        // else gets none.
        String lower = command.trim().toLowerCase();
        String[] columns = lower.startsWith("select ") ? selectedColumns(command.trim()) : new String[0];
        if (columns == null)
            columns = tableColumns(tableOf(command.trim())).toArray(new String[0]);
        // Typed text is sent as given, without bind, so a ? in it reaches the server unchanged.
        return run(command, columns);
    }

    /** Reads a data set anew; getResult() gives it afterwards. */
    public TResult execute(DriveType set) throws ServiceException {
        // The cached copy is dropped and the set becomes active, then it is read anew and cached
        // again.
        makeActive(set);
        return readSet(set, false);
    }

    /**
     * Runs a command of the caller on one management class: command domain policyset class.
     */
    public TResult execute(String domain, String policySet, String managementClass, String command) throws ServiceException {
        // Three ?s are appended and bound: ("D", "P", "C", "delete mgmtclass") sends delete
        // mgmtclass 'D' 'P' 'C'.
        return command(command + " ? ? ?", domain, policySet, managementClass);
    }

    /** Runs a select statement of the caller. */
    public TResult runQuery(String select) throws ServiceException {
        return execute(select);
    }

    /**
     * The output of a command as text (help topics and such); the messages when it fails.
     */
    public String readTopic(String command) {
        try {
            // The text is every output line of the command, message lines included; on failure it
            // is the server's message.
            execute(command);
            return String.join("\n", consoleLines);
        } catch (ServiceException ex) {
            return ex.getMessage();
        }
    }


    // ---- data sets: forgetting the cached copy, the active set

    /** Forgets the cached copy of the set and makes it the active set. */
    private void makeActive(DriveType set) {
        // Sets the active set and drops its cached copy, so the next read of the set goes to the
        // server.
        active = set;
        forget(set);
    }

    // forgets the cached copy of the set
    private void forget(DriveType set) {
        // The key matches the one that readSet caches under.
        MyCache.clearCache(name + "/" + set.name());
    }

    /**
     * This and the following set-choosing methods down to load all do the same: make the set
     * active and drop its cached copy.
     */
    public void reset(DriveType set) {
        makeActive(set);
    }

    public void reload(DriveType set) {
        makeActive(set);
    }

    public void show(DriveType set) {
        makeActive(set);
    }

    public void addFilter(DriveType set) {
        makeActive(set);
    }

    public void setActiveNode(DriveType set) {
        makeActive(set);
    }

    public void invalidate(DriveType set) {
        makeActive(set);
    }

    public void openScreen(DriveType set) {
        makeActive(set);
    }

    public void openLibraries(DriveType set) {
        makeActive(set);
    }

    public void resetStats(DriveType set) {
        makeActive(set);
    }

    public void load(DriveType set) {
        makeActive(set);
    }

    private DriveType active() throws ServiceException {
        // Every method that works on the active set fails here until a set has been chosen.
        if (active == null)
            throw new ServiceException("No data set chosen on " + name, name, "");
        return active;
    }

    /** The rows of the active set. */
    public TResult loadAll() throws ServiceException {
        // A cached read of the active set.
        return readSet(active(), true);
    }

    /** The rows of the active set; a failed result when the server does not answer. */
    public TResult queryAll() {
        // A missing set choice or a failed read gives a failed result instead of an exception.
        return quietly(this::loadAll);
    }

    public TResult listAll() throws ServiceException {
        return loadAll();
    }

    public TResult loadEntries() throws ServiceException {
        return loadAll();
    }

    public TResult query() throws ServiceException {
        return loadAll();
    }

    /** The rows of the active set whose column has the value. */
    public TResult query(String column, String value) {
        // Inside quietly, so a missing set choice gives a failed result as well.
        return quietly(() -> rowsOf(active(), column, value));
    }

    /** Deletes an object of the active set by its name. */
    public TResult delete(String objectName) throws ServiceException {
        return deleteEntry(objectName).execute();
    }

    /** The command that deletes an object of the active set by its name. */
    public Request deleteEntry(String objectName) throws ServiceException {
        DriveType set = active();
        // Sets with no delete template cannot be deleted; for the others the name is bound into
        // the template only when the Request is executed.
        if (set.delete == null)
            throw new ServiceException("The objects of " + set.name() + " cannot be deleted", name, "");
        return new Request(set.delete, objectName);
    }

    public Request deleteItem(String objectName) throws ServiceException {
        return deleteEntry(objectName);
    }


    // ---- empty records: the columns of a server table

    /**
     * A new record of the server table, every column empty; an empty record when the table is unknown.
     */
    public TObject newObject(String table) {
        // One empty column per catalogue column of the upper-cased table name; when the catalogue
        // cannot be read the failure is logged and the record stays empty.
        TObject record = new TObject();
        try {
            for (String column : tableColumns(table.toUpperCase()))
                record.put(column, "");
        } catch (ServiceException ex) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, logTag + table + ": " + ex.getMessage());
        }
        return record;
    }

    /**
     * The methods from here to loadRecord are other names for newObject.
     */
    public TObject newRecord(String table) {
        return newObject(table);
    }

    public TObject newRow(String table) {
        return newObject(table);
    }

    public TObject createObject(String table) {
        return newObject(table);
    }

    public TObject create(String table) {
        return newObject(table);
    }

    public TObject getTemplate(String table) {
        return newObject(table);
    }

    public TObject findItem(String table) {
        return newObject(table);
    }

    public TObject getItem(String table) {
        return newObject(table);
    }

    public TObject find(String table) {
        return newObject(table);
    }

    public TObject getObject(String table) {
        return newObject(table);
    }

    public TObject getStore(String table) {
        return newObject(table);
    }

    public TObject loadRecord(String table) {
        return newObject(table);
    }


    // ---- options, features and rights

    /** A flag of the server's row in the settings store. */
    public boolean isEnabled(String key) {
        // Reads a boolean flag from the server's own row, not from the server.
        return server.getBool(key);
    }

    public boolean hasFlag(String key) {
        return isEnabled(key);
    }

    /** Whether the installation's access level reaches the level the server's row asks for. */
    public boolean hasAccess(int level) {
        // The given level must be at least the row's ACCESSLEVEL: with 3 in the row, level 2 gives
        // false and 3 gives true.
        return level >= server.getInt(ACCESS_LEVEL);
    }

    /** Whether the server has the table (the feature of its version); false when it does not answer. */
    public boolean hasFeature(String table) {
        try {
            // A table with at least one catalogue column counts as present; an unreachable server
            // gives false.
            return !tableColumns(table.toUpperCase()).isEmpty();
        } catch (ServiceException ex) {
            return false;
        }
    }

    public boolean isAvailable(String table) {
        return hasFeature(table);
    }

    // the server's option row, empty when there is none
    private TObject option(String option) throws ServiceException {
        // The options come from the cached OPTIONS select, so a changed option can take up to 300
        // seconds to show.
        return cached("OPTIONS", true, OPTIONS).searchObj("OPTION_NAME", option);
    }

    /** Whether the server option is switched on (YES, ON or TRUE). */
    public boolean hasOption(String option) {
        try {
            // Only YES, ON or TRUE in OPTION_VALUE count as switched on; any failure gives false.
            return option(option).equalsAny("OPTION_VALUE", "YES", "ON", "TRUE");
        } catch (ServiceException ex) {
            return false;
        }
    }

    /** The value of the server option, null when it has none. */
    public String lookupValue(String option) {
        try {
            TObject row = option(option);
            // No such option gives null rather than "".
            return row.isEmpty() ? null : row.get("OPTION_VALUE");
        } catch (ServiceException ex) {
            return null;
        }
    }

    /** The record of the session's administrator. */
    public TObject getRecord() {
        // The administrators are read through the cache and the session's user is matched ignoring
        // case; a failed read gives an empty record.
        return first(quietly(() -> rowsOf(DriveType.ADMINS, "ADMIN_NAME", user)));
    }

    /** Whether the session's administrator has system authority or the named privilege (column of ADMINS). */
    public boolean hasRight(String privilege) {
        TObject admin = getRecord();
        String value = admin.get(privilege.toUpperCase());
        // SYSTEM_PRIV YES grants everything; otherwise the upper-cased privilege column must be
        // neither empty nor NO. For "policy_priv" the column POLICY_PRIV is read.
        return admin.get("SYSTEM_PRIV").equalsIgnoreCase("YES") || (!value.isEmpty() && !value.equalsIgnoreCase("NO"));
    }


    // ---- administrators

    public TResult loadUsers() throws ServiceException {
        return readSet(DriveType.ADMINS, true);
    }

    /** The administrator's record. */
    public TObject getApplication(String admin) throws ServiceException {
        // The name is upper-cased before it is bound.
        return first(selectRows("select * from ADMINS where ADMIN_NAME=?", admin.toUpperCase()));
    }

    /** Stores contact and e-mail of the administrator of the record. */
    public TResult saveSettings(TObject admin) throws ServiceException {
        return command("update admin ? contact=? email=?", admin.get("ADMIN_NAME"), admin.get("CONTACT"), admin.get("EMAIL_ADDRESS"));
    }

    public TResult store(TObject admin) throws ServiceException {
        return saveSettings(admin);
    }

    public TResult activate(String admin) throws ServiceException {
        return command("unlock admin ?", admin);
    }

    /** Grants the privilege classes to the administrator. */
    public TObject updateLinks(String classes, String admin) throws ServiceException {
        // Administrator first, then the classes, in the order of the grant command.
        return status(command("grant authority ? classes=?", admin, classes));
    }

    /** Grants the administrator the authority (access or owner) over the node. */
    public TObject updateUser(String authority, String admin, String node) throws ServiceException {
        return status(command("grant authority ? classes=node authority=? node=?", admin, authority, node));
    }

    /** Sets the session security and the password expiration (days) of the administrator. */
    public TResult setStatus(String admin, String sessionSecurity, int passwordDays) throws ServiceException {
        // passwordDays is an int and goes in unquoted: passexp=90.
        return command("update admin ? sessionsecurity=? passexp=?", admin, sessionSecurity, passwordDays);
    }

    /** The record with the changed values of the edited one over the stored one. */
    public TObject merge(TObject stored, TObject edited) {
        TObject merged = stored.clone();
        // Each edited entry overwrites the stored one, using its object value when there is one
        // and its text otherwise; stored columns missing from edited are kept.
        edited.forEach(entry -> merged.put(entry.getKey(), entry.getValue().object != null ? entry.getValue().object : entry.getValue().text));
        return merged;
    }

    /** Stores the changes of the administrator record (contact and e-mail) when there are any. */
    public TResult finish(TObject stored, TObject edited) throws ServiceException {
        // When contact and e-mail are both unchanged, no command runs and an empty result is
        // returned.
        if (stored.get("CONTACT").equals(edited.get("CONTACT")) && stored.get("EMAIL_ADDRESS").equals(edited.get("EMAIL_ADDRESS")))
            return new TResult();
        return saveSettings(edited);
    }

    /** Locks or unlocks the administrator. */
    public TResult save(String admin, boolean locked) throws ServiceException {
        return command(locked ? "lock admin ?" : "unlock admin ?", admin);
    }

    public TResult register(String admin, boolean locked) throws ServiceException {
        return save(admin, locked);
    }


    // ---- nodes

    public TObject getRecord(String node) {
        // A failed read or an unknown node gives an empty record instead of an exception.
        return first(quietly(() -> selectRows(NODE, node)));
    }

    public TObject findObject(String node) throws ServiceException {
        // Unlike getRecord(node), failures throw here.
        return first(selectRows(NODE, node));
    }

    public TObject findById(String node) throws ServiceException {
        return findObject(node);
    }

    public TObject findByKey(String node) throws ServiceException {
        return findObject(node);
    }

    public TObject loadProperties(String node) throws ServiceException {
        return findObject(node);
    }

    public TResult readObjects(boolean useCache) throws ServiceException {
        return readSet(DriveType.NODESSHORT, useCache);
    }

    public TResult getBaseResult(boolean useCache) throws ServiceException {
        return readSet(DriveType.NODESSHORT, useCache);
    }

    public TResult getRootResult(boolean useCache) throws ServiceException {
        return cached("DOMAINS", useCache, "select * from DOMAINS");
    }

    /** The nodes not accessed for the given days. */
    public TResult fetch(int days) throws ServiceException {
        // The limit is taken from the local clock, not the server's; a node whose LASTACC_TIME
        // cannot be parsed counts as not accessed.
        LocalDateTime limit = LocalDateTime.now().minusDays(days);
        return readSet(DriveType.NODESSHORT, true).filter(row -> {
            LocalDateTime accessed = timestamp(row.get("LASTACC_TIME"));
            return accessed == null || accessed.isBefore(limit);
        });
    }

    public TResult loadItems() throws ServiceException {
        return readSet(DriveType.NODESSHORT, true);
    }

    public ArrayList<String> getSourceNames() throws ServiceException {
        return names("select NODE_NAME from NODES order by NODE_NAME");
    }

    public ArrayList<String> getItems() throws ServiceException {
        return getSourceNames();
    }

    public ArrayList<String> getKnownNames() throws ServiceException {
        return getSourceNames();
    }

    public ArrayList<String> getAllResults() throws ServiceException {
        return getSourceNames();
    }

    public TResult items() throws ServiceException {
        return readSet(DriveType.NODESSHORT, true);
    }

    /** The file spaces of all nodes. */
    public TResult rows(boolean useCache) throws ServiceException {
        return cached("FILESPACES", useCache, "select * from FILESPACES");
    }

    /** The file spaces of the node ("" for all nodes). */
    public TResult listPagesFor(String node) throws ServiceException {
        // With "" the test "'' in ('', NODE_NAME)" holds for every row, so every file space is
        // returned; any other name keeps only that node's rows.
        return selectRows("select * from FILESPACES where ? in ('', NODE_NAME)", node);
    }

    public TResult listPages() throws ServiceException {
        return listPagesFor("");
    }

    public TResult listFilesFor(String node) throws ServiceException {
        return listPagesFor(node);
    }

    /**
     * The node's backed-up objects in the directory (the high-level name, ending with the separator),
     * or also in the directories below it, backed up since the time ("" for any time).
     */
    public TResult findBackups(String node, String directory, boolean recursive, String since) throws ServiceException {
        // Recursive search appends % and uses like, so "/data/" matches "/data/" and every
        // directory below it; otherwise HL_NAME must be equal. The node is upper-cased.
        String select = "select * from BACKUPS where NODE_NAME=? and HL_NAME" + (recursive ? " like ?" : "=?");
        String path = recursive ? directory + "%" : directory;
        if (since == null || since.isEmpty())
            return selectRows(select, node.toUpperCase(), path);
        // A non-empty since adds BACKUP_DATE>=? with the text bound as given.
        return selectRows(select + " and BACKUP_DATE>=?", node.toUpperCase(), path, since);
    }

    /** The node's backed-up objects in the directory. */
    public TResult listDirectory(String node, String directory) throws ServiceException {
        return findBackups(node, directory, false, "");
    }

    public TResult search(String node) throws ServiceException {
        return listPagesFor(node);
    }

    public TResult listDataNames() throws ServiceException {
        return readSet(DriveType.NODESSHORT, true);
    }

    /** The schedules the node is associated with. */
    public TResult getMembers(String node) throws ServiceException {
        return selectRows("select * from ASSOCIATIONS where NODE_NAME=?", node);
    }

    /** Associates the node with the schedule of the domain. */
    public TResult addMember(String domain, String node, String schedule) throws ServiceException {
        // The command takes domain, schedule and node in that order, which differs from the order
        // of this method's parameters.
        return command("define association ? ? ?", domain, schedule, node);
    }

    public TResult removeMember(String domain, String node, String schedule) throws ServiceException {
        return command("delete association ? ? ?", domain, schedule, node);
    }

    public TResult enable(String node) throws ServiceException {
        return command("unlock node ?", node);
    }

    public TResult disable(String node) throws ServiceException {
        return command("lock node ?", node);
    }

    /** Lets the agent node act for the target node. */
    public TResult assign(String target, String agent) throws ServiceException {
        return command("grant proxynode target=? agent=?", target, agent);
    }

    public TResult unassign(String target, String agent) throws ServiceException {
        return command("revoke proxynode target=? agent=?", target, agent);
    }

    /** Stores contact and e-mail of the node when they changed. */
    public TResult save(TObject stored, TObject edited) throws ServiceException {
        return command("update node ? contact=? email=?", edited.get("NODE_NAME"), edited.get("CONTACT"), edited.get("EMAIL_ADDRESS"));
    }

    /** Sets the number of mount points the node may use (the platform is logged). */
    public TResult saveSize(String node, String platform, int mountPoints) throws ServiceException {
        // The call is logged before the command runs, so a failed change is logged as well.
        AppLogger.LOGGER_MAIN.write(Level.INFO, logTag + node + " (" + platform + ") maxnummp=" + mountPoints);
        return command("update node ? maxnummp=?", node, mountPoints);
    }


    // ---- server status, database and log

    public TObject getSettings(boolean useCache) throws ServiceException {
        // The first row of STATUS; the calls below up to loadLimits are other names for it.
        return first(cached("STATUS", useCache, STATUS));
    }

    public TObject getDevice(boolean useCache) throws ServiceException {
        return getSettings(useCache);
    }

    public TObject loadPrimary(boolean useCache) throws ServiceException {
        return getSettings(useCache);
    }

    public TObject getMetadata() throws ServiceException {
        return getSettings(true);
    }

    public TObject getCustomProperties() throws ServiceException {
        return getSettings(true);
    }

    public TObject loadLimits(boolean useCache) throws ServiceException {
        return getSettings(useCache);
    }

    /** The server options; a failed result when the server does not answer. */
    public TResult getSettings() {
        // A failed result instead of an exception when the options cannot be read.
        return quietly(() -> cached("OPTIONS", true, OPTIONS));
    }

    public TResult getSummaryRows() {
        return getSettings();
    }

    /** The options as one record: option name, value. */
    public TObject loadOptions(boolean useCache) throws ServiceException {
        TObject options = new TObject();
        // One entry per option name; when a name appears twice, the later row wins.
        cached("OPTIONS", useCache, OPTIONS).forEach(row -> options.put(row.get("OPTION_NAME"), row.get("OPTION_VALUE")));
        return options;
    }

    /** The server option's record. */
    public TObject getConfig(String option) throws ServiceException {
        // The option name is upper-cased before it is bound.
        return first(selectRows("select * from OPTIONS where OPTION_NAME=?", option.toUpperCase()));
    }

    /** The database: its space in MB and how much of it is used. */
    public TObject getMetrics() throws ServiceException {
        return first(selectRows("select * from DB"));
    }

    public TObject loadSecondary(boolean useCache) throws ServiceException {
        return first(cached("DB", useCache, "select * from DB"));
    }

    public TObject loadUsage(boolean useCache) throws ServiceException {
        return loadSecondary(useCache);
    }

    public TObject queryRateObject(boolean useCache) throws ServiceException {
        return loadSecondary(useCache);
    }

    /** The database space in use, with its share in percent (PCT_UTILIZED). */
    public TObject getDiskInfo(boolean useCache) throws ServiceException {
        // PCT_UTILIZED is computed by the server: 250 MB used of 1000 gives 25.0.
        return first(cached("DBUSE", useCache, "select DATABASE_NAME, TOT_FILE_SYSTEM_MB, USED_DB_SPACE_MB, FREE_SPACE_MB,"
                + " cast(USED_DB_SPACE_MB * 100.0 / TOT_FILE_SYSTEM_MB as decimal(5,1)) as PCT_UTILIZED from DB"));
    }

    /** The recovery log: its space in MB and how much of it is used. */
    public TObject loadInfo(boolean useCache) throws ServiceException {
        return first(cached("LOG", useCache, "select * from LOG"));
    }

    public TObject queryAlertObject(boolean useCache) throws ServiceException {
        return loadInfo(useCache);
    }

    /** The active log space in use, with its share in percent (PCT_UTILIZED). */
    public TObject getLoadInfo(boolean useCache) throws ServiceException {
        return first(cached("LOGUSE", useCache, "select TOTAL_SPACE_MB, USED_SPACE_MB, FREE_SPACE_MB,"
                + " cast(USED_SPACE_MB * 100.0 / TOTAL_SPACE_MB as decimal(5,1)) as PCT_UTILIZED from LOG"));
    }

    public Double getIncome() throws ServiceException {
        return amount("select USED_DB_SPACE_MB from DB");
    }

    public Double getPriceA() throws ServiceException {
        return amount("select TOT_FILE_SYSTEM_MB from DB");
    }

    public Double getExpense() throws ServiceException {
        return amount("select USED_SPACE_MB from LOG");
    }

    public Double getPriceB() throws ServiceException {
        return amount("select TOTAL_SPACE_MB from LOG");
    }

    public Double getPriceC() throws ServiceException {
        return amount("select ARCHLOG_TOL_FS_MB from LOG");
    }

    /** The days the activity log is kept. */
    public int getDuration() throws ServiceException {
        return count("select ACTLOGRETENTION from STATUS");
    }

    /** The last full database backup. */
    public TObject queryLatest() throws ServiceException {
        return first(selectRows("select DATE_TIME, TYPE, VOLUME_NAME from VOLHISTORY where TYPE='BACKUPFULL'"
                + " order by DATE_TIME desc fetch first 1 rows only"));
    }

    public TObject firstConfigValue() throws ServiceException {
        return getSettings(true);
    }

    public TResult secondConfigValue() {
        return getSettings();
    }

    public TResult thirdConfigValue() throws ServiceException {
        return readSet(DriveType.DEVCLASSES, true);
    }

    public TResult fourthConfigValue() throws ServiceException {
        return selectRows("select * from LICENSE_DETAILS");
    }


    // ---- counts

    public int getCount() throws ServiceException {
        return count("select count(*) as NODES from NODES");
    }

    public Integer getOwnCount() throws ServiceException {
        return getCount();
    }

    public TObject loadCounts(boolean useCache) throws ServiceException {
        return first(cached("NODECOUNT", useCache, "select count(*) as NODES from NODES"));
    }

    /** The sessions open now. */
    public Integer getOtherCount() throws ServiceException {
        return count("select count(*) as SESSIONS from SESSIONS");
    }

    /** The drives online; a NumberFormatException when the server gave no number. */
    public Integer getUnits(boolean useCache) throws ServiceException {
        // The count is read as text and parsed, so an empty value throws NumberFormatException.
        return Integer.valueOf(first(cached("DRIVESONLINE", useCache, "select count(*) as DRIVES from DRIVES where ONLINE='YES'")).get("DRIVES"));
    }

    public Integer getLines() throws ServiceException {
        return count("select count(*) as VOLUMES from VOLUMES");
    }

    public Integer getItemCount() throws ServiceException {
        return count("select count(*) as FILESPACES from FILESPACES");
    }

    public Integer countServers() throws ServiceException {
        return count("select count(*) as SERVERS from SERVERS");
    }

    /** The volumes of the storage pools, or with all the volumes of the libraries. */
    public long countItems(boolean useCache, boolean libraryVolumes) throws ServiceException {
        // The two counts are cached under different keys, so switching libraryVolumes does not
        // return the other count.
        String select = libraryVolumes ? "select count(*) as VOLUMES from LIBVOLUMES" : "select count(*) as VOLUMES from VOLUMES";
        return first(cached(libraryVolumes ? "LIBVOLCOUNT" : "VOLCOUNT", useCache, select)).getLong("VOLUMES");
    }

    /** The files stored on the server. */
    public Long loadTotal(boolean useCache) throws ServiceException {
        return first(cached("FILES", useCache, "select sum(NUM_FILES) as NUM_FILES from OCCUPANCY")).getLong("NUM_FILES");
    }

    /** Files and MB stored on the server. */
    public TObject getInfo() throws ServiceException {
        return first(selectRows("select sum(NUM_FILES) as NUM_FILES, sum(LOGICAL_MB) as LOGICAL_MB,"
                + " sum(PHYSICAL_MB) as PHYSICAL_MB from OCCUPANCY"));
    }

    /** The MB stored, by storage pool. */
    public TResult loadAmounts(boolean useCache) throws ServiceException {
        return cached("POOLMB", useCache, "select STGPOOL_NAME, sum(LOGICAL_MB) as LOGICAL_MB from OCCUPANCY group by STGPOOL_NAME");
    }

    /** The MB used in the storage pools. */
    public Double getCommission() throws ServiceException {
        // Used space is capacity times percent over 100: 2000 MB at 50 percent counts as 1000.
        return amount("select sum(EST_CAPACITY_MB * PCT_UTILIZED / 100) as USED_MB from STGPOOLS");
    }


    // ---- processes, sessions, events and messages

    public TResult getTasks(boolean useCache) throws ServiceException {
        return cached("PROCESSES", useCache, "select * from PROCESSES");
    }

    /**
     * Without an argument the processes are always read anew.
     */
    public TResult getTasks() throws ServiceException {
        return getTasks(false);
    }

    public TResult fetch() throws ServiceException {
        return selectRows("select * from SESSIONS");
    }

    public TResult loadItems(boolean useCache) throws ServiceException {
        return cached("SESSIONS", useCache, "select * from SESSIONS");
    }

    /** The nodes of the domain. */
    public TResult getResult(String domain) throws ServiceException {
        return selectRows("select * from NODES where DOMAIN_NAME=?", domain);
    }

    /** The schedule events of the last 24 hours. */
    public TResult getEvents(boolean useCache) throws ServiceException {
        return cached("EVENTS", useCache, EVENTS);
    }

    public TResult loadEvents(boolean useCache) throws ServiceException {
        return getEvents(useCache);
    }

    public TResult queryEvents() throws ServiceException {
        return getEvents(true);
    }

    /** The failed and missed schedule events of the last seconds (the collector's look-back window). */
    public TResult getEvents(int seconds) throws ServiceException {
        // The seconds are bound as a number: 3600 gives "current_timestamp - 3600 seconds".
        return selectRows("select * from EVENTS where SCHEDULED_START>current_timestamp - ? seconds and STATUS in ('Failed','Missed')", seconds);
    }

    /** The failed and missed schedule events of the last 24 hours. */
    public TResult toResult() throws ServiceException {
        // 24 * 60 * 60 = 86400 seconds.
        return getEvents(24 * 60 * 60);
    }

    public TResult loadPendingRows(boolean useCache) throws ServiceException {
        // Pending holds the events in these four states; loadHistoryRows holds every other state,
        // so the two lists split the same 24 hours without overlap.
        return cached("PENDING", useCache, "select * from EVENTS where SCHEDULED_START>current_timestamp - 24 hours and STATUS in ('Future','Pending','Started','In Progress')");
    }

    public TResult loadHistoryRows(boolean useCache) throws ServiceException {
        return cached("HISTORY", useCache, "select * from EVENTS where SCHEDULED_START>current_timestamp - 24 hours and STATUS not in ('Future','Pending','Started','In Progress')");
    }

    public TResult loadDetailRows() throws ServiceException {
        return selectRows("select * from CLIENT_SCHEDULES");
    }

    /** The error messages of the last seconds. */
    public TResult getAlerts(int seconds) throws ServiceException {
        return selectRows(ERRORS, seconds);
    }

    public TResult getAlerts() throws ServiceException {
        return getAlerts(24 * 60 * 60);
    }

    /** Forgets everything cached of the server and gives its error messages of the last 24 hours. */
    public TResult load() throws ServiceException {
        // Drops the cached copy of every DriveType set, then reads the alerts of the last 24
        // hours.
        for (DriveType set : DriveType.values())
            forget(set);
        return getAlerts();
    }

    /** The messages of the last seconds whose severity is one of the letters (for example "EW"). */
    public TResult getSearches(Integer seconds, String severities) throws ServiceException {
        // locate finds the row's severity in the letters: "EW" keeps E and W messages.
        return selectRows(ACTLOG + "DATE_TIME>current_timestamp - ? seconds and locate(SEVERITY, ?)>0", seconds, severities);
    }

    /** The messages between the two times (yyyy-MM-dd HH:mm:ss). */
    public TResult fetch(String from, String to) throws ServiceException {
        return selectRows(ACTLOG + "DATE_TIME between ? and ?", from, to);
    }

    /**
     * The newest messages between the two times that contain the text, at most max of them;
     * the progress gets the number of messages found.
     */
    public TResult search(String text, String from, String to, int max, IntConsumer progress) throws ServiceException {
        // The text is upper-cased inside % wildcards ("disk" becomes '%DISK%'); the newest rows
        // come first, and max is bound as a number in the fetch clause.
        TResult found = selectRows(ACTLOG + "DATE_TIME between ? and ? and upper(MESSAGE) like ?"
                + " order by DATE_TIME desc fetch first ? rows only", from, to, "%" + text.toUpperCase() + "%", max);
        if (progress != null)
            progress.accept(found.size());
        return found;
    }

    /** The sessions and processes of the entity between the two times (summary table). */
    public TResult query(String from, String to, String entity) throws ServiceException {
        return selectRows("select * from SUMMARY where START_TIME between ? and ? and ENTITY=?", from, to, entity);
    }

    /** The summary records of the last hours. */
    public TResult getRecent(int hours) throws ServiceException {
        return selectRows("select * from SUMMARY where END_TIME>current_timestamp - ? hours", hours);
    }

    /** The summary of the last 24 hours; a failed result when the server does not answer. */
    public TResult getResult(boolean useCache) {
        return quietly(() -> cached("SUMMARY", useCache, "select * from SUMMARY where END_TIME>current_timestamp - 24 hours"));
    }

    /** The summary records of the last 24 hours (the server's activity report). */
    public TResult loadReports() throws ServiceException {
        return getRecent(24);
    }

    /** The bytes moved per day in the last days: DAY, BYTES. */
    public TResult lastDays(int days) throws ServiceException {
        // The days are bound as a number; the rows are grouped by calendar day of START_TIME.
        return selectRows("select date(START_TIME) as DAY, sum(BYTES) as BYTES from SUMMARY where START_TIME>current_timestamp - ? days"
                + " group by date(START_TIME)", days);
    }

    /** The bytes and number of each activity in the hour that starts at the time. */
    public TResult queryHourRows(LocalDateTime hour) throws ServiceException {
        // The hour is half-open: a record ending at 10:00:00 belongs to the hour from 10:00, one
        // ending at 11:00:00 to the next.
        return selectRows("select ACTIVITY, sum(BYTES) as BYTES, count(*) as COUNT from SUMMARY where END_TIME>=? and END_TIME<?"
                + " group by ACTIVITY", hour.format(TIMESTAMP), hour.plusHours(1).format(TIMESTAMP));
    }

    /** The bytes and number of each activity and entity of the last hours. */
    public TResult queryRecentRows(int hours) throws ServiceException {
        return selectRows("select ACTIVITY, ENTITY, sum(BYTES) as BYTES, count(*) as COUNT from SUMMARY"
                + " where END_TIME>current_timestamp - ? hours group by ACTIVITY, ENTITY", hours);
    }

    /** The number of each activity today: ACTIVITY, COUNT. */
    public TResult queryDayEndRows() throws ServiceException {
        return selectRows("select ACTIVITY, count(*) as COUNT from SUMMARY where date(END_TIME)=current_date group by ACTIVITY");
    }

    public TResult querySummaryRows() throws ServiceException {
        return selectRows("select * from SUMMARY where END_TIME>current_timestamp - 1 hours");
    }

    public TResult querySummaryDetailRows() throws ServiceException {
        return selectRows("select * from SUMMARY_EXTENDED where END_TIME>current_timestamp - 1 hours");
    }

    /** The backup and restore records of the last 24 hours (incoming and outgoing data). */
    public TResult queryPairs() throws ServiceException {
        return selectRows("select ACTIVITY, END_TIME, BYTES, AFFECTED from SUMMARY where END_TIME>current_timestamp - 24 hours"
                + " and ACTIVITY in ('BACKUP','RESTORE')");
    }

    /** The totals of the backups among the records: END_TIME (the last), BYTES, AFFECTED, COUNT. */
    public TObject selectIncoming(TResult pairs) {
        return total(pairs, "BACKUP");
    }

    public TObject selectOutgoing(TResult pairs) {
        return total(pairs, "RESTORE");
    }

    private static TObject total(TResult pairs, String activity) {
        // Only the rows of the activity remain in pairs. The last END_TIME is the greatest by
        // text, which in the yyyy-MM-dd HH:mm:ss form is also the latest; it is "" when there are
        // no rows.
        pairs.filter(row -> row.get("ACTIVITY").equalsIgnoreCase(activity));
        String last = pairs.stream().map(row -> row.get("END_TIME")).max(String::compareTo).orElse("");
        return new TObject().put("END_TIME", last).put("BYTES", pairs.sum("BYTES")).put("AFFECTED", pairs.sum("AFFECTED"))
                .put("COUNT", pairs.size());
    }


    // ---- storage: pools, volumes, containers, devices

    /** The file systems of the database. */
    public TResult queryStockRows() throws ServiceException {
        return selectRows("select * from DBSPACE");
    }

    public TResult queryItemRows() throws ServiceException {
        return selectRows("select * from STGPOOLS");
    }

    public TResult getUsage() throws ServiceException {
        return selectRows("select STGPOOL_NAME, EST_CAPACITY_MB, PCT_UTILIZED from STGPOOLS");
    }

    /** The storage pools of the device class or of the pool type. */
    public TResult getPages(String deviceClass, String poolType) throws ServiceException {
        return selectRows("select * from STGPOOLS where DEVCLASS=? or POOLTYPE=?", deviceClass, poolType);
    }

    public TObject getPageOptions(String pool) throws ServiceException {
        return first(selectRows("select * from STGPOOLS where STGPOOL_NAME=?", pool));
    }

    /** The storage pool's record; an empty record when the server does not answer. */
    public TObject loadSummary(String pool) {
        return first(quietly(() -> selectRows("select * from STGPOOLS where STGPOOL_NAME=?", pool)));
    }

    /** Stores the next pool of the pool of the record. */
    public TResult savePageList(TObject pool) throws ServiceException {
        return command("update stgpool ? nextstgpool=?", pool.get("STGPOOL_NAME"), pool.get("NEXTSTGPOOL"));
    }

    /** Stores the description of the pool of the record. */
    public TResult savePageOptions(TObject pool) throws ServiceException {
        return command("update stgpool ? description=?", pool.get("STGPOOL_NAME"), pool.get("DESCRIPTION"));
    }

    public TResult getPageTypes(boolean useCache) throws ServiceException {
        return readSet(DriveType.DEVCLASSES, useCache);
    }

    public TResult listDevClasses() throws ServiceException {
        return readSet(DriveType.DEVCLASSES, true);
    }

    public TResult getExtraTable() throws ServiceException {
        return readSet(DriveType.DEVCLASSES, true);
    }

    public TResult removeDevClass(String deviceClass) throws ServiceException {
        return command("delete devclass ?", deviceClass);
    }

    /** The device class's record. */
    public TResult fetch(String deviceClass) throws ServiceException {
        return selectRows("select * from DEVCLASSES where DEVCLASS_NAME=?", deviceClass);
    }

    public TResult getValueTable() throws ServiceException {
        return cached("STGPOOLS", true, "select * from STGPOOLS");
    }

    public ArrayList<String> getNames() throws ServiceException {
        return names("select STGPOOL_NAME from STGPOOLS order by STGPOOL_NAME");
    }

    /** The volumes of the storage pool. */
    public TResult query(String pool) throws ServiceException {
        return rowsOf(DriveType.VOLUMES, "STGPOOL_NAME", pool);
    }

    public TResult queryActiveRows(boolean useCache) throws ServiceException {
        return readSet(DriveType.VOLUMES, useCache);
    }

    public TObject findCounter(String volume) throws ServiceException {
        return first(selectRows("select * from VOLUMES where VOLUME_NAME=?", volume));
    }

    public TResult deleteCounter(String volume) throws ServiceException {
        return command("delete volume ?", volume);
    }

    /** Sets the access of the volume (readwrite, readonly, unavailable...). */
    public TResult update(String volume, String access) throws ServiceException {
        return command("update volume ? access=?", volume, access);
    }

    /** The volume history entries. */
    public TResult queryStoredRows() throws ServiceException {
        return selectRows("select * from VOLHISTORY");
    }

    /** Deletes the volume history of the type up to the date and time. */
    public TResult setRange(String date, String time, String type) throws ServiceException {
        return command("delete volhistory todate=? totime=? type=?", date, time, type);
    }

    public TResult submit(String date, String time, String type) throws ServiceException {
        return setRange(date, time, type);
    }

    /** The capacity of the storage pools in TiB (CAPACITY_TB) and the part of it used (USED_TB). */
    public TObject queryCapacityObject(boolean useCache) throws ServiceException {
        // 1048576 MB per TiB: 2097152 MB give 2.0.
        return first(cached("CAPACITY", useCache, "select sum(EST_CAPACITY_MB) / 1048576.0 as CAPACITY_TB,"
                + " sum(EST_CAPACITY_MB * PCT_UTILIZED / 100) / 1048576.0 as USED_TB from STGPOOLS"));
    }

    public TResult loadDirectories() throws ServiceException {
        return readSet(DriveType.STGPOOLDIRS, true);
    }

    public TResult loadContents() throws ServiceException {
        return readSet(DriveType.ALLCONT, true);
    }

    /** The damaged containers of the storage pool. */
    public TResult loadEntries(String pool) throws ServiceException {
        return rowsOf(DriveType.DAMAGECONT, "STGPOOL_NAME", pool);
    }

    /** Removes the directory from the storage pool. */
    public TResult delete(String pool, String directory) throws ServiceException {
        return command("delete stgpooldirectory ? ?", pool, directory);
    }

    public TResult getResults(String pool) throws ServiceException {
        return rowsOf(DriveType.DEDUPSTATSPOOL, "STGPOOL_NAME", pool);
    }

    public TResult getAll(boolean useCache) throws ServiceException {
        return readSet(DriveType.DEDUPSTATSPOOL, useCache);
    }

    public TResult fetchResult(boolean useCache) throws ServiceException {
        return readSet(DriveType.DEDUPSTATS, useCache);
    }

    /** The volumes in the libraries. */
    public TResult listEntries() throws ServiceException {
        return selectRows("select * from LIBVOLUMES");
    }

    /** The scratch volumes of each library: LIBRARY_NAME, SCRATCH; a failed result when the server does not answer. */
    public TResult getRecords() {
        // Scratch volumes are counted per library; a failed read gives a failed result.
        return quietly(() -> selectRows("select LIBRARY_NAME, count(*) as SCRATCH from LIBVOLUMES where STATUS='Scratch' group by LIBRARY_NAME"));
    }

    /** Audits the volumes of the library against its inventory. */
    public TResult auditLibrary(String library) throws ServiceException {
        return command("audit library ? checklabel=barcode", library);
    }

    public TResult fetchAll() throws ServiceException {
        return readSet(DriveType.LIBRARIES, true);
    }

    public TResult loadResult() throws ServiceException {
        return readSet(DriveType.LIBRARIES, true);
    }

    /** The drives of the library. */
    public TResult listItems(String library) throws ServiceException {
        return rowsOf(DriveType.DRIVES, "LIBRARY_NAME", library);
    }

    public TResult getDevices() throws ServiceException {
        return readSet(DriveType.DRIVES, false);
    }

    /** The paths to the drive of the library. */
    public TResult findLinked(String library, String drive) throws ServiceException {
        return selectRows("select * from PATHS where LIBRARY_NAME=? and DESTINATION_NAME=?", library, drive);
    }

    public TResult getSensors() throws ServiceException {
        return selectRows("select * from PATHS");
    }

    /** Deletes the path of the record. */
    public TResult deleteItem(TObject path) throws ServiceException {
        // Source, destination, source type, destination type and library, in that order, from the
        // path's columns.
        return command("delete path ? ? srctype=? desttype=? library=?", path.get("SOURCE_NAME"), path.get("DESTINATION_NAME"),
                path.get("SOURCE_TYPE"), path.get("DESTINATION_TYPE"), path.get("LIBRARY_NAME"));
    }

    public TResult deleteEntry(String library, String drive) throws ServiceException {
        return command("delete drive ? ?", library, drive);
    }


    // ---- policy: domains, schedules, management classes, option sets

    public TResult getResults() throws ServiceException {
        return cached("DOMAINS", true, "select * from DOMAINS");
    }

    public TResult getStartTable() throws ServiceException {
        return getResults();
    }

    public TResult queryTiers() throws ServiceException {
        return getResults();
    }

    public ArrayList<String> getCategoryNames() throws ServiceException {
        return names("select DOMAIN_NAME from DOMAINS order by DOMAIN_NAME");
    }

    public ArrayList<String> listValues() throws ServiceException {
        return getCategoryNames();
    }

    /** The policy sets; a failed result when the server does not answer. */
    public TResult getPreferences() {
        return quietly(() -> cached("POLICYSETS", true, "select * from POLICYSETS"));
    }

    /** Chooses the domain that categoryTable, extraTable and extraValues read. */
    public void select(String domain) {
        // Null becomes ""; the three reads below use this domain until select is called again.
        selection = domain == null ? "" : domain;
    }

    public TResult categoryTable() throws ServiceException {
        return selectRows("select * from POLICYSETS where DOMAIN_NAME=?", selection);
    }

    public TResult extraTable() throws ServiceException {
        return selectRows("select * from MGMTCLASSES where DOMAIN_NAME=?", selection);
    }

    public ArrayList<String> extraValues() throws ServiceException {
        return names("select NODE_NAME from NODES where DOMAIN_NAME=?", selection);
    }

    public TResult getData() throws ServiceException {
        return cached("MGMTCLASSES", true, "select * from MGMTCLASSES");
    }

    public TResult loadResult(boolean useCache) throws ServiceException {
        return cached("MGMTCLASSES", useCache, "select * from MGMTCLASSES");
    }

    /** The backup copy group of the management class. */
    public TObject findDetails(String domain, String policySet, String managementClass) throws ServiceException {
        return first(selectRows("select * from BU_COPYGROUPS where DOMAIN_NAME=? and SET_NAME=? and CLASS_NAME=?", domain, policySet, managementClass));
    }

    /** The archive copy group of the management class. */
    public TObject findHistory(String domain, String policySet, String managementClass) throws ServiceException {
        return first(selectRows("select * from AR_COPYGROUPS where DOMAIN_NAME=? and SET_NAME=? and CLASS_NAME=?", domain, policySet, managementClass));
    }

    public ArrayList<String> getEndValues() throws ServiceException {
        return names("select SCHEDULE_NAME from CLIENT_SCHEDULES order by SCHEDULE_NAME");
    }

    /** The nodes associated with the schedule. */
    public TResult getResultsFor(String schedule) throws ServiceException {
        return rowsOf(DriveType.NODESSCHEDULE, "SCHEDULE_NAME", schedule);
    }

    /** The nodes associated with the schedule of the domain. */
    public TResult querySchedule(String domain, String schedule) throws ServiceException {
        // Both domain and schedule are compared ignoring case on the cached set.
        return readSet(DriveType.NODESSCHEDULE, true)
                .filter(row -> row.get("DOMAIN_NAME").equalsIgnoreCase(domain) && row.get("SCHEDULE_NAME").equalsIgnoreCase(schedule));
    }

    public TObject loadSchedule(String domain, String schedule) throws ServiceException {
        return first(selectRows("select * from CLIENT_SCHEDULES where DOMAIN_NAME=? and SCHEDULE_NAME=?", domain, schedule));
    }

    public TResult deleteSchedule(String domain, String schedule) throws ServiceException {
        return command("delete schedule ? ?", domain, schedule);
    }

    /** The client option sets. */
    public TResult getConfig() throws ServiceException {
        return cached("CLOPTSETS", true, "select * from CLOPTSETS");
    }

    public TResult getOptionalRows(boolean useCache) throws ServiceException {
        return cached("CLOPTSETS", useCache, "select * from CLOPTSETS");
    }

    public TResult listSettings() throws ServiceException {
        return getConfig();
    }

    public TResult removeSetting(String optionSet) throws ServiceException {
        return command("delete cloptset ?", optionSet);
    }

    public TResult getSharedRows(boolean useCache) throws ServiceException {
        return cached("CLIENTOPTS", useCache, "select * from CLIENTOPTS");
    }

    /** The options of the client option set; a failed result when the server does not answer. */
    public TResult queryRows(String optionSet) {
        return quietly(() -> selectRows("select * from CLIENTOPTS where OPTIONSET_NAME=?", optionSet));
    }

    /** The node groups. */
    public TResult getCatalog() throws ServiceException {
        return selectRows("select * from NODEGROUP");
    }

    /** The members of the node groups: GROUP_NAME, NODE_NAME. */
    public TResult getGroupMembers(boolean useCache) throws ServiceException {
        return cached("NODEGROUPMEMBER", useCache, "select GROUP_NAME, NODE_NAME from NODEGROUPMEMBER");
    }

    /** The lists that a retention rule is made of. */
    public TResult getProxies() throws ServiceException {
        return readSet(DriveType.NODESSHORT, true);
    }

    public TResult getRedirects(boolean useCache) throws ServiceException {
        return cached("NODEGROUP", useCache, "select * from NODEGROUP");
    }

    public TResult getCookies() throws ServiceException {
        return getResults();
    }

    public TResult getHeaders() throws ServiceException {
        return selectRows("select * from ADMIN_SCHEDULES");
    }

    public TResult getParams() throws ServiceException {
        return getValueTable();
    }

    public TResult getFilters() throws ServiceException {
        return readSet(DriveType.COLLOCGROUP, true);
    }


    // ---- retention sets and rules

    public TResult getRetentionSets() throws ServiceException {
        return readSet(DriveType.RETENTIONSET, true);
    }

    public TResult getRules() throws ServiceException {
        return selectRows("select * from RETRULES");
    }

    public TResult deleteRule(String rule) throws ServiceException {
        return command("delete retrule ?", rule);
    }


    // ---- collocation groups

    /** The members (nodes) of the collocation group. */
    public TResult queryMembers(String group) throws ServiceException {
        return rowsOf(DriveType.COLLOCGROUP, "COLLOCGROUP_NAME", group);
    }

    /** Removes the node (every node when empty) from the collocation group. */
    public TResult clearAssignment(String group, String node) throws ServiceException {
        TResult done = new TResult();
        // An empty node removes every member listed for the group; members with empty names are
        // skipped. The result is that of the last delete, or an empty result when none ran.
        for (String member : node.isEmpty() ? queryMembers(group).values("NODE_NAME") : List.of(node)) {
            if (!member.isEmpty())
                done = command("delete collocmember ? ?", group, member);
        }
        // The group's cached copy is dropped so the next queryMembers reads anew; a failing delete
        // throws before this line.
        forget(DriveType.COLLOCGROUP);
        return done;
    }


    // ---- scripts, server groups, administrative schedules

    public TResult getScripts() throws ServiceException {
        return readSet(DriveType.SCRIPTS, true);
    }

    public TResult getScriptLines(String script) throws ServiceException {
        return rowsOf(DriveType.LINES, "NAME", script);
    }

    /**
     * Only built here; nothing runs until execute.
     */
    public Request deleteScript(String script) {
        return new Request("delete script ?", script);
    }

    public TResult getServerGroups() throws ServiceException {
        return readSet(DriveType.SERVERGROUP, true);
    }

    public TResult listFor(String group) throws ServiceException {
        return selectRows("select * from SERVERGROUP_MEMBER where GROUP_NAME=?", group);
    }

    public Request deleteServerGroup(String group) {
        return new Request("delete servergroup ?", group);
    }

    public TResult listItems() throws ServiceException {
        return selectRows("select * from ADMIN_SCHEDULES");
    }

    public TResult findCodes(String schedule) throws ServiceException {
        return selectRows("select * from ADMIN_SCHEDULES where SCHEDULE_NAME=?", schedule);
    }


    // ---- searching the contents of a volume

    /** The files on the volume whose name matches the pattern (% and _ as wildcards). */
    public TResult find(String volume, String pattern) throws ServiceException {
        return selectRows("select * from CONTENTS where VOLUME_NAME=? and FILE_NAME like ?", volume, pattern);
    }

    /** The files on the volume whose path matches the pattern. */
    public TResult findWithOption(String volume, String pattern) throws ServiceException {
        return selectRows("select * from CONTENTS where VOLUME_NAME=? and HL_NAME like ?", volume, pattern);
    }

    // ---- defining, updating and deleting server objects from the values of a form

    // a parameter name of a command: letters, digits and underscores
    private static final Pattern PARAMETER = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");
    /**
     * The copy-group columns sent as parameters; columnParameters removes their underscores, so
     * TOC_DESTINATION is sent as TOCDESTINATION.
     */
    private static final String[] COPYGROUP_PARAMETERS = { "VEREXISTS", "VERDELETED", "RETEXTRA", "RETONLY", "MODE",
            "SERIALIZATION", "FREQUENCY", "DESTINATION", "TOC_DESTINATION", "RETVER", "RETINIT", "RETMIN" };
    /**
     * These library columns are never sent as parameters: LIBRARY_NAME is the object name,
     * LIBRARY_TYPE becomes LIBTYPE, and the rest are change records.
     */
    private static final String[] LIBRARY_COLUMNS = { "LIBRARY_NAME", "LIBRARY_TYPE", "CHG_TIME", "CHG_ADMIN", "LAST_UPDATE",
            "LAST_UPDATE_BY" };

    /**
     * Runs "VERB KIND name... PARAMETER=value..." with every non-empty value of the parameters
     * (the keys are the parameter names); the names and the values are bound.
     */
    private TResult objectCommand(String verb, String kind, TObject parameters, String... names) throws ServiceException {
        // Example: ("update", "stgpool", {DESCRIPTION: "x", NEXTSTGPOOL: ""}, "POOL1") builds
        // "update stgpool ? DESCRIPTION=?" and binds it to update stgpool 'POOL1' DESCRIPTION='x'.
        StringBuilder text = new StringBuilder(verb).append(' ').append(kind);
        ArrayList<Object> values = new ArrayList<>();
        for (String objectName : names) {
            text.append(" ?");
            values.add(objectName);
        }
        for (java.util.Map.Entry<String, tobject.Property> entry : parameters) {
            String value = parameters.get(entry.getKey()).trim();
            // An empty value is left out entirely, so the command leaves that setting on the
            // server as it was instead of clearing it.
            if (value.isEmpty())
                continue;
            // Only keys of this form are written into the command text, and a key of any other
            // form fails before anything runs; the values always go through bind.
            if (!PARAMETER.matcher(entry.getKey()).matches())
                throw new ServiceException("Not a parameter: " + entry.getKey(), name, "");
            text.append(' ').append(entry.getKey()).append("=?");
            // Whole numbers from 1 to 999999999 without a leading zero go in unquoted: "30" gives
            // 30, while "0" and "030" stay quoted text.
            values.add(value.matches("[1-9][0-9]{0,8}") ? (Object) Integer.valueOf(value) : value);
        }
        return command(text.toString(), values.toArray());
    }

    /** Defines an object: define KIND names... with the non-empty parameters. */
    public TResult defineObject(String kind, TObject parameters, String... names) throws ServiceException {
        return objectCommand("define", kind, parameters, names);
    }

    /** Updates an object: update KIND names... with the non-empty parameters. */
    public TResult updateObject(String kind, TObject parameters, String... names) throws ServiceException {
        return objectCommand("update", kind, parameters, names);
    }

    /** Deletes an object (or a part of it, by the parameters): delete KIND names... */
    public TResult deleteObject(String kind, TObject parameters, String... names) throws ServiceException {
        return objectCommand("delete", kind, parameters, names);
    }

    /** Deletes an object of the active set by its name, given as any value. */
    public TResult delete(Object objectName) throws ServiceException {
        // Any value is turned into its text with String.valueOf and deleted by that name.
        return delete(String.valueOf(objectName));
    }

    // the values of a record as parameters: the column names without underscores
    private static TObject columnParameters(TObject record, String[] columns, boolean only) {
        // With only true, the listed columns are kept; with false, every column not listed. Keys
        // are upper-cased to compare, and the value is read with the original key.
        TObject parameters = new TObject();
        List<String> listed = List.of(columns);
        for (java.util.Map.Entry<String, tobject.Property> entry : record) {
            String column = entry.getKey().toUpperCase();
            // Columns that do not fit the parameter pattern are dropped, and the underscores of
            // the others are removed.
            if (listed.contains(column) == only && PARAMETER.matcher(column).matches())
                parameters.put(column.replace("_", ""), record.get(entry.getKey()));
        }
        return parameters;
    }

    // copy groups: the record holds DOMAIN_NAME, SET_NAME, CLASS_NAME, TYPE (BACKUP or ARCHIVE) and the values
    private TResult copyGroupCommand(String verb, TObject group) throws ServiceException {
        TObject parameters = columnParameters(group, COPYGROUP_PARAMETERS, true);
        // TYPE defaults to BACKUP when the record has none.
        parameters.put("TYPE", group.get("TYPE").isEmpty() ? "BACKUP" : group.get("TYPE"));
        // The names are domain, policy set and class, then the copy group STANDARD: define
        // copygroup 'D' 'P' 'C' 'STANDARD' TYPE='BACKUP' VEREXISTS=2 and so on.
        return objectCommand(verb, "copygroup", parameters, group.get("DOMAIN_NAME"), group.get("SET_NAME"), group.get("CLASS_NAME"),
                "STANDARD");
    }

    /** Defines the copy group of the record (see copyGroupCommand). */
    public TResult add(TObject copyGroup) throws ServiceException {
        return copyGroupCommand("define", copyGroup);
    }

    /** Updates the copy group of the record. */
    public TResult change(TObject copyGroup) throws ServiceException {
        return copyGroupCommand("update", copyGroup);
    }

    /** Deletes the copy group of the management class of the row; type BACKUP or ARCHIVE. */
    public TResult deleteCopyGroup(TObject row, String type) throws ServiceException {
        return objectCommand("delete", "copygroup", new TObject().put("TYPE", type), row.get("DOMAIN_NAME"), row.get("SET_NAME"),
                row.get("CLASS_NAME"), "STANDARD");
    }

    public TResult getBackupCopyGroups(boolean useCache) throws ServiceException {
        return cached("BU_COPYGROUPS", useCache, "select * from BU_COPYGROUPS");
    }

    public TResult getArchiveCopyGroups(boolean useCache) throws ServiceException {
        return cached("AR_COPYGROUPS", useCache, "select * from AR_COPYGROUPS");
    }

    /**
     * Defines the library of the record (LIBRARY_NAME, LIBRARY_TYPE and further columns, whose
     * names without underscores are the parameters); the server's message.
     */
    public String defineLibrary(TObject library) throws ServiceException {
        TObject parameters = columnParameters(library, LIBRARY_COLUMNS, false);
        // LIBTYPE is set from LIBRARY_TYPE; the other columns, apart from those of
        // LIBRARY_COLUMNS, go in without underscores.
        parameters.put("LIBTYPE", library.get("LIBRARY_TYPE"));
        // Only the server's message text is returned.
        return objectCommand("define", "library", parameters, library.get("LIBRARY_NAME")).getMessage();
    }

    public String fetch(TObject library) throws ServiceException {
        return defineLibrary(library);
    }

    /** Updates the library of the record with its further columns; the server's message. */
    public String updateLibrary(TObject library) throws ServiceException {
        return objectCommand("update", "library", columnParameters(library, LIBRARY_COLUMNS, false), library.get("LIBRARY_NAME"))
                .getMessage();
    }

    /** The volumes in the library. */
    public TResult queryLibraryVolumes(String library) throws ServiceException {
        return selectRows("select * from LIBVOLUMES where LIBRARY_NAME=?", library);
    }

    /** The uses of the library's drives (mounts) that overlap the two times (yyyy-MM-dd HH:mm:ss). */
    public TResult queryLibraryUsage(String from, String to, String library) throws ServiceException {
        // A use overlaps when it ends at or after from and starts at or before to.
        return selectRows("select * from SUMMARY where LIBRARY_NAME=? and END_TIME>=? and START_TIME<=?", library, from, to);
    }

    /** The paths to the library (from servers and storage agents). */
    public TResult getLibraryPaths(String library) throws ServiceException {
        return selectRows("select * from PATHS where DESTINATION_NAME=? and DESTINATION_TYPE='LIBRARY'", library);
    }
    // ---- administrators created in a form, events of a period, library volumes, statistics

    /** The stored record of the administrator of the record (ADMIN_NAME); empty for a new one. */
    public TObject readAdmin(TObject admin) throws ServiceException {
        return getApplication(admin.get("ADMIN_NAME"));
    }

    /** Registers the administrator of the record: ADMIN_NAME, PASSWORD, CONTACT, EMAIL_ADDRESS. */
    public TResult finish(TObject admin) throws ServiceException {
        TObject parameters = new TObject().put("CONTACT", admin.get("CONTACT")).put("EMAILADDRESS", admin.get("EMAIL_ADDRESS"));
        // Both the name and the password are positional values, so both are bound and quoted, and
        // masked hides the password in the log.
        TResult done = objectCommand("register", "admin", parameters, admin.get("ADMIN_NAME"), admin.get("PASSWORD"));
        // The administrators' cached copy is dropped after a successful register, so the next read
        // lists the new administrator.
        forget(DriveType.ADMINS);
        return done;
    }

    /** Locks or unlocks the administrator (as save). */
    public TResult store(String admin, boolean locked) throws ServiceException {
        return save(admin, locked);
    }

    /** The schedule events that were scheduled to start between the two times (yyyy-MM-dd HH:mm:ss). */
    public TResult getEvents(String from, String to) throws ServiceException {
        return selectRows("select * from EVENTS where SCHEDULED_START between ? and ? order by SCHEDULED_START", from, to);
    }

    /** Checks the new volumes of the library in (a search by bar code) with the status (SCRATCH or PRIVATE). */
    public TResult checkinLibraryVolumes(String library, String status) throws ServiceException {
        return command("checkin libvolume ? search=yes status=? checklabel=barcode", library, status);
    }

    /** Generates the deduplication statistics of the file space of the node in the storage pool. */
    public TResult generateDedupStats(String pool, String node, String filespace) throws ServiceException {
        // Both statistics sets lose their cached copies, so the next read shows the new
        // statistics.
        TResult done = command("generate dedupstats ? ? ?", pool, node, filespace);
        forget(DriveType.DEDUPSTATVM);
        forget(DriveType.DEDUPSTATS);
        return done;
    }

    /** Validates the replication of the node ("" for every node); the server reports the outcome. */
    public TResult validateReplication(String node) throws ServiceException {
        // Null or "" becomes "*", bound like any other value.
        return command("validate replication ?", node == null || node.isEmpty() ? "*" : node);
    }


    // ---- schedules from their forms (ScheduleTab defines, ShopSettingsPage updates), their log

    // the parameters of define/update schedule and the columns of the schedule tables they come from
    private static final String[][] SCHEDULE_PARAMETERS = { { "DESCRIPTION", "DESCRIPTION" }, { "CMD", "COMMAND" },
            { "ACTION", "ACTION" }, { "SUBACTION", "SUBACTION" }, { "OPTIONS", "OPTIONS" },
            { "ACTIVE", "ACTIVE" }, { "OBJECTS", "OBJECTS" }, { "PRIORITY", "PRIORITY" }, { "STARTDATE", "STARTDATE" },
            { "STARTTIME", "STARTTIME" }, { "DURATION", "DURATION" }, { "DURUNITS", "DURUNITS" }, { "PERIOD", "PERIOD" },
            { "PERUNITS", "PERUNITS" }, { "DAYOFWEEK", "DAYOFWEEK" }, { "EXPIRATION", "EXPIRATION" },
            { "SCHEDSTYLE", "SCHED_STYLE" }, { "MONTH", "ENH_MONTH" }, { "DAYOFMONTH", "DAYOFMONTH" },
            { "WEEKOFMONTH", "WEEKOFMONTH" } };

    // the parameters of the schedule's columns whose value differs from the stored record (every value when stored is null)
    private static TObject scheduleParameters(TObject schedule, TObject stored) {
        // Each pair is (parameter, column): CMD comes from COMMAND, SCHEDSTYLE from SCHED_STYLE,
        // MONTH from ENH_MONTH.
        TObject parameters = new TObject();
        for (String[] parameter : SCHEDULE_PARAMETERS) {
            String value = schedule.get(parameter[1]).trim();
            // Only columns present in the record count; for an update, values are compared trimmed
            // and ignoring case, so a stored PRIORITY "5" and an edited " 5 " send nothing.
            if (schedule.hasKey(parameter[1]) && (stored == null || !value.equalsIgnoreCase(stored.get(parameter[1]).trim())))
                parameters.put(parameter[0], value);
        }
        return parameters;
    }

    /**
     * Defines the schedule of the record: a client schedule of its DOMAIN_NAME, or else an
     * administrative schedule; the columns give the parameters (see SCHEDULE_PARAMETERS).
     */
    public TResult read(TObject schedule) throws ServiceException {
        // For a new schedule every column present is a candidate; empty ones are dropped later by
        // objectCommand.
        return scheduleCommand("define", schedule, scheduleParameters(schedule, null));
    }

    /** Updates the schedule with the values of the edited record that differ from the stored one. */
    public TResult read(TObject schedule, TObject stored) throws ServiceException {
        TObject parameters = scheduleParameters(schedule, stored);
        // Nothing changed means no command at all and an empty result.
        return parameters.isEmpty() ? new TResult() : scheduleCommand("update", schedule, parameters);
    }

    // define or update: a client schedule of the record's DOMAIN_NAME, else an administrative schedule
    private TResult scheduleCommand(String verb, TObject schedule, TObject parameters) throws ServiceException {
        // A DOMAIN_NAME makes it a client schedule named by domain and name; without one,
        // TYPE=ADMINISTRATIVE is added and the schedule is named by its name alone.
        if (!schedule.get("DOMAIN_NAME").isEmpty())
            return objectCommand(verb, "schedule", parameters, schedule.get("DOMAIN_NAME"), schedule.get("SCHEDULE_NAME"));
        parameters.put("TYPE", "ADMINISTRATIVE");
        return objectCommand(verb, "schedule", parameters, schedule.get("SCHEDULE_NAME"));
    }

    /**
     * The log messages of the runs of a schedule in the last hours: level 0 all, 1 warnings and
     * errors, 2 errors only; the text ("" for any) must occur in the message.
     */
    public TResult getScheduleLog(String schedule, int hours, int level, String text) throws ServiceException {
        // The severities are fixed text in the select, not bound; hours below 1 become 1, and a
        // null text matches every message.
        String severities = level >= 2 ? "'E','S'" : level == 1 ? "'W','E','S'" : "'I','W','E','S','D','K'";
        return selectRows("select DATE_TIME, MSGNO, SEVERITY, NODENAME, MESSAGE from ACTLOG where SCHEDNAME=?"
                + " and DATE_TIME>current_timestamp - ? hours and SEVERITY in (" + severities + ") and upper(MESSAGE) like ?",
                schedule, Math.max(1, hours), "%" + (text == null ? "" : text.toUpperCase()) + "%");
    }

    /** Revokes the privilege classes from the administrator. */
    public TResult revoke(String admin, String classes) throws ServiceException {
        return command("revoke authority ? classes=?", admin, classes);
    }

    public TResult readAll(boolean useCache) throws ServiceException {
        return getRootResult(useCache);
    }

    public TObject loadObject(String table) {
        return newObject(table);
    }

    public Session2 connection() {
        return getConnection();
    }

    public Session2 read() {
        return getConnection();
    }

    // ---- the create and update forms of the objects of the active set
    // A form's record: its object's name (the value of the first NAME or *_NAME column, else its
    // first value) and further values, whose column names (without underscores) are the
    // parameters of the command; the kind of object is that of the active set.

    // the kind of object of the active set: the word after the verb of its delete command
    private String activeKind() throws ServiceException {
        DriveType set = active();
        if (set.delete == null)
            throw new ServiceException("The objects of " + set.name() + " cannot be defined or changed here", name, "");
        // The word after the verb of the delete template: "delete stgpool ?" gives stgpool.
        return set.delete.split(" ")[1];
    }

    // the column of a record that names its object
    private static String nameColumn(TObject record) {
        // The first key in the record's order that is NAME or ends in _NAME; without one, the
        // first key; an empty record gives "".
        String firstColumn = "";
        for (java.util.Map.Entry<String, tobject.Property> entry : record) {
            String column = entry.getKey().toUpperCase();
            if (firstColumn.isEmpty())
                firstColumn = entry.getKey();
            if (column.equals("NAME") || column.endsWith("_NAME"))
                return entry.getKey();
        }
        return firstColumn;
    }

    // define or update the object of the record
    private TResult formCommand(String verb, TObject record) throws ServiceException {
        String column = nameColumn(record);
        String objectName = record.get(column).trim();
        // A record without a name fails before any command is built.
        if (objectName.isEmpty())
            throw new ServiceException("The name of the object is missing", name, "");
        TObject parameters = new TObject();
        for (java.util.Map.Entry<String, tobject.Property> entry : record) {
            // Every other column becomes a parameter without underscores (DESCRIPTION_TEXT becomes
            // DESCRIPTIONTEXT); empty ones are dropped by objectCommand.
            if (!entry.getKey().equals(column))
                parameters.put(entry.getKey().toUpperCase().replace("_", ""), record.get(entry.getKey()));
        }
        TResult done = objectCommand(verb, activeKind(), parameters, objectName);
        // After a successful command the active set's cached copy is dropped, so the list shows
        // the change on its next read.
        forget(active());
        return done;
    }

    // the rows of the active set that have the value in some column (ignoring case)
    private TResult rowsWith(String value) throws ServiceException {
        // A row matches when any of its values equals the text, ignoring case.
        return rowsWhere(value::equalsIgnoreCase);
    }

    // the rows of the active set that have a value that passes the test in some column
    private TResult rowsWhere(Predicate<String> test) throws ServiceException {
        // The active set is read through the cache, and every column of each row is tested.
        return loadAll().filter(row -> {
            for (java.util.Map.Entry<String, tobject.Property> entry : row)
                if (test.test(row.get(entry.getKey())))
                    return true;
            return false;
        });
    }

    /** Changes the object of the record. */
    public TResult save(TObject record) throws ServiceException {
        return formCommand("update", record);
    }

    /** Defines the object of the record. */
    public TResult create(TObject record) throws ServiceException {
        return formCommand("define", record);
    }

    public TResult submitRecord(TObject record) throws ServiceException {
        return create(record);
    }

    public TResult storeRecord(TObject record) throws ServiceException {
        return create(record);
    }

    public TResult readResult(TObject record) throws ServiceException {
        return create(record);
    }

    public TResult process(TObject record) throws ServiceException {
        return save(record);
    }

    public TResult readValues(TObject record) throws ServiceException {
        return save(record);
    }

    public TResult readSelections(TObject record) throws ServiceException {
        return save(record);
    }

    public TResult readRecord(TObject record) throws ServiceException {
        return save(record);
    }

    public TResult submit(TObject record) throws ServiceException {
        return save(record);
    }

    /** The kind and the name of the object of the record, as a title. */
    public String readJoined(TObject record) throws ServiceException {
        return activeKind() + " " + record.get(nameColumn(record));
    }

    /** The object of that name as the server reports it now (its rows of the active set). */
    public TResult parseValue(String objectName) throws ServiceException {
        // The cached copy is dropped first, so the rows come from a fresh read of the server.
        forget(active());
        return rowsWith(objectName);
    }

    /**
     * Changes the values of the object of the old record that differ in the new record (the
     * form's values); nothing when none differs.
     */
    public TResult updateField(TObject stored, TObject edited) throws ServiceException {
        String column = nameColumn(stored);
        // The record starts with the name column, so changed.size() > 1 below means that at least
        // one other value differs.
        TObject changed = new TObject().put(column, stored.get(column));
        for (java.util.Map.Entry<String, tobject.Property> entry : edited) {
            String key = entry.getKey();
            // Values are compared exactly, so a change of case alone counts as a change.
            if (!key.equals(column) && !edited.get(key).equals(stored.get(key)))
                changed.put(key, edited.get(key));
        }
        return changed.size() > 1 ? save(changed) : new TResult();
    }

    /** Locks the node. */
    public TResult addFlagStatement(String node) throws ServiceException {
        return command("lock node ?", node);
    }

    /** Unlocks the node. */
    public TResult removeFlagStatement(String node) throws ServiceException {
        return command("unlock node ?", node);
    }

    /** Lets the node act for the target node (proxy). */
    public TResult addAttribute(String target, String node) throws ServiceException {
        return assign(target, node);
    }

    /** Takes away the node's right to act for the target node. */
    public TResult removeAttribute(String target, String node) throws ServiceException {
        return unassign(target, node);
    }

    /** The number of mount points of the node (and its platform). */
    public TResult updateFieldSize(String node, String platform, Integer mountPoints) throws ServiceException {
        // A null count is sent as 0.
        return saveSize(node, platform, mountPoints == null ? 0 : mountPoints);
    }

    /** The rows of the active set. */
    public TResult listRecords(boolean useCache) throws ServiceException {
        return readSet(active(), useCache);
    }

    public TResult getFilters(boolean useCache) throws ServiceException {
        return listRecords(useCache);
    }

    public TResult listSources() throws ServiceException {
        return loadAll();
    }

    public TResult sources() throws ServiceException {
        return loadAll();
    }

    public TResult readAll() throws ServiceException {
        return loadAll();
    }

    public TResult loadExtras() throws ServiceException {
        return loadAll();
    }

    public TResult getUnits() throws ServiceException {
        return loadAll();
    }

    /** The first row of the active set that has the value (an empty row when none has). */
    public TObject findRecord(String value) throws ServiceException {
        return first(rowsWith(value));
    }

    /** The rows of the active set that have the value in some column. */
    public TResult listChildren(String value) throws ServiceException {
        return rowsWith(value);
    }

    public TResult listEntries(String value) throws ServiceException {
        return rowsWith(value);
    }

    public TResult readEntries(String value) throws ServiceException {
        return rowsWith(value);
    }

    public TResult readFrom(String value) throws ServiceException {
        return rowsWith(value);
    }

    public TResult getItemsByCode(String value) throws ServiceException {
        return rowsWith(value);
    }

    public TResult byKey(String value) throws ServiceException {
        return rowsWith(value);
    }

    public TResult findRows(String value) throws ServiceException {
        return rowsWith(value);
    }

    /** The rows of the active set that have one of the names of the list (separated by commas or blanks). */
    public TResult parseEntries(String names) throws ServiceException {
        List<String> wanted = new ArrayList<>();
        // "a, b  c" gives A, B and C; empty parts are skipped.
        for (String part : names.split("[,\\s]+"))
            if (!part.isEmpty())
                wanted.add(part.toUpperCase());
        // A row is kept when any of its values equals one of the names, ignoring case.
        return rowsWhere(value -> wanted.contains(value.toUpperCase()));
    }

    /** The names of the objects of the active set. */
    public ArrayList<String> availableOptions() throws ServiceException {
        ArrayList<String> list = new ArrayList<>();
        for (TObject row : loadAll()) {
            // Each row's own name column is used, and each name is listed once, in the order first
            // seen.
            String objectName = row.get(nameColumn(row));
            if (!objectName.isEmpty() && !list.contains(objectName))
                list.add(objectName);
        }
        return list;
    }

    /** The server's options (OPTION_NAME, OPTION_VALUE). */
    public TResult settings() {
        return getSettings();
    }

    /** The administrators of the server and their authorities. */
    public TResult getRoles() throws ServiceException {
        return readSet(DriveType.ADMINS, true);
    }

    /** Runs a command of a form; the values are bound to its "?" in turn. */
    public TResult send(String command, Object... values) throws ServiceException {
        // The values are bound to the ?s of the command in order, as for every other command.
        return command(command, values);
    }
}
