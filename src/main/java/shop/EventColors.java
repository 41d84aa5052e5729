/*
 * Lists schedule event states, each with a label and an RGB triple; the triple feeds both the hex
 * code for charts and the SWT Color obtained through Colors.rgb.
 */
package shop;

import org.eclipse.swt.graphics.Color;

/**
 * Состояния событий расписания: подпись, код цвета для диаграмм (вида «#rrggbb») и цвет SWT.
 */
public enum EventColors
{
    EVENT_COMPLETED("Completed", 0, 166, 90),
    EVENT_MISSED("Missed", 243, 156, 18),
    EVENT_FAILED("Failed", 221, 75, 57),
    EVENT_UNKNOWN("Unknown", 160, 160, 160);

    private final String text;
    private final int red;
    private final int green;
    private final int blue;

    EventColors(String text, int red, int green, int blue) {
        this.text = text;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** Код цвета для элементов диаграмм. */
    public String getCode() {
        // Each component is printed as two lower-case hex digits, so (0, 166, 90) becomes
        // "#00a65a".
        return String.format("#%02x%02x%02x", red, green, blue);
    }

    public String code() {
        return getCode();
    }

    /** Подпись состояния. */
    public String text() {
        return text;
    }

    /** Цвет SWT состояния на текущем Display. */
    public Color getColor() {
        return Colors.rgb(red, green, blue);
    }
}
