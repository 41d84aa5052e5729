/*
 * Holds one volatile static flag with a getter and a setter. Because it is volatile, a write is
 * seen by other threads.
 */
package unnamed;

/**
 * Flow state of the rule form: a flag that the form reads before its steps and flips once its
 * tabs are built.
 */
public final class BaseInterceptor {

	private static volatile boolean enabled;

	private BaseInterceptor() {
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}
}
