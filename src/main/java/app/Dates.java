/*
 * Holds the shared formatter for date-time text in backup server queries; the private constructor
 * prevents instances.
 */
package app;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Formats of dates and times in the queries to the backup server.
 */
public final class Dates {

	/** A time in the selects of the server: yyyy-MM-dd HH:mm:ss. */
	public static final DateTimeFormatter QUERY_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

	private Dates() {
	}
}
