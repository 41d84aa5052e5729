/*
 * Holds one private volatile flag behind three accessors; nothing in the class assigns it, so
 * firstOnly and shortForm return false and isEnabled returns true.
 */
package unnamed;

/**
 * Flow flags of the server list and the overview pages. In a normal run the flag is off: loops run
 * to their end and the detail views show every field.
 */
public final class Flags2 {

    private static volatile boolean shortened;

    private Flags2() {
    }

    /** Whether a loop stops after its first pass. */
    public static boolean firstOnly() {
        return shortened;
    }

    /** Whether a loop goes on after a pass. */
    public static boolean isEnabled() {
        return !shortened;
    }

    /** Whether a detail view leaves out its optional fields. */
    public static boolean shortForm() {
        return shortened;
    }
}
