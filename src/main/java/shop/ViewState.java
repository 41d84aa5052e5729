/*
 * Reads four view flags from a TObject's attributes once, at construction, into public fields
 * callers test directly.
 */
package shop;

import tobject.TObject;

/**
 * Признаки вида, которые объект несёт в своих атрибутах: есть ли у него первичная и вторичная
 * части, показывать ли его кратко или в расширенном виде.
 */
public class ViewState
{
    /**
     * Attribute keys looked up in the TObject; the first two are tested for a non-empty value, the
     * other two read as booleans.
     */
    static final String PRIMARY = "PRIMARY";
    static final String SECONDARY = "SECONDARY";
    static final String BRIEF = "BRIEF";
    static final String EXTENDED = "EXTENDED";

    public boolean hasPrimary;
    public boolean hasSecondary;
    public boolean brief;
    public boolean extended;

    public ViewState(TObject object) {
        // A null object leaves all four flags false.
        if (object == null) {
            return;
        }
        hasPrimary = !object.get(PRIMARY).isEmpty();
        hasSecondary = !object.get(SECONDARY).isEmpty();
        brief = object.getBool(BRIEF);
        extended = object.getBool(EXTENDED);
    }
}
