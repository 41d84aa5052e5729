package unnamed;

/**
 * Flow state of the rule form: a flag, false in a normal run, that the form reads before its steps;
 * it is flipped once its tabs are built only while the counter is raised.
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
