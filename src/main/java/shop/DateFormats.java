/*
 * Static helpers for the detail screens. They convert server dates to display form and color
 * status text by keyword. They find server rows by id or name, first in
 * AppBootstrap.primaryResults and then in the settings store, and filter rows by a combo
 * selection. They also add SWT labels, buttons and links to a detail area. Date text is checked
 * against DATE_TIME before parsing, so other text passes through unchanged, and full date-times go
 * through MyShop.parseDateTime. The widget builders add children to the given Composite, and
 * several then call layout(true), so they must run on the UI thread.
 */
package shop;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.layout.GridData;

import app.AppBootstrap;
import shop.func.MyShop;
import tobject.Property;
import tobject.TObject;
import tobject.ValueType;

/**
 * Общие функции интерфейса: образцы дат для запросов, показ дат и значений сервера, цвета состояний,
 * строки серверов по номеру и поля подробностей.
 */
public class DateFormats
{
    // Дата и время в параметрах запросов к серверу
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US);

    // Выбор периода (число дней) для полей выбора периода
    public static final ArrayList<String> format = new ArrayList<>(List.of("1", "3", "7", "14", "30", "90", "180", "365"));

    // Вид даты и даты-времени для показа
    private static final String SHOW_DATE = "dd.MM.yyyy";
    /**
     * Used for every value longer than a plain date, so the seconds are shown even when the server
     * text stops at minutes.
     */
    private static final String SHOW_DATE_TIME = "dd.MM.yyyy HH:mm:ss";

    // Дата или дата-время сервера: yyyy-MM-dd[ HH:mm[:ss[.ffffff]]]
    private static final Pattern DATE_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2}([ T]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?)?");

    // Столбцы строк серверов (AppBootstrap.primaryResults, таблица серверов хранилища настроек)
    private static final String ID = "ID";
    private static final String NAME = "NAME";
    private static final String ENABLED = "ENABLED";

    // Части текста состояний сервера и цвета для них
    private static final String[] FAILED = { "fail", "error", "severe", "sever", "offline", "missed", "unavailable" };
    private static final String[] WARNING = { "warn", "pending", "started", "progress", "restart", "uncertain", "future" };
    /**
     * All three lists are matched as substrings of lower-cased text, and statusColor checks them
     * in the order failed, warning, success.
     */
    private static final String[] SUCCESS = { "complete", "success", "online", "ok" };


    // ---- показ значений

    /**
     * Дата или дата-время сервера в виде для показа; прочий текст - как есть
     */
    public static String format(String value) {
        // Null gives an empty string, not null, so callers can use the result as label text
        // directly.
        if (value == null) {
            return "";
        }
        String text = value.trim();
        // Text that is not a server date is returned in its original, untrimmed form; only
        // matching text is trimmed and parsed.
        if (!DATE_TIME.matcher(text).matches()) {
            return value;
        }
        // Exactly 10 characters is the date-only form; anything longer has a time part and is
        // parsed by MyShop.parseDateTime.
        if (text.length() == 10) {
            return LocalDate.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd")).format(DateTimeFormatter.ofPattern(SHOW_DATE));
        }
        return MyShop.parseDateTime(text).format(DateTimeFormatter.ofPattern(SHOW_DATE_TIME));
    }

    /**
     * Дата и время, заданные отдельно, одним текстом для показа
     */
    public static String format(String date, String time) {
        // Joining and then trimming means a missing time leaves just the date, which is shown in
        // date form, while a missing date leaves a bare time, which fails DATE_TIME and is
        // returned as is.
        String joined = ((date == null ? "" : date.trim()) + " " + (time == null ? "" : time.trim())).trim();
        return format(joined);
    }

    /**
     * Значение с именем сервера, к которому оно относится
     */
    public static String format(int serverId, String value) {
        // An empty NAME, for example when no server has this number, leaves the value without a
        // prefix; a found server gives "name: value".
        String server = lookup(Integer.valueOf(serverId)).get(NAME);
        return server.isEmpty() ? value : server + ": " + value;
    }

    /**
     * Первая дата строки (значение типа DATE) в виде для показа; "" если дат нет
     */
    public static String formatDate(TObject row) {
        // Walks the row in its own iteration order and stops at the first DATE-typed property that
        // has text.
        for (Map.Entry<String, Property> entry : row) {
            Property property = entry.getValue();
            if (property.type == ValueType.DATE && property.text != null) {
                return format(property.text);
            }
        }
        return "";
    }

    /**
     * Значение столбца не длиннее max символов; обрезанное значение кончается многоточием
     */
    public static String truncate(TObject row, String column, int max) {
        String text = row.get(column);
        if (text.length() <= max) {
            return text;
        }
        // With max 10 and a 15-character value, 7 characters are kept plus "..." for 10 in total;
        // for max below 3 the prefix is empty and the result is "..." alone.
        return text.substring(0, Math.max(max - 3, 0)) + "...";
    }

    /**
     * Образец показа дат записи: с временем, если у записи есть значения-даты, иначе только дата
     */
    public static String forRecord(TObject row) {
        // Only the property type is checked here, not whether it has text, unlike formatDate.
        for (Map.Entry<String, Property> entry : row) {
            if (entry.getValue().type == ValueType.DATE) {
                return SHOW_DATE_TIME;
            }
        }
        return SHOW_DATE;
    }

    /**
     * Текст, сохранённый в Base64 (UTF-8); текст не в Base64 возвращается как есть
     */
    public static String decode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // The decoder throws IllegalArgumentException for characters outside the Base64
            // alphabet or a bad length, and such input comes back unchanged; plain text that
            // happens to be valid Base64 is decoded anyway.
            return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * Подпись к имени столбца или настройки
     */
    public static String labelFor(String key) {
        return Property.typeNameOf(key);
    }

    /**
     * Имя в едином виде: без пробелов по краям, строчными буквами
     */
    public static String normalize(String name) {
        // Locale.ROOT keeps the lower-casing independent of the default locale.
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }


    // ---- цвета

    /**
     * Цвет текста состояния: красный - сбой, тёмно-жёлтый - ожидание или работа, зелёный - успех;
     * null для прочих (цвет по умолчанию)
     */
    public static Color statusColor(String status) {
        Display display = Display.getCurrent();
        // Without a UI-thread display, or for a null or blank status, no color is chosen and the
        // caller keeps its default.
        if (display == null || status == null || status.isBlank()) {
            return null;
        }
        String text = status.toLowerCase(Locale.ROOT);
        // The order decides mixed texts: a status containing both "error" and "complete" is red,
        // because the failed list is tested first.
        if (containsAny(text, FAILED)) {
            return display.getSystemColor(SWT.COLOR_RED);
        }
        if (containsAny(text, WARNING)) {
            return display.getSystemColor(SWT.COLOR_DARK_YELLOW);
        }
        if (containsAny(text, SUCCESS)) {
            return display.getSystemColor(SWT.COLOR_DARK_GREEN);
        }
        return null;
    }

    private static boolean containsAny(String text, String[] parts) {
        // A plain substring test on text that statusColor has already lower-cased, so the parts
        // must be lower case too.
        for (String part : parts) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }


    // ---- строки серверов

    /**
     * Строка сервера по номеру (из списка серверов, иначе из хранилища настроек); пустая, если такого нет
     */
    public static TObject lookup(Integer id) {
        // A null id gives a fresh empty row rather than null.
        if (id == null) {
            return new TObject();
        }
        // The id is compared as its decimal string against the ID column.
        TObject row = AppBootstrap.primaryResults.searchObj(ID, String.valueOf(id));
        // The settings store is consulted only when the server list has no match and the store
        // exists.
        if (row.isEmpty() && AppBootstrap.settings != null) {
            row = AppBootstrap.settings.getContext(id.intValue());
        }
        return row;
    }

    /**
     * Строка сервера по выбранному значению: номеру или имени сервера; пустая, если такого нет
     */
    public static TObject parse(String selection) {
        if (selection == null || selection.isBlank()) {
            return new TObject();
        }
        String text = selection.trim();
        // All-digit input is tried as an id first; when no server has that number, the search
        // falls through to the name, so a server whose name is all digits is still found.
        if (text.matches("\\d+")) {
            TObject row = lookup(Integer.valueOf(text));
            if (!row.isEmpty()) {
                return row;
            }
        }
        return AppBootstrap.primaryResults.searchObj(NAME, text);
    }

    /**
     * Найден ли сервер и не выключен ли он
     */
    public static boolean isValid(TObject row) {
        // A row without an ENABLED column counts as enabled.
        return row != null && !row.isEmpty() && (!row.hasKey(ENABLED) || row.getBool(ENABLED));
    }


    // ---- отбор строк

    /**
     * Подходит ли строка к выбору поля: при пустом выборе подходит любая, иначе - та,
     * у которой одно из значений равно выбранному (коду или тексту, без учёта регистра)
     */
    public static boolean matches(ComboField2 field, TObject row) {
        // A null field, a null row or no selection lets every row through.
        if (field == null || row == null || field.isNoneSelected()) {
            return true;
        }
        String value = field.getRawValue();
        String text = field.getText();
        // A selected entry with an empty code also means no filtering.
        if (value.isEmpty()) {
            return true;
        }
        // Every cell of the row is compared with both the selected code and the shown text,
        // ignoring case.
        for (Map.Entry<String, Property> entry : row) {
            String cell = entry.getValue().text;
            if (cell != null && (cell.equalsIgnoreCase(value) || cell.equalsIgnoreCase(text))) {
                return true;
            }
        }
        return false;
    }

    /**
     * То же для поля выбора по списку: строка подходит и тогда, когда её SERVER_ID - номер
     * выбранного по имени сервера
     */
    public static boolean matches(ComboField field, TObject row) {
        if (field == null || row == null || field.isEmpty()) {
            return true;
        }
        String value = field.getRawValue();
        String text = field.getText();
        // Resolves the shown text as a server name; the ID is empty when no server has that name.
        String serverId = AppBootstrap.primaryResults.searchObj(NAME, text).get(ID);
        for (Map.Entry<String, Property> entry : row) {
            String cell = entry.getValue().text;
            if (cell != null && (cell.equalsIgnoreCase(value) || cell.equalsIgnoreCase(text))) {
                return true;
            }
        }
        // Fallback for rows that only carry the server number: if "alpha" has ID 5, a row with
        // SERVER_ID "5" matches even though no cell equals "alpha".
        return !serverId.isEmpty() && row.get("SERVER_ID").equals(serverId);
    }


    // ---- поля подробностей

    /**
     * Надпись со значением столбца строки (даты - в виде для показа)
     */
    public static Control createField(Composite parent, TObject row, String column) {
        // SWT.WRAP lets long values break over several lines instead of widening the area.
        Label value = new Label(parent, SWT.WRAP);
        value.setText(format(row.get(column)));
        return value;
    }

    /**
     * Подпись столбца и его значение в области подробностей
     */
    public static void fill(Composite area, TObject row, String column) {
        // The caption is created before the value, so the two take consecutive cells of the area's
        // layout.
        Label caption = new Label(area, SWT.NONE);
        caption.setText(labelFor(column));
        createField(area, row, column);
        // layout(true) makes the area size and place the children added above.
        area.layout(true);
    }

    /**
     * Имя потока или надпись с именем сервера сеанса
     */
    public static String query(String text, unnamed.Session2 session) {
        // Gives "session name: text".
        return session.getName() + ": " + text;
    }

    // номер сообщения сервера: три буквы, четыре цифры и буква важности
    private static final Pattern MESSAGE_ID = Pattern.compile("\\b[A-Z]{3}\\d{4}[IEWSK]\\b");

    /**
     * Текст сообщения сервера в области подробностей и по кнопке на каждый номер сообщения в нём:
     * кнопка открывает справку сервера по этому сообщению (TopicDialog)
     */
    public static void showContent(unnamed.Session2 session, Composite area, String message) {
        String content = message == null ? "" : message;
        Text text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
        text.setText(content);
        // The text box fills the width of two columns without taking extra height; heightHint
        // fixes it at 60 pixels.
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
        data.heightHint = 60;
        text.setLayoutData(data);
        // LinkedHashSet keeps the first-seen order and drops repeats, so an id that appears twice
        // in the message gets one button.
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        Matcher matcher = MESSAGE_ID.matcher(content);
        while (matcher.find()) {
            ids.add(matcher.group());
        }
        for (String id : ids) {
            Button button = new Button(area, SWT.PUSH);
            button.setText(id);
            // Each button captures its own id and opens a TopicDialog for it on the same session;
            // the intersection cast makes the lambda Serializable.
            button.addListener(SWT.Selection, (Listener & Serializable) event -> new unnamed.TopicDialog(session, id).open());
        }
        area.layout(true);
    }


    /**
     * Строка объекта сервера с номером его заметки в хранилище настроек (TAG) и самой заметкой (NOTE).
     * Номер заметки - номер объекта журнала по серверу и именам объекта (столбцы *_NAME строки);
     * объект журнала создаётся при первом обращении
     */
    public static TObject resolve(unnamed.Session2 session, TObject row) {
        // TAG and NOTE are put on the object returned by row.clone(), not on row itself.
        TObject item = row.clone();
        StringBuilder key = new StringBuilder();
        // The key joins the non-empty values of the *_NAME columns with "/" in iteration order:
        // A_NAME "x" and B_NAME "y" give "x/y".
        for (Map.Entry<String, Property> entry : row) {
            String value = row.get(entry.getKey());
            if (entry.getKey().toUpperCase(Locale.ROOT).endsWith("_NAME") && !value.isEmpty()) {
                key.append(key.length() == 0 ? "" : "/").append(value);
            }
        }
        Long tag = AppBootstrap.settings.findId(session.getName(), key.toString());
        // When the store has no id for this server and key, a "note" entry is created, so the
        // first call writes to the settings store.
        if (tag == null) {
            tag = AppBootstrap.settings.create(session.source, session.getName(), "note", key.toString(), 0);
        }
        item.put("TAG", tag);
        // NOTE is the stored text expanded for the tag number.
        item.put("NOTE", AppBootstrap.settings.expand(String.valueOf(tag)));
        return item;
    }


    /**
     * Окно со всеми значениями строки
     */
    public static void show(TObject row, String title) {
        Display display = Display.getCurrent();
        Shell shell = display == null ? null : display.getActiveShell();
        // Without an active shell on the UI thread nothing is shown.
        if (shell == null) {
            return;
        }
        MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        box.setText(title);
        box.setMessage(TObject.dump(row));
        box.open();
    }
    // ---- строки подробностей: подпись и значение, ссылка на объект сервера (страницы задачи 7)

    /**
     * Имя потока или надпись с именем сервера сеанса (как query)
     */
    public static String format(String text, unnamed.Session2 session) {
        return query(text, session);
    }

    /**
     * Окно со значениями состояния сервера сеанса
     */
    public static void show(unnamed.Session2 session) {
        try {
            // getSettings(true) may throw ServiceException; its message is shown as an error
            // instead of the window.
            show(session.getSettings(true), session.getName());
        } catch (unnamed.ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    /**
     * Текст из записи сервера в области подробностей (как showContent)
     */
    public static void render(unnamed.Session2 session, Composite area, String text) {
        showContent(session, area, text);
    }

    /**
     * Дата в подробностях и сколько дней назад она была по часам сервера
     */
    public static void addDate(unnamed.Session2 session, Composite area, String value) {
        // The label reads the formatted date followed by the age suffix, which is empty when the
        // age cannot be worked out.
        new LabelField(area, "Date", format(value) + age(session, value));
    }

    public static void addDateField(unnamed.Session2 session, Composite area, String value) {
        addDate(session, area, value);
    }

    /**
     * Дата и время в подробностях и сколько времени прошло по часам сервера
     */
    public static void addDateTime(unnamed.Session2 session, Composite area, String value) {
        new LabelField(area, "Date and time", format(value) + age(session, value));
    }

    public static void addTimeField(unnamed.Session2 session, Composite area, String value) {
        new LabelField(area, "Time", value == null ? "" : value);
    }

    /**
     * Промежуток времени в подробностях: начало, конец и длительность
     */
    public static void addDateRange(unnamed.Session2 session, Composite area, String from, String to) {
        String text = format(from) + " - " + format(to);
        // A duration is added only when both ends are full date-times longer than 10 characters;
        // plain dates get none. Minutes are truncated toward zero and are negative when "to" is
        // before "from".
        if (from != null && to != null && DATE_TIME.matcher(from.trim()).matches() && DATE_TIME.matcher(to.trim()).matches()
                && from.trim().length() > 10 && to.trim().length() > 10) {
            long minutes = java.time.Duration.between(MyShop.parseDateTime(from.trim()), MyShop.parseDateTime(to.trim())).toMinutes();
            text = text + " (" + minutes + " min)";
        }
        new LabelField(area, "Period", text);
    }

    /**
     * Узел в подробностях: ссылка открывает его запись на сервере
     */
    public static void addDetail(unnamed.Session2 session, Composite area, String name) {
        addObjectLink(session, area, "Node", name);
    }


    public static void addDetailLink(unnamed.Session2 session, Composite area, String name) {
        addObjectLink(session, area, "Details", name);
    }

    /** Ссылка на объект строки в подробностях (как addDetailLink) */

    /** Пара значений в подробностях: начало и конец (как addDateRange) */

    /**
     * Первая и вторая ссылка на объекты сервера в подробностях строки
     */
    public static void addPrimaryLink(unnamed.Session2 session, Composite area, String name) {
        addObjectLink(session, area, "Domain", name);
    }

    public static void addSecondaryLink(unnamed.Session2 session, Composite area, String name) {
        addObjectLink(session, area, "Node", name);
    }

    // подпись и ссылка с именем объекта; нажатие показывает его запись (узел, иначе домен)
    private static void addObjectLink(unnamed.Session2 session, Composite area, String caption, String name) {
        String objectName = name == null ? "" : name;
        // The caption is always added; an empty name gets an empty label in place of the link, so
        // the caption and value cells stay paired.
        new Label(area, SWT.NONE).setText(caption);
        if (objectName.isEmpty()) {
            new Label(area, SWT.NONE);
            return;
        }
        LinkButton link = new LinkButton(area, objectName);
        link.addListener(SWT.Selection, (Listener & Serializable) event -> {
            // On click, the record is looked up by name first; if that is empty, the root result
            // is searched by DOMAIN_NAME, and a service error shows its message and opens no
            // window.
            TObject record = session.getRecord(objectName);
            if (record.isEmpty()) {
                try {
                    record = session.getRootResult(true).searchObj("DOMAIN_NAME", objectName);
                } catch (unnamed.ServiceException e) {
                    Widgets.showError(e.getMessage());
                    return;
                }
            }
            show(record, objectName);
        });
    }

    // сколько времени прошло от даты до часов сервера: " (n d)", " (n h)"; пусто, если не известно
    private static String age(unnamed.Session2 session, String value) {
        // A value that is not a server date gets no suffix.
        if (value == null || !DATE_TIME.matcher(value.trim()).matches()) {
            return "";
        }
        java.time.LocalDateTime now = session.getDateTime(true);
        // Without a server clock time there is no suffix.
        if (now == null) {
            return "";
        }
        String text = value.trim();
        java.time.LocalDateTime then = text.length() == 10 ? LocalDate.parse(text).atStartOfDay() : MyShop.parseDateTime(text);
        long hours = java.time.Duration.between(then, now).toHours();
        // From 48 hours the age is shown in whole days: 50 hours gives " (2 d)" and 47 hours gives
        // " (47 h)"; a date in the future gives negative hours and no suffix.
        return hours >= 48 ? " (" + hours / 24 + " d)" : hours >= 0 ? " (" + hours + " h)" : "";
    }

    /** Заголовок подробностей строки: ссылка на узел (как addDetail) */

    /** Текст подробностей строки (как render) */
}
