/*
 * Each constant holds a face name, a point height and an SWT style. getFont finds the current
 * Display, or the default one off the UI thread, and keeps an EnumMap of created fonts in that
 * display's data. A font is built on first use, or again after disposal, and every cached font is
 * disposed when the display is.
 */
package shop;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Именованные шрифты интерфейса. Шрифт создаётся на текущем Display при первом обращении
 * и хранится в кэше этого Display; освобождается вместе с ним.
 */
public enum Fonts
{
    CONSOLE2("Courier New", 12, SWT.NORMAL),
    CONSOLE3("Courier New", 11, SWT.NORMAL),
    LOGIN("Arial", 14, SWT.NORMAL),
    TAG("Arial", 11, SWT.BOLD),
    TITLE2("Arial", 12, SWT.BOLD),
    TITLE3("Arial", 11, SWT.BOLD),
    TITLESTART("Arial", 20, SWT.BOLD);

    private static final String CACHE_KEY = Fonts.class.getName();

    private final String name;
    private final int height;
    private final int style;

    Fonts(String name, int height, int style) {
        this.name = name;
        this.height = height;
        this.style = style;
    }

    /** Шрифт SWT этой константы на текущем Display. */
    public Font getFont() {
        Display display = Display.getCurrent();
        if (display == null) {
            // Off the UI thread the default display is used, so the font still belongs to a live
            // Display.
            display = Display.getDefault();
        }
        Map<Fonts, Font> fonts = cache(display);
        Font font = fonts.get(this);
        // A disposed cached font is replaced, so a stale font is never returned.
        if (font == null || font.isDisposed()) {
            font = new Font(display, name, height, style);
            fonts.put(this, font);
        }
        return font;
    }

    public Font get() {
        return getFont();
    }

    public Font font() {
        return getFont();
    }

    @SuppressWarnings("unchecked")
    private static Map<Fonts, Font> cache(Display display) {
        // One map per Display, stored as display data under this class's name.
        Map<Fonts, Font> fonts = (Map<Fonts, Font>) display.getData(CACHE_KEY);
        if (fonts == null) {
            Map<Fonts, Font> created = new EnumMap<>(Fonts.class);
            display.setData(CACHE_KEY, created);
            // Registered once, when the map is created, so each font is disposed exactly once with
            // its display.
            display.disposeExec(() -> created.values().forEach(Font::dispose));
            fonts = created;
        }
        return fonts;
    }
}
