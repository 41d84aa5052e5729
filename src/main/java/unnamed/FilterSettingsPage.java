package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;
import shop.BaseEditor;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.ComboField;
import shop.NumberField2;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;

public class FilterSettingsPage extends BaseEditor {

    private final ArrayList<String> rChoices, tChoices, vChoices;
    private final BasePanel context;
    private final TObject settings;
    private TextField nameField, filterField, maxField, minField;
    private ComboField rCombo, tCombo, vCombo;
    private CheckBoxField flagBox;
    private NumberField2 limitSpinner;

    private static final String[] strings;


    public FilterSettingsPage(Session2 context, TObject settings, BasePanel panel) {
        super(context);
        rChoices = new ArrayList<>(Arrays.asList(
                strings[8],
                strings[35],
                strings[44]));
        tChoices = new ArrayList<>(Arrays.asList(
                "",
                strings[3],
                strings[41]));
        vChoices = new ArrayList<>(Arrays.asList(
                "",
                strings[34],
                strings[20]));

        this.settings = settings;
        this.context = panel;
        setTitle(strings[39]);
        setDescription(strings[16]);
        setModal(true);
    }

    @Override
    public void createContents(Composite composite) {
        Composite wrap = Widgets.createGrid(composite, 2);

        nameField = new TextField(wrap, strings[13], settings.get(strings[21]));
        String[] keys = context.getResult().values(strings[23]).toArray(new String[0]);
        filterField = new TextField(wrap, strings[0], keys.length == 1 ? keys[0] : "", 32);
        // 24: modify event
        filterField.addListener(24, (Listener & Serializable) event -> {
            tCombo.setEnabled(filterField.isEmpty());
            rCombo.setEnabled(filterField.isEmpty());
        });
        tCombo = new ComboField(wrap, strings[28], tChoices, strings[3]);
        // 13: selection event
        tCombo.addListener(13, (Listener & Serializable) event -> {
            rCombo.setEnabled(tCombo.getValue().equalsIgnoreCase(strings[42]) || tCombo.getValue().equalsIgnoreCase(strings[2]));
        });
        String joinedValues = keys.length > 1 ? String.join("", keys) : "";
        maxField = new TextField(wrap, strings[7], joinedValues, 1000);
        minField = new TextField(wrap, strings[22], "", 1000);
        rCombo = new ComboField(wrap, strings[19], rChoices, strings[29]);
        vCombo = new ComboField(wrap, strings[33], vChoices, "");
        flagBox = new CheckBoxField(wrap, strings[5], false);
        limitSpinner = new NumberField2(wrap, strings[25], strings[1], strings[9], "", 1, 9999);
    }

    @Override
    protected boolean writeTo(TObject settings) {
        settings.put(strings[24], nameField.getValue());
        if (isShown(filterField) && !filterField.isEmpty()) {
            settings.put(strings[30], filterField.getValue());
        }
        if (isShown(rCombo)) {
            settings.put(strings[36], rCombo.getValue());
        }
        if (isShown(tCombo) && !tCombo.isEmpty()) {
            settings.put(strings[4], tCombo.getValue());
        }
        if (isShown(tCombo) && !vCombo.isEmpty()) {
            settings.put(strings[40], vCombo.getValue());
        }
        settings.put(strings[10], flagBox.formatValue(Answer.YES_NO));
        settings.put(strings[11], limitSpinner.getValue());
        if (isShown(maxField) && !maxField.isEmpty()) {
            settings.put(strings[27], maxField.getValue());
        }
        if (isShown(minField) && !minField.isEmpty()) {
            settings.put(strings[14], minField.getValue());
        }
        return true;
    }

    @Override
    protected boolean apply() {
        if (!store(item)) {
            return false;
        }
        try {
            setResult(DataReader.create(item));
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return false;
        }
        return true;
    }

    // Decodes the string table used by this page.
    static {
        String[] decoded = new String[45];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u000b';
        int index = -1;
        int key = 21;
        boolean secondPart = false;

        while (true) {
            index++;
            String part = data.substring(index, index + partLength);
            char[] chars = part.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);

            decoded[count++] = new String(chars).intern();
            index += partLength;
            if (index < dataLength) {
                partLength = data.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u001e';
            index = -1;
            key = 27;
            secondPart = true;
        }
        strings = decoded;
    }
}
