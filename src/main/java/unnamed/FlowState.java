package unnamed;

/**
 * Flow state shared by the pages: a token, a mark and two flags that only steer how often a loop
 * runs. In a normal run the token is null, the mark is set and the loop flag is false, so every
 * loop runs to its end; the page flag is set (the pages flip it only while the counter is raised).
 */
public final class FlowState {

	private static volatile String token;
	private static volatile String mark = "";
	private static volatile boolean flag = true;
	private static volatile boolean loopFlag;

	private FlowState() {
	}

	/** The token that stops a loop after its first pass when it is set (null in a normal run). */
	public static String token() {
		return token;
	}

	/** The mark that stops a loop of the product form after its first pass when it is missing (set in a normal run). */
	public static String mark() {
		return mark;
	}

	/** The page flag (set in a normal run). */
	public static boolean flag() {
		return flag;
	}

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
