/*
 * Holds TObject rows in insertion order plus a header of named ints with upper-cased keys, command
 * status strings and a creation time. The shared EMPTY is locked. Its adding methods and setters
 * go through rejected, which logs and does nothing. reset quietly does nothing, and its iterator
 * refuses removal. Row methods that skip the check only touch rows, of which EMPTY has none.
 * Lookups compare case-insensitively through same and read null cells as "". Some methods change
 * this result in place and return it for chaining: filter(Predicate), removeRows, sortBy and
 * apply. Others build a new unlocked result: filter by columns, select, listValues and clone. The
 * search methods return clones, so editing a found row leaves this result unchanged.
 */
package tobject;

import app.AppLogger;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.stream.Stream;

import shop.func.MyShop;

/**
 * An ordered list of TObject rows with a small header: named int attributes, the creation time
 * (renewed by clone) and the status of the server command that produced it (message, info, success).
 */
public final class TResult implements Iterable<TObject>, Cloneable
{
    /**
     * Rows are stored as the given objects, not copies, so a row added here and kept elsewhere
     * changes in both places.
     */
    private final ArrayList<TObject> rows = new ArrayList<>();
    /**
     * Keys are upper-cased by setInt and getInt, so "count" and "COUNT" are the same attribute.
     */
    private final LinkedHashMap<String, Integer> attributes = new LinkedHashMap<>();
    /**
     * Set on construction and by reset. clone builds a new TResult, so a copy gets its own current
     * time.
     */
    private Instant timestamp = Instant.now();
    private String message = "";
    private String info = "";
    private boolean success = true;
    private boolean locked = false;

    /** The shared empty result: read-only, clone() gives a mutable copy. */
    public static final TResult EMPTY = new TResult().lock();


    /**
     * There is no unlock. Copies made by clone start from a new TResult and are therefore never
     * locked.
     */
    private TResult lock() { locked = true; return this; }

    // Like TObject.EMPTY: adding to the shared empty result is refused and logged
    // (operations on its rows are no-ops, as it has none).
    private boolean rejected(String method)
    {
        if (!locked) return false;
        AppLogger.LOGGER_MAIN.write(Level.SEVERE, "TResult.EMPTY is read-only, " + method + " refused in thread " + Thread.currentThread().getName());
        return true;
    }

    private static boolean same(String a, String b)
    {
        // Null equals only null. For example, same("abc", "ABC") is true and same(null, "") is
        // false.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    // The cell's text, "" for a null value.
    private static String text(TObject row, String column)
    {
        String value = row.get(column);
        return value == null ? "" : value;
    }


    // ---- rows

    /** Appends a row (stored as given). */
    public TResult add(TObject row)
    {
        if (rejected("add")) return this;
        rows.add(row);
        return this;
    }

    /** Appends a (value, text) pair row, as TObject.putString writes it. */
    public TResult add(String value, String text)
    {
        return add(new TObject().putString(value, text));
    }

    /** Puts a row at the top. */
    public void insert(TObject row)
    {
        if (rejected("insert")) return;
        // Inserting at index 0 shifts every existing row down by one.
        rows.add(0, row);
    }

    /** Appends all rows of another result (null and EMPTY add nothing). */
    public TResult append(TResult other)
    {
        // A result is never appended to itself, so rows are not doubled. The lock is tested last,
        // so appending nothing to EMPTY logs nothing.
        if (other == null || other == this || other.rows.isEmpty() || rejected("append")) return this;
        rows.addAll(other.rows);
        return this;
    }

    /** Puts the value into the column of every row. */
    public void addColumn(String column, String value)
    {
        // Changes each row object in place, and so any row also held elsewhere.
        rows.forEach(row -> row.put(column, value));
    }

    /** Removes all rows and the header. */
    public void reset()
    {
        // Unlike the setters, this returns quietly without logging for the locked EMPTY.
        if (locked) return;
        rows.clear();
        attributes.clear();
        message = "";
        info = "";
        success = true;
        timestamp = Instant.now();
    }

    public void clear() { reset(); }

    /** Removes the row (matched by its uuid, which clones keep). */
    public void removeObject(TObject row)
    {
        if (row == null) return;
        for (Iterator<TObject> it = rows.iterator(); it.hasNext(); ) {
            TObject r = it.next();
            // Identity is tested first, then the uuid, so a clone of a row removes the stored
            // original. Only the first match is removed.
            if (r == row || r.getUuid().equals(row.getUuid())) { it.remove(); return; }
        }
    }

    /** Keeps only the rows for which the test is true (in place). */
    public TResult filter(Predicate<TObject> test)
    {
        // The test is negated so that removeIf drops the failing rows and keeps the matching ones.
        rows.removeIf(test.negate());
        return this;
    }

    /** A new result of the rows whose two columns equal the two values (ignoring case); this result stays as it is. */
    public TResult filter(String column1, String value1, String column2, String value2)
    {
        // The new result holds the same row objects as this one, so editing them changes both.
        TResult found = new TResult();
        for (TObject row : rows)
            if (same(row.get(column1), value1) && same(row.get(column2), value2)) found.add(row);
        return found;
    }

    /** Drops the rows for which the test is true (in place). */
    public TResult removeRows(Predicate<TObject> test)
    {
        rows.removeIf(test);
        return this;
    }

    /** Stable sort by the column's text, numerically when both values are numbers (in place). */
    public TResult sortBy(String column)
    {
        // List.sort is stable, so rows with equal keys keep their relative order. Missing cells
        // sort as "".
        rows.sort(Comparator.comparing((TObject row) -> text(row, column), TResult::compareText));
        return this;
    }

    // Numbers compare by value and come before texts; texts compare ignoring case.
    private static int compareText(String a, String b)
    {
        Double x = number(a), y = number(b);
        // Example: "10", "9", "abc" and "" sort as 9, 10, "", abc. Numbers compare by value and
        // come first. "" is not a number, so it sorts among the texts before "abc".
        if (x != null && y != null) return Double.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareToIgnoreCase(b);
    }

    private static Double number(String text)
    {
        try {
            // Surrounding spaces are trimmed, so " 12 " counts as the number 12. Empty text fails
            // to parse and counts as text.
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Rewrites the text of every date cell with the function. */
    public void apply(Function<String, String> function)
    {
        // Only DATE cells with non-null text are rewritten, and the new text replaces the old in
        // the same Property object.
        for (TObject row : rows)
            for (Map.Entry<String, Property> entry : row)
                if (entry.getValue().type == ValueType.DATE && entry.getValue().text != null)
                    entry.getValue().text = function.apply(entry.getValue().text);
    }

    /** Adds one row per element of the list text (split as MyShop.toList does), in the column cols[0]. */
    public void load(String text, String[] cols)
    {
        if (rejected("load")) return;
        // Only cols[0] is used. An empty or blank list text adds no rows. Each element is trimmed,
        // and empty ones are skipped by MyShop.toList.
        MyShop.toList(text).forEach(value -> rows.add(new TObject().put(cols[0], value)));
    }


    // ---- reading

    @Override
    public Iterator<TObject> iterator()
    {
        // For the locked EMPTY the iterator's remove throws UnsupportedOperationException. Other
        // results allow removal during iteration.
        return locked ? Collections.unmodifiableList(rows).iterator() : rows.iterator();
    }

    public Stream<TObject> stream()
    {
        return rows.stream();
    }

    /** Number of rows. */
    public int size()
    {
        return rows.size();
    }

    public boolean isEmpty()
    {
        return rows.isEmpty();
    }

    /** The row at the index, or TObject.EMPTY when there is none. */
    public TObject get(int index)
    {
        // An index out of range gives the shared TObject.EMPTY rather than null, so chained reads
        // such as first().get need no null check.
        return index >= 0 && index < rows.size() ? rows.get(index) : TObject.EMPTY;
    }

    /** The first row, or TObject.EMPTY when there is none. */
    public TObject first()
    {
        return get(0);
    }

    /** The column of the first row ("" when empty). */
    public String firstValue(String column)
    {
        return text(first(), column);
    }

    /** A copy of the first row whose column equals the value (ignoring case), else a new empty TObject. */
    public TObject searchObj(String column, String value)
    {
        // The match is cloned, so changes to the returned row do not reach this result. No match
        // gives a fresh TObject, not the shared EMPTY.
        for (TObject row : rows)
            if (same(row.get(column), value)) return row.clone();
        return new TObject();
    }

    /** A copy of the first row whose two columns equal the two values (ignoring case), else a new empty TObject. */
    public TObject searchObj(String column1, String value1, String column2, String value2)
    {
        for (TObject row : rows)
            if (same(row.get(column1), value1) && same(row.get(column2), value2)) return row.clone();
        return new TObject();
    }

    /** The column of the first row whose key column equals the key ("" if none). */
    public String lookup(String keyColumn, String key, String column)
    {
        // A miss reads the column from an empty TObject, and text() turns a null result into "".
        return text(searchObj(keyColumn, key), column);
    }

    /** Whether some row has the value in the column. */
    public boolean contains(String column, String value)
    {
        return rows.stream().anyMatch(row -> same(row.get(column), value));
    }

    /** Whether some row equals the item on all the given columns. */
    public boolean containsMatch(TObject item, String... columns)
    {
        for (TObject row : rows) {
            boolean match = true;
            // Null on both sides counts as equal. With no columns given, any row matches, so a
            // non-empty result returns true.
            for (String column : columns)
                if (!same(row.get(column), item.get(column))) { match = false; break; }
            if (match) return true;
        }
        return false;
    }

    /** Number of rows whose column equals the value. */
    public Long count(String column, String value)
    {
        // Returned boxed because Stream.count gives a long.
        return rows.stream().filter(row -> same(row.get(column), value)).count();
    }

    /** A copy of the rows, for a table that shows them apart from this result. */
    public TResult getRows()
    {
        // Goes through clone, so the copy also has a new timestamp and is never locked.
        return clone();
    }

    /** The column's values in row order. */
    public ArrayList<String> values(String column)
    {
        ArrayList<String> list = new ArrayList<>();
        rows.forEach(row -> list.add(text(row, column)));
        return list;
    }

    /** The column's values as ints, in row order. */
    public ArrayList<Integer> getIntColumn(String column)
    {
        ArrayList<Integer> list = new ArrayList<>();
        rows.forEach(row -> list.add(row.getInt(column)));
        return list;
    }

    /** The column's distinct values, in the order first seen. */
    public LinkedHashSet<String> distinctValues(String column)
    {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        // Null and empty cells both add "", which the set keeps once.
        rows.forEach(row -> set.add(text(row, column)));
        return set;
    }

    /** A new result whose rows carry only the given columns. */
    public TResult select(String... columns)
    {
        TResult result = new TResult();
        for (TObject row : rows) {
            TObject copy = new TObject();
            // Null or missing source cells are stored as "" in the copy, so every selected column
            // is present in each new row.
            for (String column : columns)
                copy.put(column, text(row, column));
            // Added straight to the list of a fresh unlocked result, so no lock check is needed.
            result.rows.add(copy);
        }
        return result;
    }

    /** A new result of (value, text) pair rows taken from two columns, as add(String,String) makes them. */
    public TResult listValues(String valueColumn, String textColumn)
    {
        TResult result = new TResult();
        rows.forEach(row -> result.add(text(row, valueColumn), text(row, textColumn)));
        return result;
    }

    /** The total of the column (empty cells count 0). */
    public double sum(String column)
    {
        double total = 0;
        // Blank cells are skipped before getDouble is called. Example: "2.5", "" and "1" give 3.5.
        for (TObject row : rows)
            if (!row.isBlank(column)) total += row.getDouble(column);
        return total;
    }

    /** The total of the column, rounded to a whole number. */
    public long sumLong(String column)
    {
        // Math.round rounds halves up, so a total of 3.5 gives 4 and -2.5 gives -2.
        return Math.round(sum(column));
    }

    /** The result nested in the column of the first row. */
    public TResult getChild(String key)
    {
        // On an empty result this reads from the shared TObject.EMPTY.
        return first().getResult(key);
    }


    // ---- header

    public void setInt(String name, int value)
    {
        if (rejected("setInt")) return;
        // A null name throws NullPointerException when upper-cased. Setting the same name again
        // replaces the value without changing its order.
        attributes.put(name.toUpperCase(), value);
    }

    /** The named attribute, 0 when not set. */
    public int getInt(String name)
    {
        Integer value = attributes.get(name.toUpperCase());
        // A missing attribute reads as 0, the same as a stored 0.
        return value == null ? 0 : value;
    }

    /** When this result was made (or cloned). */
    public Instant getTimestamp()
    {
        return timestamp;
    }

    /** The message of the server command that produced the result. */
    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        if (rejected("setMessage")) return;
        // Null is stored as "", so getMessage never returns null. The same holds for info.
        this.message = message == null ? "" : message;
    }

    /** Extra information (such as the return code) of the server command. */
    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        if (rejected("setInfo")) return;
        this.info = info == null ? "" : info;
    }

    /** Whether the server command succeeded (true unless set otherwise). */
    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        if (rejected("setSuccess")) return;
        this.success = success;
    }


    /** A deep, mutable copy (rows cloned) with a new timestamp. */
    @Override
    public TResult clone()
    {
        // Starting from a new TResult gives an unlocked copy with the current time. Cloning EMPTY
        // therefore yields an empty result that can be changed.
        TResult copy = new TResult();
        rows.forEach(row -> copy.rows.add(row.clone()));
        // The Integer values cannot change, so copying the map entries is enough to keep the
        // header apart.
        copy.attributes.putAll(attributes);
        copy.message = message;
        copy.info = info;
        copy.success = success;
        return copy;
    }
}
