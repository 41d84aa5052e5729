/*
 * Lists records from the model reached through context, edits them in form dialogs and shows a
 * two-column detail page for the chosen record. Two buttons, found by text from the string table,
 * open a FormFieldsPanel or a DeleteAction and pass what the dialog returns to applyResult.
 * Selecting a row opens a FormFieldsEditor in the same way. A confirmed onDelete sends two of the
 * record's fields to model.update, records the result with Counter and reselects its first object.
 * Each ServiceException is caught and its message shown through Widgets.showError.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.Counter;
import shop.DateFormats;
import shop.Widgets;
import shop.LabelField;

import tobject.TObject;
import tobject.TResult;

class ItemEditPanel extends BasePanel {

    final MainView context;
    private static final String[] STRINGS;

    static {
        // the string table is stored XOR-encoded in two blocks of length-prefixed entries
        int[] mask = {49, 3, 77, 42, 31, 111, 97};
        // The table has thirty-six slots, and count advances once per decoded entry, so entries
        // fill it in order from index 0.
        String[] strings = new String[36];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int entryLength = 2;
        int position = -1;
        int key = 45;
        boolean lastBlock = false;
        while (true) {
            // The pre-increment skips the one-char length prefix, so each entry is read from the
            // char after it.
            position++;
            char[] chars = packed.substring(position, position + entryLength).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with key ^ mask[i % 7], so the pattern repeats every seven
                // chars; char 8 uses mask[1].
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            position += entryLength;
            if (position < packedLength) {
                // The char after an entry holds the next entry's length.
                entryLength = packed.charAt(position);
            } else if (lastBlock) {
                break;
            } else {
                // The second block restarts at position -1 with a fixed first length and its own
                // key.
                packed = "";
                packedLength = packed.length();
                entryLength = 14;
                position = -1;
                key = 117;
                lastBlock = true;
            }
        }
        STRINGS = strings;
    }

    /**
     * context is set before super, so it is already assigned if the base constructor calls an
     * overridden method that reads it.
     */
    ItemEditPanel(MainView context, Composite container, String[] headers) {
        this.context = context;
        super(container, headers);
    }

    @Override
    protected void init() {
        // The intersection cast makes the lambda serializable as well as a Listener.
        getButton(STRINGS[20]).addListener(SWT.Selection, (Listener & Serializable) event -> {
            try {
                // If open throws a ServiceException, applyResult is skipped and only the message
                // is shown.
                applyResult(new FormFieldsPanel(context.model).open());
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        });
        getButton(STRINGS[18]).addListener(SWT.Selection, (Listener & Serializable) event -> {
            try {
                applyResult(new DeleteAction(context.model).open());
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        });
    }

    @Override
    protected TResult loadResult() {
        // After a failed load the panel gets null, once the error has been shown.
        TResult result = null;
        try {
            result = context.model.loadResult();
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        return result;
    }

    @Override
    protected TObject createTemplate() {
        return context.model.find(STRINGS[23]);
    }

    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(this, context.model).start();
    }

    @Override
    protected boolean accepts(TObject data) {
        // Every row is accepted, so this panel filters nothing.
        return true;
    }

    @Override
    public void onNew() {
    }

    @Override
    public void onSelect(TObject instance) {
        applyResult(new FormFieldsEditor(context.model, instance).open());
    }

    @Override
    public void onDelete(TObject instance) {
        // This field's text is appended to the confirmation prompt.
        String delRecord = instance.getAsText(STRINGS[16]);

        if (Widgets.confirm(STRINGS[31] + delRecord)) {
            TResult result = null;
            try {
                // The result is recorded first, then its first object is reselected, which opens
                // the editor through onSelect.
                result = context.model.update(instance.get(STRINGS[34]), instance.get(STRINGS[22]));
                Counter.record(result);
                onSelect(result.first());
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        }
    }

    @Override
    protected void createDetails(Composite pageContainer, TObject instance) {

        // Fields go into the two-column composite that createColumns returns, not into the
        // container passed in.
        pageContainer = createColumns(2);
        new LabelField(pageContainer, instance.getTypeName(STRINGS[34]), instance.get(STRINGS[34])).autoSize();

        DateFormats.addDate(context.model, pageContainer, instance.get(STRINGS[8]));
        new LabelField(pageContainer, instance.getTypeName(STRINGS[26]), instance.get(STRINGS[6]));
        new LabelField(pageContainer, instance.getTypeName(STRINGS[5]), instance.get(STRINGS[2]));
        new LabelField(pageContainer, instance.getTypeName(STRINGS[29]), instance.get(STRINGS[7]) + STRINGS[27]);
        new LabelField(pageContainer, instance.getTypeName(STRINGS[21]), instance.get(STRINGS[1]));
        new LabelField(pageContainer, instance.getTypeName(STRINGS[4]), instance.get(STRINGS[11]));
        new LabelField(pageContainer, instance.getTypeName(STRINGS[33]), instance.get(STRINGS[13]));
        new LabelField(pageContainer, instance.getTypeName(STRINGS[24]), instance.get(STRINGS[15]));
        new LabelField(pageContainer, instance.getTypeName(STRINGS[30]), instance.get(STRINGS[3]));
    }
}
