package unnamed;

/**
 * The model of the tape library that a DeviceQuery drives, told by the library's type. The two
 * models answer the status and detail queries with different tables, so SetupPage shows other
 * columns for each.
 * <p>
 * The class also holds the flow state that the filter editors read (FilterEditor, FilterPanel2):
 * a mark array that is set in a normal run, a mode and a level that only steer how often a loop
 * runs (a loop stops after its first pass without the marks or at level 0); the level is raised
 * by the pages themselves.
 */
public enum Flags {
    TS3500,
    TS4500;

    private static volatile String[] marks = new String[0];
    private static volatile int mode;
    private static volatile int level = 1;

    /** The mark array of the flow (set in a normal run). */
    public static String[] current() {
        return marks;
    }

    /** The flow mode (0 in a normal run). */
    public static int getMode() {
        return mode;
    }

    /** The flow level (above 0 in a normal run). */
    public static int getLevel() {
        return level;
    }

    public static void setLevel(int value) {
        level = value;
    }
}
