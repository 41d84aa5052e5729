/*
 * get resolves a name through a per-Display HashMap kept in the display's data and loads the image
 * on a miss or after disposal. Loading tries the class loader paths built from the name. When
 * nothing loads, a shared blank placeholder is stored under the requested name instead, so a
 * missing resource is not searched again while the placeholder lives. All distinct cached images
 * are disposed once when the display is disposed.
 */
package shop;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Картинки и значки из ресурсов программы. Имя ресурса ищется относительно пакета app (рядом с классом
 * App, как прочие ресурсы программы), затем относительно пакета shop; имя с ведущей «/» — от корня classpath.
 * Загруженная картинка хранится в кэше текущего Display и освобождается вместе с ним; если ресурса нет
 * или он не читается, возвращается пустая прозрачная картинка 16×16.
 */
public class IconCache
{
    private static final String CACHE_KEY = IconCache.class.getName();

    private static final int PLACEHOLDER_SIZE = 16;

    /** Картинка ресурса с этим именем на текущем Display. */
    public static Image get(String name) {
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        Map<String, Image> images = cache(display);
        // A null name is keyed as "", which load treats as missing, so it maps to the placeholder.
        String key = name == null ? "" : name;
        Image image = images.get(key);
        if (image == null || image.isDisposed()) {
            image = load(display, key);
            if (image == null) {
                image = placeholder(display, images);
            }
            // Failed loads are cached too, with the placeholder stored under the requested name.
            images.put(key, image);
        }
        return image;
    }

    public static Image getImage(String name) {
        return get(name);
    }

    public static Image getIcon(String name) {
        return get(name);
    }

    private static Image load(Display display, String name) {
        if (name.isEmpty()) {
            return null;
        }
        ClassLoader loader = IconCache.class.getClassLoader();
        // A leading "/" is stripped to give one root path; otherwise "app/" is tried before
        // "shop/".
        String[] paths = name.startsWith("/")
                ? new String[] { name.substring(1) }
                : new String[] { "app/" + name, "shop/" + name };
        for (String path : paths) {
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in != null) {
                    // The first path whose stream opens and decodes wins; a decode failure moves
                    // on to the next path.
                    return new Image(display, in);
                }
            } catch (IOException | RuntimeException e) {
                // ресурс не читается как картинка: пробуем следующее место, затем заглушка
            }
        }
        return null;
    }

    /** Пустая прозрачная картинка, одна на Display. */
    private static Image placeholder(Display display, Map<String, Image> images) {
        // The placeholder sits under the null key, which HashMap allows and which never clashes
        // with a requested name, because get maps null to "".
        Image blank = images.get(null);
        if (blank == null || blank.isDisposed()) {
            // A 1-bit, two-color image whose pixel data starts at index 0 everywhere; making index
            // 0 transparent leaves the whole image clear.
            ImageData data = new ImageData(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, 1,
                    new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
            data.transparentPixel = 0;
            blank = new Image(display, data);
            images.put(null, blank);
        }
        return blank;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Image> cache(Display display) {
        Map<String, Image> images = (Map<String, Image>) display.getData(CACHE_KEY);
        if (images == null) {
            Map<String, Image> created = new HashMap<>();
            display.setData(CACHE_KEY, created);
            // Copied into a set because the placeholder can sit under many keys; each distinct
            // image is disposed once.
            display.disposeExec(() -> new HashSet<>(created.values()).forEach(Image::dispose));
            images = created;
        }
        return images;
    }
}
