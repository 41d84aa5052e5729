/*
 * Builds and reads value lists stored as TResult rows whose first cell is the value and second
 * cell is the shown text. The readers rely on the row iterator yielding cells in that order.
 */
package shop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * Списки значений в виде TResult: строки-пары (значение, текст), как их пишет TResult.add(value, text).
 */
public final class ResultUtil {

	private ResultUtil() {
	}

	/** Строки-пары из списка: значение и текст каждой строки равны элементу списка. */
	public static TResult fromList(ArrayList<String> values) {
		final TResult result = new TResult();
		if (values != null) {
			for (final String value : values) {
				// Null elements become empty strings in both cells.
				result.add(value == null ? "" : value, value == null ? "" : value);
			}
		}
		return result;
	}

	/** Значение строки-пары: её первая ячейка. */
	static String valueOf(TObject row) {
		final Iterator<Map.Entry<String, Property>> cells = row.iterator();
		return cells.hasNext() ? textOf(cells.next().getValue()) : "";
	}

	/** Показываемый текст строки-пары: её вторая ячейка (или первая, если ячейка одна). */
	static String textOf(TObject row) {
		final Iterator<Map.Entry<String, Property>> cells = row.iterator();
		String text = "";
		// Reads at most two cells and keeps the last one read. A two-cell row gives its second
		// text, a one-cell row its first, and an empty row an empty string.
		for (int i = 0; i < 2 && cells.hasNext(); i++) {
			text = textOf(cells.next().getValue());
		}
		return text;
	}

	private static String textOf(Property cell) {
		return cell == null || cell.text == null ? "" : cell.text;
	}
}
