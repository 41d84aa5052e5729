/*
 * Turns numbers and storage sizes into display text with digits grouped by spaces and a dot before
 * the fraction. Each constant holds the power of 1024 that its values are given in. For a size,
 * format converts the absolute value to bytes, then divides by 1024 while moving up the unit list.
 * It then adds the sign and the unit label. DEFAULT has a negative power and skips scaling. The
 * text overloads first parse the text leniently and hand back any non-number unchanged, with null
 * becoming "".
 */
package shop.func;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Вывод чисел и объёмов.
 * Константы задают, в чём дано значение: B, MB, TB - объём в этих единицах, он выводится
 * в наибольших подходящих единицах с подписью ("1.5 GB"); DEFAULT - простое число,
 * выводится с разделением разрядов пробелом ("12 345.5").
 */
public enum Formatter {
	/**
	 * A negative power marks a plain number, which format prints without scaling or a unit label.
	 */
	DEFAULT(-1),
	B(0),
	MB(2),
	TB(4);

	// Подписи единиц объёма, шаг 1024
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	// Знаков после запятой по умолчанию
	private static final int DECIMALS = 2;

	// Степень 1024 единицы значения; -1 - не объём
	private final int power;

	Formatter(int power) {
		this.power = power;
	}

	/**
	 * Значение (объём в единицах unit или число при DEFAULT), не более двух знаков после запятой
	 */
	public static String format(double value, Formatter unit) {
		return format(value, unit, DECIMALS);
	}

	/**
	 * Значение (объём в единицах unit или число при DEFAULT), не более decimals знаков после запятой
	 */
	public static String format(double value, Formatter unit, int decimals) {
		if (unit.power < 0) {
			return numberFormat(decimals).format(value);
		}
		// Worked example: 1536 with MB gives 1536 × 1024² = 1610612736 bytes, which the loop below
		// divides three times to 1.5 at index 3, printed as "1.5 GB".
		double size = Math.abs(value) * Math.pow(1024, unit.power);
		int index = 0;
		// The index bound stops at the last label, so values beyond the largest unit are printed
		// as a large count of that unit rather than running off the array.
		while (size >= 1024 && index < UNITS.length - 1) {
			size /= 1024;
			index++;
		}
		while (size > 0 && size < 1 && index > 0) {
			size *= 1024;
			index--;
		}
		// The sign is added separately because scaling used the absolute value, so -2048 with B
		// gives "-2 KB". Zero stays at index 0 and prints "0 B".
		return (value < 0 ? "-" : "") + numberFormat(decimals).format(size) + " " + UNITS[index];
	}

	/**
	 * Значение, заданное текстом; текст, который не число, возвращается как есть
	 */
	public static String format(String value, Formatter unit) {
		Double number = parse(value);
		// Text that does not parse is returned as given, and null becomes "" instead of null.
		return number == null ? (value == null ? "" : value) : format(number.doubleValue(), unit);
	}

	/**
	 * Счётчик с разделением разрядов
	 */
	public static String format(long count) {
		return numberFormat(0).format(count);
	}

	/**
	 * Число из текста с разделением разрядов, не более двух знаков после запятой;
	 * текст, который не число, возвращается как есть
	 */
	public static String format(String value) {
		return format(value, DEFAULT);
	}

	/**
	 * Число из текста с разделением разрядов, округлённое до целого;
	 * текст, который не число, возвращается как есть
	 */
	public static String formatShort(String value) {
		Double number = parse(value);
		return number == null ? (value == null ? "" : value) : numberFormat(0).format(number.doubleValue());
	}

	// Число из текста (допускаются пробелы и запятая вместо точки); null, если это не число
	private static Double parse(String value) {
		if (value == null) {
			return null;
		}
		// Spaces are removed and a comma becomes a dot, so "12 345,5" parses as 12345.5. The null
		// and empty checks keep Double.valueOf from being called on nothing.
		String text = value.replace(" ", "").replace(',', '.').trim();
		if (text.isEmpty()) {
			return null;
		}
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// Образец числа: разряды через пробел, до decimals знаков после точки
	private static DecimalFormat numberFormat(int decimals) {
		// A new DecimalFormat is built on every call, so no formatter instance is shared between
		// threads. US symbols fix the dot as decimal separator, and the pattern groups digits by
		// three with the grouping character replaced by a space.
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
		symbols.setGroupingSeparator(' ');
		DecimalFormat format = new DecimalFormat("#,##0", symbols);
		// A negative decimals count is clamped to 0, so the value is rounded to a whole number.
		format.setMaximumFractionDigits(Math.max(decimals, 0));
		return format;
	}
}
