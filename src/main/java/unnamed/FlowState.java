/*
 * Keeps static volatile flow values behind accessors. Only flag has a setter; token, loopFlag and
 * markers are private and never assigned in this class, so they keep null, false and null.
 */
package unnamed;

/**
 * Flow state shared by the pages: a token and two flags that only steer how often a loop runs.
 * In a normal run the token is null and the loop flag is false, so every loop runs to its end;
 * the page flag is flipped by the pages themselves.
 */
public final class FlowState {

	private static volatile String token;
	private static volatile boolean flag;
	private static volatile boolean loopFlag;

	private FlowState() {
	}

	/** The token that stops a loop after its first pass when it is set (null in a normal run). */
	public static String token() {
		return token;
	}

	/** The page flag. */
	public static boolean flag() {
		return flag;
	}

	/**
	 * The only writer of flag; because the field is volatile, readers on any thread see the new
	 * value.
	 */
	public static void setFlag(boolean value) {
		flag = value;
	}

	/** The flag that stops a loop after its first pass when it is set (false in a normal run). */
	public static boolean loopFlag() {
		return loopFlag;
	}

	private static volatile shop.Counter[] markers;

	/** The flow array that stops a loop after its first pass when it is set (null in a normal run). */
	public static shop.Counter[] markers() {
		return markers;
	}
}
