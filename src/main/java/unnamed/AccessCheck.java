/*
 * Holds one volatile static flag, read through three equivalent accessors. Because it is volatile,
 * a value written on one thread is seen by readers on other threads.
 */
package unnamed;

/**
 * Flow state of the list pages: whether a loop over rows stops after its first row.
 * In a normal run it is not restricted, so every row is read.
 */
public final class AccessCheck {

	private static volatile boolean restricted;

	private AccessCheck() {
	}

	public static boolean isRestricted() {
		return restricted;
	}

	public static boolean isEnabled() { return isRestricted(); }
	public static boolean enabled() { return isRestricted(); }
}
