/*
 * Shows a two-field SWT editor in which the user gives a value through one of two combos, one
 * filled from the session's items and one from a settings list. Once either combo holds a
 * non-blank selection, its selection listener disables the other one. writeTo stores a single
 * value, taking the first combo's text over the second's, and apply saves it and then the value
 * that DataReader parses from the stored data.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BaseEditor;
import shop.ComboField;
import shop.Widgets;

import tobject.TObject;

public class PrefixFilterPanel extends BaseEditor {
    /**
     * Both lists start with a blank entry, so that each combo can be cleared; a blank selection
     * re-enables the other combo.
     */
    private final ArrayList<String> firstChoices = new ArrayList<>(List.of(""));
    private final ArrayList<String> secondChoices = new ArrayList<>(List.of(""));
    private Widgets firstCombo;
    private Widgets secondCombo;

    private static final String[] strings;

    // Decodes the string table from two encoded blocks, each with its own seed.
    static {
        String[] choices = new String[18];
        int p = 0;
        String b = "";
        int l = b.length();
        char c = 30;
        int k = 3;
        int i = -1;
        while (true) {
            i++;
            char[] x = b.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                x[j] ^= k ^ (j % 7 == 0 ? 29 : j % 7 == 1 ? 116 : j % 7 == 2 ? 45 : j % 7 == 3 ? 27 : j % 7 == 4 ? 57 : j % 7 == 5 ? 10 : 86);
                j++;
            } while (j < x.length);
            choices[p++] = new String(x).intern();
            if ((i += c) < l) {
                c = b.charAt(i);
            } else if (k == 3) {
                b = "";
                l = b.length();
                c = 11;
                i = -1;
                k = 77;
            } else {
                break;
            }
        }
        strings = choices;
    }

    public PrefixFilterPanel(Session2 context) throws ServiceException {
        super(context);
        setWidth(480);
        setTitle(strings[11]);
        setDescription(strings[7]);
        // The settings values and session items are appended after the blank entry, so index 0
        // stays blank.
        secondChoices.addAll(context.getSettings().values(strings[15]));
        firstChoices.addAll(context.getItems());
        setEnabled(true);
    }

    @Override
    public void createContents(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);
        firstCombo = new ComboField(grid, strings[8], firstChoices, "");
        // For example, choosing any non-blank entry here disables secondCombo, and choosing the
        // blank entry turns it back on.
        firstCombo.addListener(SWT.Selection, (Listener & Serializable) e -> secondCombo.setEnabled(
            firstCombo.getText().equals("")
        ));
        secondCombo = new ComboField(grid, strings[14], secondChoices, "");
        secondCombo.addListener(SWT.Selection, (Listener & Serializable) e -> firstCombo.setEnabled(
            secondCombo.getText().equals("")
        ));
    }

    @Override
    protected boolean writeTo(TObject data) {
        // Both fields are read in turn, so the first combo wins when both are attached, and the
        // empty string is stored when neither is.
        String value = "";
        if (isAttached(secondCombo)) {
            value = secondCombo.getText();
        }
        if (isAttached(firstCombo)) {
            value = firstCombo.getText();
        }
        data.put(strings[5], value);
        return true;
    }

    @Override
    protected boolean apply() {
        // The parse uses a key read back from data after the first save, so the order matters; a
        // ServiceException is shown to the user, and its result is returned.
        if (!saveTo(data)) {
            return false;
        } else try {
            saveTo(DataReader.parseValue(data.get(strings[9])));
        } catch (ServiceException x) {
            return Widgets.showError(x.getMessage());
        }
        return true;
    }
}
