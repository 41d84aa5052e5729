/*
 * Picks a display form for one raw server value by its shape. A full match of the date-time
 * pattern goes to DateFormats. A full match of the number pattern is printed with space-grouped
 * digits. Anything else comes back exactly as given. The style overload and toShortText handle
 * their own special case first and otherwise fall back to format. Each call builds its own
 * DecimalFormat, so no formatter is shared.
 */
package shop.func;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

import shop.DateFormats;

/**
 * Вывод одного значения атрибута сервера (в том виде, как его вернул сервер) в ячейке таблицы или в подписи:
 * дата-время - в виде для показа, число - с разделением разрядов, прочий текст - как есть.
 */
public final class ValueFormatter {

	// Вид вывода: денежная сумма, всегда два знака после запятой
	public static final int CURRENCY = 1;

	// Число сервера: знак, цифры, дробная часть через точку или запятую
	private static final Pattern NUMBER = Pattern.compile("-?\\d+([.,]\\d+)?");

	// Дата или дата-время сервера: yyyy-MM-dd[ HH:mm[:ss[.ffffff]]]
	private static final Pattern DATE_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2}([ T]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?)?");

	private ValueFormatter() {
	}

	/**
	 * Значение для показа
	 */
	public static String format(String value) {
		if (value == null) {
			return "";
		}
		String text = value.trim();
		if (DATE_TIME.matcher(text).matches()) {
			return DateFormats.format(text);
		}
		if (NUMBER.matcher(text).matches()) {
			// A comma fraction is turned into a dot before parsing. Example: "12345,678" gives "12
			// 345.68", since at most two decimals are kept.
			return numberFormat(0, 2).format(Double.parseDouble(text.replace(',', '.')));
		}
		// The original value is returned, not the trimmed text, so surrounding spaces survive for
		// text that is neither a date nor a number.
		return value;
	}

	/**
	 * Значение для показа в заданном виде (CURRENCY - число с двумя знаками после запятой)
	 */
	public static String format(String value, int style) {
		String text = value == null ? "" : value.trim();
		if (style == CURRENCY && NUMBER.matcher(text).matches()) {
			// Example: "5" gives "5.00", because the minimum of two fraction digits forces the
			// zeros. Non-numbers go on to format.
			return numberFormat(2, 2).format(Double.parseDouble(text.replace(',', '.')));
		}
		return format(value);
	}

	/**
	 * Краткий вид: у даты-времени только дата, остальное - как в format
	 */
	public static String toShortText(String value) {
		String text = value == null ? "" : value.trim();
		if (DATE_TIME.matcher(text).matches()) {
			// The first 10 characters of any DATE_TIME match are exactly its yyyy-MM-dd part.
			return DateFormats.format(text.substring(0, 10));
		}
		return format(value);
	}

	// Образец числа: разряды через пробел, от min до max знаков после точки
	private static DecimalFormat numberFormat(int min, int max) {
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
		symbols.setGroupingSeparator(' ');
		DecimalFormat format = new DecimalFormat("#,##0", symbols);
		format.setMinimumFractionDigits(min);
		format.setMaximumFractionDigits(max);
		return format;
	}
}
