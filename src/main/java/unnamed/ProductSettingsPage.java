/*
 * Builds a modal two-tab SWT editor for one object fetched through the session, and writes the
 * entered values back into that object. The constructor fills the lookup lists (item names with
 * parallel codes, unit names, category names and tag values) before createContents builds widgets
 * from them, so loading must come first. Selecting a type or toggling the enabled check reloads
 * the dependent item list, and the tag combo switches which of two value groups is enabled. apply
 * copies and checks every field through writeTo, then saves the object and reports the outcome.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.Answer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.Counter;
import shop.DateFormats;
import shop.DateTimeField;
import shop.Widgets;
import shop.NumberField2;
import shop.TextField;
import shop.ValueGroup;

import tobject.TObject;

public class ProductSettingsPage extends BaseEditor {
    /**
     * Holds the 88 strings filled once by the static block; every label, default and property key
     * on the page is read from it by index, so each index must stay in step with the table.
     */
    private static final String[] TEXTS;

    // Decodes the string table: length-prefixed chunks, each character XOR-ed with the part key and a 7-step mask
    static {
        String[] table = new String[88];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first part starts with a chunk length of 2 and key 33; the second part, set up
        // below, starts with 7 and key 101.
        int chunkLength = 2;
        int position = -1;
        int key = 33;
        boolean lastPart = false;
        while (true) {
            // Position starts at -1 and is raised before each read, which also skips the length
            // character that follows every chunk.
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                // The mask restarts at index 0 for each chunk, so it cycles within a chunk rather
                // than across the whole data.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal table entries share one String instance.
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                // The character value itself is taken as the length of the next chunk.
                chunkLength = data.charAt(position);
                continue;
            }
            // lastPart is set only when the second part is loaded, so the loop decodes exactly two
            // parts and stops after the second.
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 7;
            position = -1;
            key = 101;
            lastPart = true;
        }
        TEXTS = table;
    }

    private TextField nameField;
    private ValueGroup categoryList;
    private CheckBoxField activeCheck;
    private ComboField modeCombo;
    private ComboField kindCombo;
    private DateTimeField dateField;
    private DateTimeField timeField;
    private ComboField unitCombo;
    private ComboField groupCombo;
    private CheckBoxField enabledCheck;
    private CheckBoxField flagCheck;
    private TextField noteField;
    private ComboField typeCombo;
    private ValueGroup itemList;
    private NumberField2 timeoutSpinner;
    private ValueGroup tagList;

    /**
     * names and codes are appended together in loadItems, so entry i of each comes from the same
     * item.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> selectedNames = new ArrayList<>();
    private final ArrayList<String> codes = new ArrayList<>();
    private final TObject source;
    private final ArrayList<String> categoryItems = new ArrayList<>();
    private final ArrayList<String> tagSelection = new ArrayList<>();
    private final ArrayList<String> modeItems = new ArrayList<>(
            Arrays.asList("", TEXTS[64], TEXTS[9], TEXTS[85])
    );
    private final ArrayList<String> kindItems = new ArrayList<>(
            Arrays.asList("", TEXTS[44], TEXTS[58], TEXTS[14])
    );
    private ValueGroup optionList;
    private final ArrayList<String> optionItems = new ArrayList<>(
            Arrays.asList(TEXTS[8], TEXTS[50], TEXTS[36])
    );
    private final ArrayList<String> unitItems = new ArrayList<>(List.of(""));
    private final ArrayList<String> groupItems = new ArrayList<>(
            Arrays.asList(TEXTS[28], TEXTS[1], TEXTS[10])
    );
    private final ArrayList<String> tagItems = new ArrayList<>(
            Arrays.asList(TEXTS[22], TEXTS[53])
    );

    /**
     * The lookup lists must be filled here, before createContents, because the combos and value
     * groups are built from them.
     */
    public ProductSettingsPage(Session2 context) throws ServiceException {
        super(context);
        String token = FlowState.mark();
        source = context.getObject(TEXTS[31]);
        loadItems();
        categoryItems.addAll(context.getCategoryNames());
        tagSelection.addAll(context.getSettings().values(TEXTS[62]));
        loadCategories();
        setTitle(TEXTS[77]);
        setMessage(TEXTS[66]);
        setModal(true);
        // When FlowState.mark() returns null, the shared Counter is raised by one for this
        // construction.
        if (token == null) {
            Counter.setValue(Counter.getValue() + 1);
        }
    }

    private void loadCategories() throws ServiceException {
        String token = FlowState.mark();
        // Clearing drops the initial entry, so the unit combo offers only the names read from
        // DataReader.
        unitItems.clear();
        for (TObject entry : DataReader.getUnits()) {
            String name = entry.get(TEXTS[30]);
            // Duplicate unit names are kept once, in first-seen order.
            if (!unitItems.contains(name)) {
                unitItems.add(name);
            }
            // without a token only the first entry is read
            if (token == null) {
                break;
            }
        }
    }

    private void loadItems() throws ServiceException {
        String token = FlowState.mark();
        Iterator<?> iterator = DataReader.getItems().iterator();
        while (iterator.hasNext()) {
            TObject item = (TObject) iterator.next();
            String name = item.get(TEXTS[43]);
            String size = item.get(TEXTS[71]);
            // An item is skipped when its size value matches one table entry or its name matches
            // either of two others; otherwise its name and code are added as a pair.
            if (!(size.equalsIgnoreCase(TEXTS[39])
                    || name.equalsIgnoreCase(TEXTS[63])
                    || name.equalsIgnoreCase(TEXTS[81]))) {
                names.add(item.get(TEXTS[82]));
                codes.add(item.get(TEXTS[84]));
            }
            // without a token only the first entry is read
            if (token == null) {
                break;
            }
        }
    }

    private void loadSelectedItems() throws ServiceException {
        String token = FlowState.mark();
        selectedNames.clear();
        // The code is found by the combo's selection index in codes; with no selection the index
        // is -1 and the method returns with selectedNames left empty.
        String code = typeCombo.getSelectionIndex() < 0 ? "" : codes.get(typeCombo.getSelectionIndex());
        if (code.isBlank()) {
            return;
        }
        for (TObject item : DataReader.getItemsByCode(code)) {
            // With the enabled check on, only items whose tested field matches the table value are
            // added; with it off, every item is added, read under a different key.
            if (enabledCheck.isChecked() && item.get(TEXTS[6]).equalsIgnoreCase(TEXTS[86])) {
                selectedNames.add(item.get(TEXTS[49]));
            }
            if (!enabledCheck.isChecked()) {
                selectedNames.add(item.get(TEXTS[65]));
            }
            // without a token only the first entry is read
            if (token == null) {
                break;
            }
        }
    }

    @Override
    public void createContents(Composite parent) {
        TabFolder tabs = new TabFolder(parent, SWT.NONE);
        tabs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        TabItem mainTab = new TabItem(tabs, SWT.NONE);
        mainTab.setText(TEXTS[87]);
        mainTab.setControl(createMainTab(tabs));

        TabItem extTab = new TabItem(tabs, SWT.NONE);
        extTab.setText(TEXTS[73]);
        extTab.setControl(createOptionsTab(tabs));
    }

    private Control createMainTab(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);

        Composite topGrid = Widgets.createComposite(panel, 2);
        nameField = new TextField(topGrid, source.getTypeName(TEXTS[16]), "", 30).required();

        typeCombo = new ComboField(topGrid, TEXTS[27], names, "");
        // The intersection cast makes the lambda serializable; it refers to itemList, which is
        // assigned further down, and it only runs on a later selection event.
        typeCombo.addListener(SWT.Selection, (Listener & Serializable) e -> {
            try {
                loadSelectedItems();
                itemList.setValues(selectedNames);
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        });

        Composite bottomGrid = Widgets.createSplit(panel, 2);
        Composite leftGrid = Widgets.createComposite(bottomGrid, 2);
        Composite rightGrid = Widgets.createComposite(bottomGrid, 2);

        // selectedNames is still empty at this point, so the list starts blank until a type is
        // chosen.
        itemList = new ValueGroup(leftGrid, selectedNames, TEXTS[51], 8);
        itemList.setHorizontalSpan(2);

        enabledCheck = new CheckBoxField(leftGrid, TEXTS[4], true);
        // Toggling the check reruns the same lookup as the type combo, so the list always reflects
        // both the current type and the check state.
        enabledCheck.addListener(SWT.Selection, (Listener & Serializable) e -> {
            try {
                loadSelectedItems();
                itemList.setValues(selectedNames);
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        });

        // The spinner is created with bounds 0 and 30000.
        timeoutSpinner = new NumberField2(leftGrid, source.getTypeName(TEXTS[74]), TEXTS[78], TEXTS[67], TEXTS[7], 0, 30000, TEXTS[69]);
        flagCheck = new CheckBoxField(leftGrid, TEXTS[48], false);

        modeCombo = new ComboField(leftGrid, TEXTS[12], modeItems, "");
        kindCombo = new ComboField(leftGrid, TEXTS[46], kindItems, TEXTS[2]);

        optionList = new ValueGroup(rightGrid, optionItems, TEXTS[38], 8);
        optionList.setHorizontalSpan(2);
        // The first option is checked by default, so optionList.getText() has a selection even if
        // the user changes nothing.
        optionList.getTable().getItem(0).setChecked(true);

        Composite dateTimeRow = Widgets.createPanel(rightGrid, 4);
        GridData dateTimeData = new GridData(GridData.FILL_HORIZONTAL);
        dateTimeData.horizontalSpan = 2;
        dateTimeRow.setLayoutData(dateTimeData);

        // One reading of the current date-time seeds both fields; LocalDate.from and
        // LocalTime.from each keep only their own half.
        LocalDateTime now = DataReader.getDateTime(false);
        dateField = new DateTimeField(dateTimeRow, TEXTS[15], LocalDate.from(now));
        timeField = new DateTimeField(dateTimeRow, TEXTS[83], LocalTime.from(now));

        groupCombo = new ComboField(rightGrid, TEXTS[13], groupItems, TEXTS[68]);
        unitCombo = new ComboField(rightGrid, TEXTS[55], unitItems, "");
        activeCheck = new CheckBoxField(rightGrid, TEXTS[32], false);

        noteField = new TextField(rightGrid, source.getTypeName(TEXTS[76]), "", 255);
        return panel;
    }

    private Composite createOptionsTab(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);

        Composite topGrid = Widgets.createPanel(panel, 2);
        ComboField tagCombo = new ComboField(topGrid, TEXTS[35], tagItems, TEXTS[29]);
        tagCombo.addListener(SWT.Selection, (Listener & Serializable) e -> {
            // The combo starts on the same value it is compared with, so initially the category
            // list is enabled and the tag list disabled, matching setEnabled(false) below.
            boolean noTags = tagCombo.getValue().equalsIgnoreCase(TEXTS[29]);
            categoryList.setEnabled(noTags);
            tagList.setEnabled(!noTags);
        });

        Composite bottomGrid = Widgets.createComposite(panel, 2);

        categoryList = new ValueGroup(bottomGrid, categoryItems, TEXTS[17], 14);
        tagList = new ValueGroup(bottomGrid, tagSelection, TEXTS[79], 14);
        tagList.setEnabled(false);
        return panel;
    }

    @Override
    protected boolean writeTo(TObject destination) {
        // Checks run in order: name, then categories, then type; a failure returns false at once
        // and the values already put into destination stay there.
        if (!checkRequired(nameField)) {
            return false;
        }
        destination.put(TEXTS[54], nameField.getValue());

        // Category and tag selections are merged, category values first, and at least one is
        // required; otherwise the category table is marked invalid.
        ArrayList<String> allCategories = new ArrayList<>();
        if (hasSelection(categoryList)) {
            allCategories.addAll(categoryList.getValues());
        }
        if (hasSelection(tagList)) {
            allCategories.addAll(tagList.getValues());
        }
        if (allCategories.isEmpty()) {
            markInvalid(categoryList.getTable(), TEXTS[56]);
            return false;
        }

        // The merged values are joined in list order into one string under a single key.
        destination.put(TEXTS[75], String.join("", allCategories));
        if (!checkRequired(typeCombo)) {
            return false;
        }
        destination.put(TEXTS[37], typeCombo.getValue());
        // The item list is written only when something in it is selected; otherwise the key is
        // left as it was in destination.
        if (hasSelection(itemList)) {
            destination.put(TEXTS[57], itemList.getText());
        }

        destination.put(TEXTS[41], timeoutSpinner.getValue());
        destination.put(TEXTS[20], enabledCheck.formatValue(Answer.YES_NO));
        destination.put(TEXTS[52], noteField.getValue());
        destination.put(TEXTS[23], flagCheck.formatValue(Answer.YES_NO));
        destination.put(TEXTS[24], modeCombo.getValue());
        destination.put(TEXTS[42], kindCombo.getValue());

        // Date and time are recombined into one value and then stored under two keys, each
        // formatted with its own pattern.
        LocalDateTime combined = DateTimeField.combineDateAndTime(dateField, timeField);
        destination.put(TEXTS[5], combined.format(DateFormats.DATE));
        destination.put(TEXTS[70], combined.format(DateFormats.TIME));

        destination.put(TEXTS[3], optionList.getText());
        destination.put(TEXTS[25], groupCombo.getValue());
        destination.put(TEXTS[19], unitCombo.getValue());
        destination.put(TEXTS[47], activeCheck.formatValue(Answer.YES_NO));
        return true;
    }

    @Override
    protected boolean apply() {
        // Values go straight into the object loaded in the constructor, so a failed check can
        // leave it partly updated but unsaved.
        if (!writeTo(source)) {
            return false;
        }
        try {
            DataReader.save(source);
        } catch (ServiceException ex) {
            // On a save failure the result is whatever showError returns, and the success message
            // below is not shown.
            return Widgets.showError(ex.getMessage());
        }
        showInfo(TEXTS[26]);
        return true;
    }
}
