/*
 * Holds one static int behind synchronized get and set, with several aliases that all route to
 * those two methods. It also keeps a one-slot array of this class, created when the class loads.
 * The remaining helpers turn a TResult into a boolean and, when there is text and an active shell,
 * into an SWT message box.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import tobject.TResult;

/**
 * Shared flow state: one static counter that starts at 0 (callers only compare it with 0),
 * the element type of the flow arrays (null in normal runs), and the helpers that report
 * the outcome of a server command to the user.
 */
public class Counter
{
    /**
     * Read and written only through the synchronized get and set, so every alias sees the latest
     * value across threads.
     */
    private static int value = 0;

    public static synchronized int get() {
        return value;
    }

    public static synchronized void set(int newValue) {
        value = newValue;
    }

    /**
     * Each alias below delegates to get or set, so the locking stays in one place.
     */
    public static int getCount() { return get(); }

    public static void setCount(int newValue) { set(newValue); }

    public static int current() { return get(); }

    public static int value() { return get(); }

    public static int getValue() { return get(); }

    public static void setValue(int newValue) { set(newValue); }

    public static int state() { return get(); }

    /** The flow array that is set when the class loads (like TabbedSettingsPage2's): never null in normal runs. */
    private static final Counter[] counters = new Counter[1];

    /**
     * Returns the shared array itself; a write into its single slot is seen by every caller.
     */
    public static Counter[] getCounters() {
        return counters;
    }

    /**
     * Shows the message of a server command (information when it succeeded, an error otherwise)
     * and returns whether it succeeded.
     */
    public static boolean check(TResult result) {
        // A null result counts as failure and shows nothing.
        if (result == null) {
            return false;
        }
        boolean success = result.isSuccess();
        String text = result.getMessage();
        // The info text is used only when the message is null or empty.
        if (text == null || text.isEmpty()) {
            text = result.getInfo();
        }
        if (text != null && !text.isEmpty()) {
            // Display.getCurrent is null off the UI thread, so a call from a worker thread shows
            // no box and only returns the flag.
            Display display = Display.getCurrent();
            Shell shell = display == null ? null : display.getActiveShell();
            if (shell != null) {
                // Icon and title follow the success flag; open is modal and returns once the user
                // closes the box.
                MessageBox box = new MessageBox(shell, (success ? SWT.ICON_INFORMATION : SWT.ICON_ERROR) | SWT.OK);
                box.setText(success ? "Information" : "Error");
                box.setMessage(text);
                box.open();
            }
        }
        // The flag is returned whether or not a box was shown.
        return success;
    }

    /** Reports the outcome of a server command to the user. */
    public static void record(TResult result) {
        check(result);
    }

    /** Reports the outcome of a server command given as any result object. */
    public static void increment(Object result) {
        // Anything that is not a TResult, null included, is ignored.
        if (result instanceof TResult) {
            check((TResult) result);
        }
    }
}
