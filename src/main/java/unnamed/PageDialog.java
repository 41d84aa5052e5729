/*
 * Collects a path and a yes/no flag, then asks the context's REST client to start a retrieval for
 * the shared TResult entries. The path can be typed or picked through a FileSearchPage opened from
 * a button. createContents must run before apply, because apply reads both fields it creates. On
 * success it shows a message and sets the view's autoRefresh flag. On failure it shows the error
 * text from the returned object.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import shop.CheckBoxField;
import shop.TextField;

import tobject.TObject;
import tobject.TResult;

public class PageDialog extends shop.BaseEditor {
    private TextField nameField;
    private CheckBoxField keyField;

    protected final TResult results;
    final SyncTabsView context;

    private static final String[] labels;

    static {
        // Each part is a run of encoded chunks; every chunk after the first is preceded by its length.
        String[] decoded = new String[15];
        int count = 0;
        String[] sources = { "", "" };
        int[] firstLengths = { 20, 25 };
        int[] keys = { 89, 34 };
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int key = keys[part];
            int chunkLength = firstLengths[part];
            int position = 0;
            while (true) {
                char[] chars = source.substring(position, position + chunkLength).toCharArray();
                int j = 0;
                do {
                    int maskValue;
                    // The mask cycles with period seven, so the eighth character (j = 7) reuses
                    // the mask of the first.
                    switch (j % 7) {
                        case 0: maskValue = 31; break;
                        case 1: maskValue = 68; break;
                        case 2: maskValue = 59; break;
                        case 3: maskValue = 113; break;
                        case 4: maskValue = 16; break;
                        case 5: maskValue = 39; break;
                        default: maskValue = 52; break;
                    }
                    // Each character is XORed with the part's key combined with the position mask,
                    // so the same mask gives different results in the two parts.
                    chars[j] = (char) (chars[j] ^ (key ^ maskValue));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= source.length()) {
                    break;
                }
                // The length prefix is a single char read as an int, and position then skips past
                // it. With a first length of 20, the first chunk is 0–19, char 20 holds the next
                // length, and the next chunk starts at 21.
                chunkLength = source.charAt(position);
                position++;
            }
        }
        labels = decoded;
    }

    public PageDialog(final SyncTabsView context, TResult results) {
        super(labels[1]);
        this.context = context;
        this.results = results;
        // The dialog has a fixed 640-pixel width and cannot be resized.
        setResizable(false);
        setWidth(640);
    }

    @Override
    public void createContents(final Composite parent) {
        Composite composite = shop.Widgets.createComposite(parent, 2);

        nameField = new TextField(composite, labels[0], "", 1024);

        Button button = shop.Widgets.createButton(composite, labels[12]);
        shop.Widgets.setWidth(button, 100);
        // The intersection cast makes the lambda implement Serializable as well as Listener.
        button.addListener(SWT.Selection, (Serializable & Listener) (Event event) -> {
            try {
                var dialog = new FileSearchPage(context);
                // The path is copied only when open() reports true; otherwise the typed text stays
                // as it was.
                if (dialog.open()) {
                    nameField.setValue((Object) dialog.selectedPath);
                }
            } catch (IllegalArgumentException e) {
                throw IllegalArgumentExceptionWrapper.throwIllegalArgumentException(e);
            }
        });

        // The button spans both grid columns, and the spacer fills a full row before the checkbox.
        shop.Widgets.setSpan(button, 2);
        shop.Widgets.addSpacer(composite, 10, 2);
        keyField = new CheckBoxField(composite, labels[5], false);
    }

    @Override
    protected boolean apply() {
        // The same current text is stored in every entry, overwriting any earlier value under that
        // key.
        results.forEach(result -> result.put(labels[2], nameField.getText()));
        final TObject trial = context.restClient.startRetrieve(keyField.isChecked(), results);
        try {
            // Any nonzero status value counts as failure, and the dialog returns whatever
            // showError returns.
            if (trial.getInt(labels[8]) != 0) {
                return shop.Widgets.showError(trial.get(labels[4]));
            }
        } catch (IllegalArgumentException e) {
            throw IllegalArgumentExceptionWrapper.throwIllegalArgumentException(e);
        }

        showInfo(labels[13]);
        context.autoRefresh = true;
        return true;
    }

    /**
     * It returns its argument unchanged, so each throw site rethrows the original exception
     * instance.
     */
    private static class IllegalArgumentExceptionWrapper {
        private static IllegalArgumentException throwIllegalArgumentException(IllegalArgumentException e) {
            return e;
        }
    }
}
