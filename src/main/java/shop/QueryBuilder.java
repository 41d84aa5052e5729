/*
 * Collects the settings of a combo box in package-private fields that ComboField2 reads; every
 * setter returns this for chaining. Most methods are plain aliases of a few real setters, grouped
 * below: items, label, selected value, empty item, visible row count, and the read-only or
 * editable choice. Settings can come in any order with two exceptions: select(String) depends on
 * whether a label is already set, and readOnly and editable overwrite each other, so the last call
 * wins.
 */
package shop;

import java.util.ArrayList;

import org.eclipse.swt.SWT;

import tobject.TResult;

/**
 * Описание выпадающего списка ComboField2: строки-пункты, подпись, выбранное значение, стиль,
 * число видимых строк, необязательный пустой пункт и разрешение вводить свой текст.
 * Поля читает ComboField2; методы-установщики возвращают этот же объект.
 */
public class QueryBuilder
{
    TResult items = new TResult();
    String labelText = "";
    /**
     * Starts as a plain drop-down; readOnly and editable only add or clear the READ_ONLY bit.
     */
    int style = SWT.DROP_DOWN;
    int visibleItemCount = 10;
    int selectedIndex = -1;
    boolean addEmptyItem = false;
    String emptyText = "";
    String selectedValue = "";
    boolean allowCustomText = false;

    public QueryBuilder(TResult items) {
        // Construction goes through withItems, so a null list gives an empty TResult.
        withItems(items);
    }

    public QueryBuilder(ArrayList<String> items) {
        withItems(items);
    }

    // ---- пункты

    public QueryBuilder withItems(TResult items) {
        this.items = items == null ? new TResult() : items;
        return this;
    }

    /** Пункты из списка строк: у каждого пункта значение и текст совпадают. */
    public QueryBuilder withItems(ArrayList<String> items) {
        // Each call builds a fresh TResult and replaces the items, so addAll also replaces rather
        // than appends.
        TResult rows = new TResult();
        if (items != null) {
            for (String item : items) {
                // The item string serves as both the value and the shown text.
                rows.add(item, item);
            }
        }
        this.items = rows;
        return this;
    }

    public QueryBuilder addAll(ArrayList<String> items) {
        return withItems(items);
    }

    // ---- подпись

    public QueryBuilder withLabel(String label) {
        // Null becomes empty, which select(String) treats as no label yet.
        this.labelText = label == null ? "" : label;
        return this;
    }

    public QueryBuilder label(String label) {
        return withLabel(label);
    }

    public QueryBuilder title(String label) {
        return withLabel(label);
    }

    public QueryBuilder withTitle(String label) {
        return withLabel(label);
    }

    public QueryBuilder build(String label) {
        return withLabel(label);
    }

    public QueryBuilder withQuery(String label) {
        return withLabel(label);
    }

    public QueryBuilder field(String label) {
        return withLabel(label);
    }

    public QueryBuilder withField(String label) {
        return withLabel(label);
    }

    public QueryBuilder column(String label) {
        return withLabel(label);
    }

    public QueryBuilder withColumn(String label) {
        return withLabel(label);
    }

    public QueryBuilder distinctValues(String label) {
        return withLabel(label);
    }

    public QueryBuilder where(String label) {
        return withLabel(label);
    }

    public QueryBuilder load(String label) {
        return withLabel(label);
    }

    public QueryBuilder toItems(String label) {
        return withLabel(label);
    }

    // ---- выбранное значение

    public QueryBuilder withSelected(String value) {
        this.selectedValue = value == null ? "" : value;
        return this;
    }

    public QueryBuilder value(String value) {
        return withSelected(value);
    }

    public QueryBuilder withValue(String value) {
        return withSelected(value);
    }

    public QueryBuilder withDefault(String value) {
        return withSelected(value);
    }

    public QueryBuilder withText(String value) {
        return withSelected(value);
    }

    public QueryBuilder sort(String value) {
        return withSelected(value);
    }

    public QueryBuilder orderBy(String value) {
        return withSelected(value);
    }

    public QueryBuilder from(String value) {
        return withSelected(value);
    }

    /** Первая заданная строка становится подписью, следующая — выбранным значением. */
    public QueryBuilder select(String text) {
        // Example: select("Status").select("open") sets label Status and selected value open, and
        // a third call overwrites the selected value. A withLabel("") beforehand keeps routing the
        // next call to the label.
        return labelText.isEmpty() ? withLabel(text) : withSelected(text);
    }

    // ---- пустой пункт

    /** Добавляет в начало списка пустой пункт с этим текстом. */
    public QueryBuilder append(String text) {
        // Repeated calls keep one empty item, with the last text.
        this.addEmptyItem = true;
        this.emptyText = text == null ? "" : text;
        return this;
    }

    public QueryBuilder add(String text) {
        return append(text);
    }

    // ---- число видимых строк

    public QueryBuilder height(int count) {
        // The count is stored as given, with no range check.
        this.visibleItemCount = count;
        return this;
    }

    public QueryBuilder width(int count) {
        return height(count);
    }

    // ---- только выбор из списка

    public QueryBuilder readOnly() {
        // Clearing allowCustomText keeps the flag consistent with the READ_ONLY style bit.
        this.style |= SWT.READ_ONLY;
        this.allowCustomText = false;
        return this;
    }

    public QueryBuilder build() {
        return readOnly();
    }

    public QueryBuilder create() {
        return readOnly();
    }

    public QueryBuilder prepare() {
        return readOnly();
    }

    public QueryBuilder select() {
        return readOnly();
    }

    public QueryBuilder distinct() {
        return readOnly();
    }

    public QueryBuilder fromSource() {
        return readOnly();
    }

    public QueryBuilder withDefaults() {
        return readOnly();
    }

    // ---- свой текст

    /** Разрешает ввести текст, которого нет среди пунктов (он и показывается, если не найден). */
    public QueryBuilder editable() {
        // Example: readOnly() followed by editable() leaves style DROP_DOWN with custom text
        // allowed.
        this.style &= ~SWT.READ_ONLY;
        this.allowCustomText = true;
        return this;
    }

    public QueryBuilder finish() {
        return editable();
    }
}
