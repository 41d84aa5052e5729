/*
 * Defines named interface colours as RGB values and hands out SWT Colors from a cache kept on each
 * Display. Every accessor goes through rgb. It takes the current Display, or the default one when
 * there is none, and gets or creates the cache map stored in that Display's data. It creates a
 * Color only when the key is missing or its cached Color was disposed. All cached colours are
 * disposed together when their Display is disposed.
 */
package shop;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Именованные цвета интерфейса. Цвет SWT создаётся на текущем Display при первом обращении
 * и хранится в кэше этого Display (в RAP у каждой сессии свой Display); освобождается вместе с ним.
 */
public enum Colors
{
    BLACK(0, 0, 0),
    BLUE(0, 0, 204),
    BLUE_LIGHT(0, 122, 204),
    CLOVERGREEN(198, 239, 206),
    DARKGREEN(0, 110, 0),
    GREEN(0, 160, 0),
    HEADERBG(226, 232, 240),
    LIGHTBGR(250, 250, 250),
    LIGHTGRAY(240, 240, 240),
    LIGHTGRAYTREE(245, 246, 248),
    LOGINBACKGROUND(232, 240, 254),
    OCEAN(0, 105, 148),
    REALRED(255, 0, 0),
    RED(204, 0, 0),
    WHITE(255, 255, 255),
    YELLOW(255, 255, 128),
    YELLOW2(255, 250, 205),
    TAG_NONE(128, 128, 128),
    TAG_RED(230, 0, 0),
    TAG_ORANGE(255, 140, 0),
    TAG_GREEN(0, 160, 0),
    TAG_BLUE(0, 90, 255),
    TAG_PURPLE(140, 0, 200);

    /**
     * Key under which each Display stores its own cache map in its data.
     */
    private static final String CACHE_KEY = Colors.class.getName();

    private final RGB rgb;

    Colors(int red, int green, int blue) {
        this.rgb = new RGB(red, green, blue);
    }

    /** Цвет SWT этой константы на текущем Display. */
    public Color getColor() {
        return rgb(rgb.red, rgb.green, rgb.blue);
    }

    public Color color() {
        return getColor();
    }

    public Color toColor() {
        return getColor();
    }

    public Color get() {
        return getColor();
    }

    public Color toSwt() {
        return getColor();
    }

    /** Цвет SWT с заданными составляющими на текущем Display (из кэша этого Display). */
    public static Color rgb(int red, int green, int blue) {
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        Map<RGB, Color> colors = cache(display);
        // RGB compares by its components, so equal triples share one cached Color; for example,
        // GREEN and TAG_GREEN are both (0, 160, 0).
        RGB key = new RGB(red, green, blue);
        Color color = colors.get(key);
        if (color == null || color.isDisposed()) {
            color = new Color(display, red, green, blue);
            colors.put(key, color);
        }
        return color;
    }

    @SuppressWarnings("unchecked")
    private static Map<RGB, Color> cache(Display display) {
        Map<RGB, Color> colors = (Map<RGB, Color>) display.getData(CACHE_KEY);
        if (colors == null) {
            Map<RGB, Color> created = new HashMap<>();
            display.setData(CACHE_KEY, created);
            // Registered only once, when the map is first created, so each Display disposes every
            // cached colour exactly when it ends.
            display.disposeExec(() -> created.values().forEach(Color::dispose));
            colors = created;
        }
        return colors;
    }
}
