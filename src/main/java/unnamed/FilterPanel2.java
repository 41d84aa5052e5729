package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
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
import shop.ComboField2;
import shop.Counter;
import shop.DateFormats;
import shop.DateTimeField;
import shop.Widgets;
import shop.QueryBuilder;
import shop.TextField;

import tobject.TObject;

public class FilterPanel2 extends BaseEditor {
    
	// Comboboxes - dropdown int objects
    private final ArrayList<String> statusOptions, categoryOptions, priorityOptions, regionOptions;
    private Widgets baseCombo, statusCombo, includedCombo, excludedCombo, priorityCombo, regionCombo, categoryCombo;
    
	// Date objects
    private CheckBoxField dateRangeCheck;
    private DateTimeField fromDate, toDate, fromTime, toTime;
    
	// Text objects
    private TextField nameField, codeField, noteField, keyField, extraField;
    private CheckBoxField activeCheck;
    
	private final ArrayList<String> includedNames = new ArrayList<>();
    private final ArrayList<String> excludedNames = new ArrayList<>();
    private final ArrayList<String> selectedNames = new ArrayList<>(List.of(""));
    

	private final String baseName;
       
	// Constructor
    public FilterPanel2(Session2 owner, String baseName) throws ServiceException {
        super(owner);
        int mode = Flags.getMode();
		
		// Dropdown selectors
		
        statusOptions = new ArrayList<>(Arrays.asList("", strings[64], strings[48], strings[25], strings[66], strings[2], strings[67]));
        categoryOptions = new ArrayList<>(Arrays.asList("", strings[70], strings[23], strings[32], strings[57], strings[53], strings[31]));
        priorityOptions = new ArrayList<>(Arrays.asList(strings[16], strings[55], strings[17]));
        regionOptions = new ArrayList<>(Arrays.asList(strings[3], strings[13], strings[0], strings[7]));
		
        // Initializing the panel
        setTitle(strings[26]);
        this.baseName = baseName;
        loadFilterNames();
        loadAllowedNames();
        setVisible(true);
        setButtonText(strings[49]);
        if (mode != 0) {
            int count = Counter.get();
            count++;
            Counter.set(count);
        }
    }
    
    private void loadAllowedNames() throws ServiceException {
        int level = Flags.getLevel();
        selectedNames.addAll(DataAccess.getSettings().values(strings[9]));
		
        // Load allowed names
        for (TObject role : DataAccess.getRoles()) {
            String field = role.get(strings[6]);
            String name = role.get(strings[9]);
            if (field.equalsIgnoreCase(strings[20]) || field.equalsIgnoreCase(strings[63]) || field.equalsIgnoreCase(strings[40])) {
                selectedNames.add(name);                
            }
            if (level == 0) {
                break;
            }
        }
    }
        
    private void loadFilterNames() throws ServiceException {
        int level = Flags.getLevel();
        for (TObject filter : DataAccess.getFilters(true)) {
            String filterName = filter.get(strings[72]);
            String configuration = filter.get(strings[61]);
            if (configuration.equalsIgnoreCase(strings[37])) {
                includedNames.add(filterName);
            }
			
            if (configuration.equalsIgnoreCase(strings[50])) {
                excludedNames.add(filterName);
            }
            if (level == 0) {
                break;
            }
        }
    }
    
    private void createDateTimeControls(Composite parent) {
        Composite dateTimeGroup = Widgets.createGroup(parent, strings[1], 1);
        Composite dateTypeChecker = Widgets.createComposite(dateTimeGroup, 2);
        dateRangeCheck = new CheckBoxField(dateTypeChecker, strings[41], false);
        dateRangeCheck.addListener(SWT.Selection, (Listener & Serializable) event -> {
            boolean enabled = dateRangeCheck.isChecked();
            fromDate.setValue(enabled);
            fromTime.setValue(enabled);
            toDate.setValue(enabled);
            toTime.setValue(enabled);
        });
        
        Composite fromToGroup = Widgets.createComposite(dateTimeGroup, 4);
        fromDate = new DateTimeField(fromToGroup, strings[76], LocalDate.of(1990, 1, 1));
        fromTime = new DateTimeField(fromToGroup, strings[45], LocalTime.of(0, 0, 0));
        toDate = new DateTimeField(fromToGroup, strings[8], LocalDate.now());
        toTime = new DateTimeField(fromToGroup, strings[46], LocalTime.now());
        fromDate.setValue(false);
        fromTime.setValue(false);
        toDate.setValue(false);
        toTime.setValue(false);
    }

    @Override
    public void createContents(Composite parent) {
        Composite main = Widgets.createComposite(parent, 2);
        QueryBuilder baseQuery = new QueryBuilder(selectedNames).create();
        baseCombo = new ComboField2(main, baseQuery.withTitle(strings[22]).withDefault(baseName));        
        int level = Flags.getLevel();
        statusCombo = new ComboField(main, strings[56], statusOptions, "");        
        includedCombo = new ComboField(main, strings[74], includedNames, "");        
        excludedCombo = new ComboField(main, strings[27], excludedNames, "");        
        priorityCombo = new ComboField(main, strings[62], priorityOptions, strings[35]);        
        regionCombo = new ComboField(main, strings[38], regionOptions, strings[65]);        
        categoryCombo = new ComboField(main, strings[21], categoryOptions, "");
        nameField = new TextField(main, strings[33], "", 255);
        codeField = new TextField(main, strings[18], "", 255);
        noteField = new TextField(main, strings[42], "", 255);
        keyField = new TextField(main, strings[14], "", 255);
        activeCheck = new CheckBoxField(main, strings[34], false);
        extraField = new TextField(main, strings[58], "", 255);
        createDateTimeControls(parent);
        if (Counter.get() == 0) {
            level++;
            Flags.setLevel(level);
        }
    }

    @Override
    protected boolean writeTo(TObject object) {
        if (!validateField(baseCombo)) return false;
        object.put(strings[9], baseCombo.getText());
        
        if (hasValue(statusCombo)) {
            object.put(strings[43], statusCombo.getText());
        }
        
        if (dateRangeCheck.isChecked()) {
            LocalDateTime startDate = DateTimeField.combineDateAndTime(fromDate, fromTime);
            object.put(strings[51], startDate.format(DateFormats.DATE));
            object.put(strings[29], startDate.format(DateFormats.TIME));
            LocalDateTime endDateTime = DateTimeField.combineDateAndTime(toDate, toTime);
            object.put(strings[68], endDateTime.format(DateFormats.DATE));
            object.put(strings[73], endDateTime.format(DateFormats.TIME));
        }
        
        if (hasValue(excludedCombo)) {
            object.put(strings[59], excludedCombo.getText());
        }
        
        if (hasValue(includedCombo)) { 
            object.put(strings[39], includedCombo.getText());
        }
        
        if (hasValue(priorityCombo)) {
            object.put(strings[11], priorityCombo.getText());
        }
        
        if (hasValue(regionCombo)) {
            object.put(strings[69], regionCombo.getText());
        }
        
        if (hasValue(categoryCombo)) {
            object.put(strings[47], categoryCombo.getText());
        }
        
        if (hasValue(nameField)) {
            object.put(strings[12], nameField.getText());
        }
        
        if (hasValue(codeField)) {
            object.put(strings[5], codeField.getText());
        }
        
        if (hasValue(noteField)) {
            object.put(strings[36], noteField.getText());
        }
        
        if (hasValue(keyField)) {
            object.put(strings[60], keyField.getText());
        }
        
        object.put(strings[15], activeCheck.formatValue(Answer.YES_NO));
        
        if (hasValue(extraField)) {
            object.put(strings[4], extraField.getText());
        }
        
        return true;
    }

    @Override
    protected boolean apply() {
        if (!writeValues(values)) return false;
        if (!Widgets.confirm(strings[75], strings[54] + values.getAsText(strings[19]))) return false;
        try {
            DataAccess.submit(values);
            return true;
        } catch (ServiceException e) {
            return Widgets.showError(e.getMessage());
        }
    }
    private static final String[] strings;
    // Decodes the string table from two encoded blocks, each with its own xor key
    static {
        
        String[] decoded = new String[77];
        int stringsCount = 0;
        String key = "";
        int keySize = "".length();
        char keyChar = '\u0004';
        int keyIndex = -1;
        int xorKey = 61;
        boolean secondPart = false;
        while (true) {
            keyIndex++;
            String comparing = key.substring(keyIndex, keyIndex + keyChar);
            char[] chars = comparing.toCharArray();
            int tempLength = chars.length;
            int tempOffset = 0;
            do {
                chars[tempOffset] = (char) (chars[tempOffset] ^ (xorKey ^ switch (tempOffset % 7) { case 0 -> 107; case 1 -> 62; case 2 -> 5; case 3 -> 83; case 4 -> 78; case 5 -> 66; default -> 106; }));
                tempOffset++;
            } while (tempOffset < tempLength);
            String tempTarget = (new String(chars)).intern();
            decoded[stringsCount++] = tempTarget;
            if ((keyIndex += keyChar) < keySize) {
                keyChar = key.charAt(keyIndex);
                continue;
            }
            if (secondPart) {
                break;
            }
            key = "";
            keySize = "".length();
            keyChar = '\u0011';
            keyIndex = -1;
            xorKey = 2;
            secondPart = true;
        }
        strings = decoded;
        
    }
}
