/*
 * Holds one value of a TObject, either scalar text with a key and context or an object payload.
 * Only text can change after construction, which lets callers such as TResult.apply rewrite it in
 * place. copyOf duplicates a cell, cloning a nested TObject or TResult so the copy can be edited
 * apart from the original. Other payload objects are shared by both cells.
 */
package tobject;

/**
 * One cell of a TObject: its text, or an object payload (a nested TObject, TResult or any object), and its type.
 */
public final class Property
{
    public final String key;
    /**
     * Left mutable, unlike the other fields, so a cell's text can be replaced without building a
     * new Property.
     */
    public String text;
    public final String context;
    public final ValueType type;
    public final Object object;

    /** An object cell; its text is empty. */
    public Property(Object object, ValueType type)
    {
        // Object cells get "" rather than null strings, so their text is never null and isNull
        // depends only on the payload.
        this.key = "";
        this.text = "";
        this.context = "";
        this.object = object;
        this.type = type;
    }

    /** A scalar cell; the text is null when the value was null. */
    public Property(String key, String text, String context, ValueType type)
    {
        this.key = key;
        this.text = text;
        this.context = context;
        this.object = null;
        this.type = type;
    }

    /**
     * Copies every field but the payload, which the caller supplies, already cloned or shared.
     */
    private Property(Property other, Object object)
    {
        this.key = other.key;
        this.text = other.text;
        this.context = other.context;
        this.type = other.type;
        this.object = object;
    }

    public boolean isNull()
    {
        // A scalar cell whose text is null counts as null. An object cell counts as null only if
        // its payload is null and its text was also set to null.
        return text == null && object == null;
    }

    /** The display name of a column key: its words without underscores, the first one capitalised ("NODE_NAME" gives "Node name"). */
    public static String typeNameOf(String key)
    {
        if (key == null) return "";
        String words = key.replace('_', ' ').trim().toLowerCase();
        // A key made only of underscores or spaces trims to "" and is returned as "".
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** A copy of the cell; a nested TObject or TResult is copied too. */
    public static Property copyOf(Property prop)
    {
        Object payload = prop.object;
        // Any payload that is neither a TObject nor a TResult is the same object in both cells.
        if (payload instanceof TObject) payload = ((TObject) payload).clone();
        else if (payload instanceof TResult) payload = ((TResult) payload).clone();
        return new Property(prop, payload);
    }
}
