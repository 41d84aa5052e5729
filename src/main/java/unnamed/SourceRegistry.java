/*
 * Holds one shared Counter array behind a static getter.
 */
package unnamed;

import shop.Counter;

/**
 * Flow state of the record form: an array that is null in a normal run (so its loops run to
 * their end and both groups of fields are built).
 */
public final class SourceRegistry {

	private static volatile Counter[] counters;

	private SourceRegistry() {
	}

	/**
	 * Returns the array itself, not a copy; the field is volatile, so a read sees the latest write
	 * from any thread.
	 */
	public static Counter[] getCounters() {
		return counters;
	}
}
