/*
 * Holds named values in insertion order under upper-cased keys. Most values are kept as text
 * tagged with a ValueType, and typed getters parse that text back on demand. Each write first
 * checks the lock flag. The shared EMPTY instance is locked, so writes to it are only logged and
 * change nothing. Date-like text is detected and cut to a fixed length. Nested TObject and TResult
 * values are cloned on insert, and clone() deep-copies every Property while keeping the same uuid.
 */
package tobject;

import app.AppLogger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.regex.Pattern;

import shop.Counter;

public final class TObject implements Cloneable, Iterable<Map.Entry<String, Property>>
{
    /**
     * LinkedHashMap keeps insertion order, which prepend, dump, digest and iteration all rely on.
     */
    private final LinkedHashMap<String, Property> entries = new LinkedHashMap<>();
    /**
     * A fresh random id per instance; clone() overwrites the copy's id with this one, so a clone
     * and its source share it.
     */
    private String uuid = UUID.randomUUID().toString();
    public static final TObject EMPTY;
    private boolean locked = false;
    private static final Pattern pattern;
    private static final DecimalFormat format;
    private static final DecimalFormatSymbols symbols;
    /**
     * Static and shared by every instance; prepend and getCheckCode read it.
     */
    private static int counter;
    private static final String[] strings;


    static { counter = 0;

       // Decodes the string table: each part is a run of length-prefixed, XOR-masked segments.
       String[] decoded = new String[34];
       int count = 0;
       String[] parts = {"", ""};
       int[] firstLengths = {4, 9};
       int[] keys = {9, 74};

       for (int part = 0; part < parts.length; part++) {
           String source = parts[part];
           int sourceLength = source.length();
           int segmentLength = firstLengths[part];
           int index = -1;

           // After each segment the character that follows it gives the next segment's length, and
           // a part ends once the index reaches its length.
           while (true) {
               index++;
               char[] chars = source.substring(index, index + segmentLength).toCharArray();
               int i = 0;
               do {
                   int mask;
                   switch (i % 7) {
                       case 0: mask = 51; break;
                       case 1: mask = 32; break;
                       case 2: mask = 95; break;
                       case 3: mask = 80; break;
                       case 4: mask = 105; break;
                       case 5: mask = 17; break;
                       default: mask = 64; break;
                   }
                   // The mask cycles through seven constants by position and is combined with the
                   // per-part key.
                   chars[i] = (char) (chars[i] ^ (keys[part] ^ mask));
                   i++;
               } while (chars.length > i);

               decoded[count++] = new String(chars).intern();

               index += segmentLength;
               if (index >= sourceLength) break;
               segmentLength = source.charAt(index);
           }
       }
       strings = decoded;

       // This must run after strings is assigned, because pattern and format below read from it;
       // EMPTY itself needs neither.
       EMPTY = new TObject().lock();
       pattern = Pattern.compile(strings[13]);
       format = new DecimalFormat(strings[4]);
       symbols = format.getDecimalFormatSymbols();
    }


    private TObject lock() { locked= true; return this; }


    public static void printEntry(TObject tResult, String key) {

        // The type name is derived from the key string through Property.typeNameOf.
        System.out.println(key+ strings[18] +tResult.get(key)+ strings[15] +tResult.getTypeName(key));
    }



    public static String dump(TObject self) {

        StringBuilder tooltip = new StringBuilder();

            // Writes one line per entry in insertion order: key, separator, stored text.
            self.entries.forEach((key, prop) ->
                    tooltip.append(key).append(strings[26]).append(prop.text).append("\n"));

        return tooltip.toString();
    }


    /**
     * Returns this so fluent put chains keep working on a locked object, while the write is only
     * logged at SEVERE with the thread name.
     */
    private TObject rejectWrite(String key)  { AppLogger.LOGGER_MAIN.write(Level.SEVERE, strings[21]+key+strings[32]+Thread.currentThread().getName()); return this; }
    
    private static void logWarning(String method, String key, String invalidValue)
    {
        AppLogger.LOGGER_MAIN.write(Level.SEVERE, strings[19]+method+strings[26]
                +key+strings[26]+invalidValue+strings[2]+Thread.currentThread().getName());
    }
    
    private static boolean looksLikeDate(String text) {

        // Only texts of 19 to 26 characters are tested against the pattern; anything else is not a
        // date.
        if (text == null || text.length() < 19 || text.length() > 26) return false;

        return pattern.matcher(text).find();
    }


    public String getUuid() {
        return uuid;
    }

    private void setUuid(String uuid) {
        this.uuid = uuid;
    }


    @Override
    public TObject clone() {
        // The copy is a new, unlocked instance, so even a clone of EMPTY accepts writes.
        TObject copy = new TObject();

        entries.forEach((key, prop) ->
                copy.entries.put(key, Property.copyOf(prop)));

        copy.setUuid(getUuid());
        return copy;
    }

    public String digest() {
        try {

            MessageDigest messageDigest = MessageDigest.getInstance(strings[10]);
            // Only each value's text is hashed, in insertion order, using the platform default
            // charset; keys are not included, so two objects with the same texts in the same order
            // give the same digest.
            entries.forEach((key, prop) -> messageDigest.update(prop.text.getBytes()));

            byte[] digest = messageDigest.digest();

            // The digest is wrapped as a positive BigInteger before formatting. A missing
            // algorithm yields an empty string.
            return String.format(strings[6], new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }


    public boolean equalsAny(String key, String... rawValues) {
        // A missing key compares as "", and the comparison ignores case.
        return Arrays.stream(rawValues).anyMatch(v -> get(key).equalsIgnoreCase(v));
    }

    public boolean equalsAny(String key, List<String> rawValue) {
        return rawValue.stream().anyMatch(v -> get(key).equalsIgnoreCase(v));
    }


    public boolean containsAny(String key, String... rawValues) {
        // Case-insensitive substring test; an empty candidate matches any stored text.
        return Arrays.stream(rawValues).anyMatch(v -> get(key).toLowerCase().contains(v.toLowerCase()));
    }

    public boolean containsAny(String key, List<String> rawValue) {
        return rawValue.stream().anyMatch(v -> get(key).toLowerCase().contains(v.toLowerCase()));
    }

    public ValueType getType(String key) {
        // The key must exist; for an absent key entries.get returns null and reading type throws.
        return entries.get(key.toUpperCase()).type;
    }


    public TObject putObject(String key, Object object) {
        if (locked) return rejectWrite(strings[16]+key);

        // The object itself is stored, not a copy or its text.
        entries.put(key.toUpperCase(), new Property(object, ValueType.OBJECT));
        return this;
    }


    public TObject putString(String key, String s) {
        if (locked) return rejectWrite(strings[11]+key);

        // Writes two entries: the given key becomes a value under one fixed name, and s goes under
        // another.
        return putValue(strings[5],key,"").putValue(strings[31],s,"");
    }


    public TObject putNumbered(Integer number, String s)
    {
        if (locked) return rejectWrite(strings[23]+number);

        return putValue(strings[28], number,"").putValue(strings[30],s,"");
    }

    public TObject put(String key, Object o) { return putValue(key,o,""); }


    public TObject putValue(String key, Object value, String context) {
        if (locked) return rejectWrite(strings[17]+key);

        // A null value keeps text null with type STRING. Non-null values of types not handled
        // below end up as empty text.
        String sql = value == null ? null : "";
        ValueType type = ValueType.STRING;
        // Writes trim and upper-case the key, but lookups only upper-case it, so a key stored as "
        // a" is read back as "A".
        key = key.toUpperCase().trim();
        boolean matched = false;


        if (value instanceof String) sql = (String) value;
        if (value instanceof Long) { type = ValueType.LONG; sql = Long.toString((Long)value); matched = true; }
        if (value instanceof Integer) { type = ValueType.INT; sql = Integer.toString((Integer)value); matched = true; }
        if (value instanceof Double) { type = ValueType.DOUBLE; sql = Double.toString((Double)value); matched = true; }
        if (value instanceof Boolean) { type = ValueType.BOOL; sql = ((boolean) value) ? strings[14] : strings[3]; matched = true; }

        // Numbers and booleans stop here, so they never go through the date check.
        if (matched) { entries.put(key, new Property(key, sql, context, type)); return this; }

        // Nested objects are cloned, so later changes to the argument don't reach this entry.
        if (value instanceof TObject) { entries.put(key, new Property(((TObject)value).clone(), ValueType.TOBJECT)); return this; }
        if (value instanceof TResult) { entries.put(key, new Property(((TResult)value).clone(), ValueType.TRESULT)); return this; }


        // Example: a 23-character timestamp that matches the pattern is stored as type DATE with
        // only its first 19 characters.
        if (looksLikeDate(sql)) {
            type = ValueType.DATE;
            sql = sql.substring(0,19);
        }
        entries.put(key, new Property(key, sql, context, type));

        return this;
    }


    public void prepend(String key, String value) {
        if (locked) { rejectWrite(key); return; }

        key = key.toUpperCase();
        // Read before the entries are rebuilt; a nonzero value later bumps the shop Counter by
        // one.
        int code = getCounter();

         // Ich erstelle eine Kopie der aktuellen Einträge.
        LinkedHashMap<String, Property> old = (LinkedHashMap<String, Property>) entries.clone();

        // LinkedHashMap cannot insert at the front, so the map is emptied and refilled with the
        // new key first.
        entries.clear();

        // Ich füge das neue Element als erstes ein.
        entries.put(key, new Property(key, value, "", ValueType.STRING));

        // Dann kommen alle alten Elemente.
        entries.putAll(old);

        if (code != 0) Counter.set(Counter.get()+1);
    }


    public TObject remove(String key) {
        if (locked) { rejectWrite(strings[25]+key); return this; }

        entries.remove(key.toUpperCase());
        return this;
    }

    
    public boolean hasKey(String key) {
        return entries.containsKey(key.toUpperCase());
    }


    public boolean isBlank(String key) {

        key = key.toUpperCase();
        // Missing keys, null text and empty text all count as blank.
        if (entries.containsKey(key) && get(key) != null) return get(key).isEmpty();
        return true;
    }


    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    public boolean isSet(String key) {
        // Returns true when the key is missing, when the value reports isNull(), or when the text
        // equals strings[0] ignoring case.
        return !hasKey(key) || entries.get(key.toUpperCase()).isNull() || get(key).equalsIgnoreCase(strings[0]);
    }


    public Object getObject(String s) {
        try {
            // A missing key makes entries.get return null, and the resulting NullPointerException
            // turns into EMPTY.
            return entries.get(s.toUpperCase()).object;
        } catch (NullPointerException e) {
            return EMPTY;
        }
    }


    public TResult getResult(String key) {
        try {
            return (TResult) entries.get(key.toUpperCase()).object;
        } catch (NullPointerException e) {
            return TResult.EMPTY;
        }
    }


    public String get(String key) {
        return getOrElse(key,"");
    }

    public String getGrouped(String key)
    {
        // An empty regex matches at every position, so the separator goes before, between and
        // after each character; "ab" with separator S becomes "SaSbS".
        return getOrElse(key,"").replaceAll("", strings[29]);
    }

    public String getAsText(String key) {
        return ""+get(key)+"";
    }


    public String getOrDefault(String key, String defaultValue) {
        // Falls back when the key is missing or its text is null or empty.
        if (isBlank(key) || get(key).isEmpty()) return defaultValue;
        return get(key);
    }

    public String getOrEmpty(String key) { return getOrDefault(key, ""); }

    public String getOrElse(String key, String defaultValue) {
        return hasKey(key) ? entries.get(key.toUpperCase()).text : defaultValue;
    }

    public int getInt(String key) { return getIntOr(key, 0); }

    public int getIntOr(String key, int defaultValue) {
        String value = "";

        try {
            // Trimming lets "12 " parse as 12, while "1.5" fails, is logged with the raw text, and
            // returns the default.
            value = get(key);
            // Returns the default value if the text is not a valid int.
            return  Integer.parseInt(value.trim());

        } catch (NumberFormatException e) {
            logWarning(strings[1], key, value);
            return defaultValue;
        }
    }


    public Long getMillis( String key ) { return parseMillis(key, strings[7]); }

    public Long parseMillis( String key, String patt )
    {
        // The parsed local time is taken in the JVM default zone; text that doesn't fit the
        // pattern throws a DateTimeParseException, which is not caught here.
        return parseDateTime(key, patt)
                .atZone(ZoneId.systemDefault()).toInstant()
                .toEpochMilli();
    }

    public LocalDateTime getDateTime( String key )
    {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern( strings[12] );
        return LocalDateTime.parse( get( key ) , formatter);
    }

    public LocalDateTime parseDateTime( String key, String patt )
    {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern( patt );
        return LocalDateTime.parse( get( key ) , formatter);
    }


    public Double getRounded(String key, int zeigeNachkommastellen)
    {
        // BigDecimal.valueOf uses the decimal text of the double, so 2.345 at scale 2 rounds
        // half-up to 2.35.
        return BigDecimal.valueOf(getDoubleOr(key, (double) 0)).setScale(zeigeNachkommastellen, RoundingMode.HALF_UP).doubleValue();
    }

    public Double getDouble(String key) { return getDoubleOr(key, (double) 0); }

    public Double getDoubleOr(String key, Double defaultValue)
    {
        String value = "";

        try {

            // Commas become dots first, so "3,5" parses as 3.5 before the strings[8] pattern
            // strips further characters.
            value = get(key).replace( ',', '.' );
            value = value.replaceAll(strings[8], "");
            // Returns the default value if the text is not a valid double.
            return Double.parseDouble(value.trim());

        } catch (NumberFormatException e) {
            logWarning(strings[24], key, value);
            return defaultValue;
        }
    }


    public String getFormattedLong(String key)
    {
        return getFormattedLong(key, "");
    }

    public String getFormattedLong(String key, String def)
    {
        if (isBlank(key)) {return def;}

        try {
            // The format and symbols are static and shared, and each call sets a space as the
            // grouping separator on them. Any exception returns def.
            symbols.setGroupingSeparator(' ');
            format.setDecimalFormatSymbols(symbols);
            return format.format(getLongOr(key,0L));
        } catch (Exception e) { return def; }
    }

    public String getFormattedDouble(String key, String def)
    {
        if (isBlank(key)) {return def;}

        try {
            double v = getDouble(key);
            symbols.setGroupingSeparator(' ');
            format.setDecimalFormatSymbols(symbols);
            // The value is cut to a long before formatting, so 1234.9 formats as 1234.
            return format.format((long) v);
        } catch (Exception e) { return def; }
    }

    
    public Long getLong(String key) { return getLongOr(key, 0L); }

    public Long getLongOr(String key, Long defaultValue) {
        String value = "";

        try {
            value = get(key);
            // Returns the default value if the text is not a valid long.
            return Long.parseLong( value.trim() );

        } catch (NumberFormatException e) {
            logWarning(strings[20], key, value);
            return defaultValue;
        }
    }

    public boolean getBool(String key) {
        // An absent key is false, but a present key with empty text counts as true.
        if (!hasKey(key)) return false;

        String value = get(key).toUpperCase();

        return
                value.equalsIgnoreCase( strings[22] )
            || value.equals("")
            || value.equalsIgnoreCase( strings[9] )
            || value.equalsIgnoreCase( strings[27] )
            || value.equalsIgnoreCase( strings[33] );
    }


    public boolean isFlagSet(String key) { return getBool(key); }


    public String getTypeName(String key)
    {
        return Property.typeNameOf( key );
    }


    public int size() {
        return entries.size();
    }


    @Override
    public Iterator<Map.Entry<String, Property>> iterator() {

        // The iterator is backed by the live map and follows insertion order.
        return entries.entrySet().iterator();
    }

    private static void addKey(ArrayList<String> list, String key, Property prop) { list.add(key); }
    private static void printEntryOf(TObject tObject, String key, Property prop) { printEntry(tObject, key); }

       public static void setCounter(int counter) { TObject.counter = counter; }
        public static int getCounter() {          return TObject.counter; }


        /**
         * Returns 0x30 only while the shared counter is zero, and 0 otherwise.
         */
        public static int getCheckCode() { return getCounter() == 0 ? 0x30 : 0; }
}
