/*
 * Builds a two-column SWT editor with fields chosen from fixed lists, from source records returned
 * by DataReader, and from items that depend on the selected source. The constructor fills the
 * choice lists before createContents builds the widgets on them. Picking a source reloads
 * secondaryItems and pushes them into itemList. writeTo copies the field texts into a TObject,
 * skipping unattached optional fields, and apply saves that object and then the values DataReader
 * derives from it.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;

import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.Widgets;
import shop.ValueGroup;

import tobject.TObject;

public class ListEditorPanel extends BaseEditor {
    private final ArrayList<String> nameChoices;
    /**
     * keys and values are parallel lists: entry n of keys is the label shown in sourceCombo, and
     * entry n of values is the value passed on for that label. Both start with one blank entry so
     * that index 0 means no source.
     */
    private final ArrayList<String> keys;
    private final ArrayList<String> values;
    /**
     * Owned by this panel and shared with itemList, which is built on this same list and refilled
     * after each reload.
     */
    private final ArrayList<String> secondaryItems;
    private final ArrayList<String> typeChoices;
    private ComboField primaryCombo;
    private CheckBoxField flagCheckbox;
    private ComboField sourceCombo;
    private ValueGroup itemList;
    private ComboField modeCombo;

    private static final String[] strings;

    // Decodes the string table from two encoded blocks, each with its own seed.
    static {
        String[] choices = new String[39];
        int p = 0;
        String b = "";
        int l = b.length();
        char c = 8;
        int k = 92;
        int i = -1;
        while (true) {
            i++;
            // c is the length of the next chunk; after each chunk the character that follows it
            // gives the next length.
            char[] x = b.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                // Each character is XORed with the block seed k and with one of seven constants
                // chosen by its position modulo 7.
                x[j] ^= k ^ (j % 7 == 0 ? 1 : j % 7 == 1 ? 94 : j % 7 == 2 ? 23 : j % 7 == 3 ? 26 : j % 7 == 4 ? 113 : j % 7 == 5 ? 81 : 90);
                j++;
            } while (j < x.length);
            choices[p++] = new String(x).intern();
            if ((i += c) < l) {
                c = b.charAt(i);
            } else if (k == 92) {
                b = "";
                l = b.length();
                c = 4;
                i = -1;
                k = 32;
            } else {
                break;
            }
        }
        strings = choices;
    }

    public ListEditorPanel(Session2 context) throws ServiceException {
        super(context);
        nameChoices = new ArrayList<>(Arrays.asList(new String[] {
            strings[13], strings[10], strings[7], strings[14],
            strings[32], strings[18], strings[24]
        }));
        keys = new ArrayList<>(List.of(""));
        values = new ArrayList<>(List.of(""));
        secondaryItems = new ArrayList<>();
        typeChoices = new ArrayList<>(Arrays.asList(new String[] {
            strings[6], strings[33]
        }));
        // Runs before any widget exists, so sourceCombo is built on the full keys list; a read
        // failure makes the constructor throw.
        loadSourceKeys();
        setTitle(strings[3]);
        setDescription(strings[25]);
        setEnabled(true);
    }

    private void loadSourceKeys() throws ServiceException {
        // A record is kept only when its name differs from one excluded name and its mode matches
        // neither excluded mode. Each kept record adds to keys and values together, so the two
        // lists stay the same length.
        for (TObject source : DataReader.readAll()) {
            String name = source.get(strings[17]);
            String mode = source.get(strings[34]);
            if (
                !name.equalsIgnoreCase(strings[37]) &&
                !mode.equalsIgnoreCase(strings[16]) &&
                !mode.equalsIgnoreCase(strings[4])
            ) {
                keys.add(name);
                values.add(source.get(strings[21]));
            }
        }
    }

    private void reloadSecondary() throws ServiceException {
        // The selection index maps straight into values, so choosing the blank entry at index 0
        // reads entries for the blank value.
        String checked = values.get(sourceCombo.getSelectionIndex());
        secondaryItems.clear();
        for (TObject source : DataReader.readEntries(checked)) {
            if (!source.get(strings[1]).equalsIgnoreCase(strings[12])) {
                secondaryItems.add(source.get(strings[23]));
            }
        }
    }

    @Override
    public void createContents(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);
        primaryCombo = new ComboField(grid, strings[35], nameChoices, strings[31]);
        flagCheckbox = new CheckBoxField(grid, strings[28], false);
        sourceCombo = new ComboField(grid, strings[5], keys, "");
        // itemList is assigned only after this listener is added; that is fine because the handler
        // runs on a later selection. A read failure is shown as an error and leaves itemList
        // unchanged.
        sourceCombo.addListener(SWT.Selection, (Listener & Serializable) e -> {
            try {
                reloadSecondary();
                itemList.setValues(secondaryItems);
            } catch (ServiceException x) {
                Widgets.showError(x.getMessage());
            }
        });
        modeCombo = new ComboField(grid, strings[20], typeChoices, strings[29]);
        itemList = new ValueGroup(grid, secondaryItems, strings[26], 10);
        itemList.setHorizontalSpan(2);
    }

    @Override
    protected boolean writeTo(TObject data) {
        data.put(strings[0], primaryCombo.getText());
        if (isAttached(flagCheckbox)) {
            data.put(strings[30], flagCheckbox.formatValue(Answer.YES_NO));
        }
        if (isAttached(sourceCombo)) {
            data.put(strings[15], sourceCombo.getText());
        }
        if (isAttached(itemList)) {
            data.put(strings[27], itemList.getText());
        }
        data.put(strings[36], modeCombo.getText());
        return true;
    }

    @Override
    protected boolean apply() {
        // The second save runs only when the first one succeeds; a lookup failure is reported
        // through showError, and its result becomes the return value.
        if (!saveTo(data)) {
            return false;
        } else try {
            saveTo(DataReader.readValues(data));
        } catch (ServiceException x) {
            return Widgets.showError(x.getMessage());
        }
        return true;
    }
}
