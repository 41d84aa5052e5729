/*
 * show reads the checked rows of the page and offers the tag names 0 through ServerSource.TAGS
 * from the stored configuration. It opens the editor with the first client's tag preselected. When
 * the editor is confirmed, the renamed tags are stored first, and then every client receives the
 * selected tag.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import app.AppBootstrap;
import shop.BasePanel;
import shop.TagEditor;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * Tags the clients checked in a page (or the selected one) with the tag editor (shop.TagEditor):
 * the user picks the tag and may rename the tags. The tags of the clients and the names of the tags
 * are stored in the program's store (see ServerSource); the page reads them when it loads again.
 */
class EditorDialog2 {

    private final BasePanel page;
    private final String title;
    private final String message;

    EditorDialog2(BasePanel page, String title, String message) {
        this.page = page;
        this.title = title;
        this.message = message;
    }

    /** Opens the tag editor for the clients; true when tags were stored. */
    boolean show() {
        final TResult clients = page.getSelectedRows();
        if (clients.isEmpty()) {
            Widgets.showInfo(title.isEmpty() ? "Check the clients to tag first." : title + ": check the clients first.");
            return false;
        }
        final TObject config = AppBootstrap.settings.getConfig();
        final Map<Integer, String> names = new LinkedHashMap<>();
        // The bound is inclusive, so TAGS plus one names are offered, tag 0 among them.
        for (int tag = 0; tag <= ServerSource.TAGS; tag++) {
            names.put(Integer.valueOf(tag), ServerSource.tagName(config, tag));
        }
        // The first client's tag is the starting choice, even when the clients carry different
        // tags.
        final TagEditor editor = new TagEditor(clients, names, Integer.valueOf(clients.first().getInt(ServerSource.TAG)));
        if (!message.isEmpty()) {
            editor.setMessage(message);
        }
        if (!editor.open()) {
            return false;
        }
        // Each edited name is stored, trimmed, under TAG followed by the tag number.
        for (Map.Entry<Integer, String> edit : editor.getEdits().entrySet()) {
            AppBootstrap.settings.setValue(ServerSource.TAG + edit.getKey(), edit.getValue().trim());
        }
        // Every client gets the editor's selected tag, so clients that had different tags end up
        // with the same one.
        for (TObject client : clients) {
            ServerSource.setTag(client, editor.selected.intValue());
        }
        return true;
    }
}
