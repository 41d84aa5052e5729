/*
 * Adds one toggle button per tag, from 1 to ServerSource.TAGS, labelled with the tag's configured
 * name and coloured by TagEditor. Each toggle's state is read from and written to the page
 * context's selection map, keyed by the tag number, and every click refreshes the page so that its
 * filter uses the new state.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.TagEditor;
import tobject.TObject;

/**
 * The tag filter in the filter row of the clients page (SearchResultsView): one toggle per tag, in
 * the tag's colour and with its name from the program's settings. A toggle shows or hides the
 * clients with that tag (with no toggle pressed every client is shown) and filters the page anew.
 */
class ResultsListener {

    private final SearchResultsView page;

    ResultsListener(SearchResultsView page, Composite container, TObject config) {
        this.page = page;
        for (int tag = 1; tag <= ServerSource.TAGS; tag++) {
            addToggle(container, tag, ServerSource.tagName(config, tag));
        }
    }

    private void addToggle(Composite container, int tag, String name) {
        final Button toggle = new Button(container, SWT.TOGGLE);
        toggle.setText(name);
        toggle.setForeground(TagEditor.tagColor(tag));
        // A tag that is missing from the map, or mapped to null, starts unpressed, since only
        // Boolean.TRUE counts as pressed.
        toggle.setSelection(Boolean.TRUE.equals(page.context.selectionMap.get(Integer.valueOf(tag))));
        // Cast to an intersection with Serializable so that the lambda itself is serializable.
        toggle.addListener(SWT.Selection, (Listener & Serializable) event -> {
            page.context.selectionMap.put(Integer.valueOf(tag), Boolean.valueOf(toggle.getSelection()));
            page.refresh();
        });
    }
}
