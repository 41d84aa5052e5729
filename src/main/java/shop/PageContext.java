/*
 * Collects everything BasePanel needs to build a table page in one mutable object: the arrays are
 * fixed at creation, and the other settings are filled in by chained with calls or setters.
 * create, createSimple and of are the same factory, and withOptions, withFlags and with(EnumSet)
 * are the same method.
 */
package shop;

import java.util.EnumSet;

import tobject.TResult;

/**
 * Описание табличной панели, которое передаётся в конструктор BasePanel: имя-идентификатор таблицы,
 * заголовки столбцов, ключи столбцов, признаки таблицы, готовые строки, имя, ключевой столбец
 * и значение ключа строки, выделяемой после загрузки.
 */
public class PageContext
{
    /** Идентификатор таблицы. */
    public final String id;
    /** Столбцы таблицы. */
    public final String[] headers;
    /** Ключи столбцов; без отдельного списка совпадают с headers. */
    public final String[] keys;
    /** Признаки таблицы. */
    public final EnumSet<HashAlgorithm> options = EnumSet.noneOf(HashAlgorithm.class);
    /** Готовые строки; null — панель загружает строки сама. */
    public TResult rows;
    /** Имя таблицы. */
    public String name = "";
    /** Ключевой столбец строк. */
    public String keyColumn = "";
    /** Значение ключевого столбца строки, которую выделить после загрузки ("" — никакой). */
    public String selected = "";

    private PageContext(String id, String[] headers, String[] keys) {
        this.id = id;
        this.headers = headers;
        this.keys = keys;
    }

    public static PageContext create(String id, String[] headers) {
        // keys is the very same array as headers here, so a change to one is seen in the other.
        return new PageContext(id, headers, headers);
    }

    public static PageContext create(String id, String[] headers, String[] keys) {
        return new PageContext(id, headers, keys);
    }

    public static PageContext createSimple(String id, String[] headers) {
        return create(id, headers);
    }

    public static PageContext of(String id, String[] headers) {
        return create(id, headers);
    }

    /** Добавляет признаки таблицы. */
    public PageContext withOptions(EnumSet<HashAlgorithm> flags) {
        if (flags != null) {
            // Flags are added to the set and never replace earlier ones; null adds nothing.
            options.addAll(flags);
        }
        return this;
    }

    public PageContext withFlags(EnumSet<HashAlgorithm> flags) {
        return withOptions(flags);
    }

    public PageContext with(EnumSet<HashAlgorithm> flags) {
        return withOptions(flags);
    }

    /** Первая заданная строка становится именем таблицы, следующая — ключом выделяемой строки. */
    public PageContext with(String text) {
        String value = text == null ? "" : text;
        // Example: with("Orders").with("42") gives name Orders and selected 42, and any further
        // call overwrites selected. An empty first text leaves name empty, so the next call fills
        // name again; a name set through setName sends the first call to selected.
        if (name.isEmpty()) {
            name = value;
        } else {
            selected = value;
        }
        return this;
    }

    public void setRows(TResult rows) {
        this.rows = rows;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public void setKeyColumn(String keyColumn) {
        this.keyColumn = keyColumn == null ? "" : keyColumn;
    }
}
