package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import app.Answer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.Counter;
import shop.NumberField;
import shop.NumberField2;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;

public class ExportOptionsPage extends BaseEditor {
    private TextField nameField;
    private final ArrayList<String> sizeOptions;
    private final ArrayList<String> typeOptions;
    private ComboField typeCombo;
    private TextField extraField;
    private final ArrayList<String> modeOptions;
    private final ArrayList<String> presetOptions;
    private ComboField modeCombo;
    private TextField valueField;
    private ComboField listCombo;
    private final ArrayList<String> listOptions;
    private final ArrayList<String> filterOptions;
    private CheckBoxField enabledCheck;
    private NumberField2 countSpinner;
    private NumberField limitSlider;
    private TextField startField;
    private TextField endField;
    private ComboField choiceCombo;
    private final ArrayList<String> choiceOptions;
    private final TObject source;
    private static final String[] strings;

    // Decodes the string table: length-prefixed chunks, each XOR-ed with a key and a 7-step mask.
    static
    {
        final String[] values = new String[75];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        decode:
        while (true)
        {
            int key = 126;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true)
            {
                final char[] chars = chunk.toCharArray();
                int index = 0;
                boolean checkDone = chars.length > 1;
                while (true)
                {
                    if (checkDone)
                    {
                        if (chars.length <= index)
                        {
                            final String value = new String(chars).intern();
                            values[count++] = value;
                            if (stage == 0) {
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                } else {
                                    strings = values;
                                    break decode;
                                }
                            } else {
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue decode;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u000f';
                                position = -1;
                            }
                            key = 102;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    final int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 123;
                            break;
                        case 1:
                            mask = 125;
                            break;
                        case 2:
                            mask = 111;
                            break;
                        case 3:
                            mask = 54;
                            break;
                        case 4:
                            mask = 32;
                            break;
                        case 5:
                            mask = 85;
                            break;
                        default:
                            mask = 115;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                    checkDone = true;
                }
            }
        }
    }
    
    public ExportOptionsPage(final Session2 app, final TObject data) {
        super(app);
        final String[] array = { null, null, null };
        array[0] = strings[62];
        array[1] = strings[4];
        array[2] = strings[64];
        this.sizeOptions = new ArrayList<String>(Arrays.asList(array));
        this.typeOptions = new ArrayList<String>(Arrays.asList(new String[] { strings[62], strings[60] }));
        final boolean hasOrder = ReportPage.getOrder() != null;
        this.modeOptions = new ArrayList<String>(Arrays.asList(new String[] { strings[38], strings[12], strings[2] }));
        this.presetOptions = new ArrayList<String>(Arrays.asList(new String[] { strings[50], strings[12] }));
        this.listOptions = new ArrayList<String>(Arrays.asList(new String[] { strings[12], strings[50], strings[40] }));
        this.filterOptions = new ArrayList<String>(Arrays.asList(new String[] { strings[50], strings[56] }));
        this.choiceOptions = new ArrayList<String>(Arrays.asList(new String[] { "", strings[48], strings[10] }));
        this.source = data;
        this.setTitle(strings[7]);
        this.setMessage(strings[26]);
        this.setResizable(true);
        if (hasOrder) {
            Counter.setCount(Counter.getCount() + 1);
        }
    }
    
    @Override
    public void createContents(final Composite composite) {
        final String value = this.source.get(strings[68]);
        try {
            if (value.equalsIgnoreCase(strings[28])) {
                this.buildSizeLayout(composite);
                return;
            }
        }
        catch (IllegalArgumentException ex) {
            throw propagate(ex);
        }
        try {
            if (value.equalsIgnoreCase(strings[33])) {
                this.buildPresetLayout(composite);
                return;
            }
        }
        catch (IllegalArgumentException ex2) {
            throw propagate(ex2);
        }
        this.buildMainLayout(composite);
    }
    
    private void updateModeState() {
        final boolean hasOrder = ReportPage.getOrder() != null;
        try {
            if (this.modeCombo.getValue().equalsIgnoreCase(ExportOptionsPage.strings[12]) || this.modeCombo.getValue().equalsIgnoreCase(ExportOptionsPage.strings[18])) {
                this.valueField.setEnabled(false);
                this.startField.setEnabled(true);
                this.endField.setEnabled(true);
                this.extraField.setEnabled(false);
                if (!hasOrder) {
                    return;
                }
            }
        }
        catch (IllegalArgumentException ex) {
            throw propagate(ex);
        }
        try {
            this.startField.setEnabled(false);
            this.endField.setEnabled(false);
            this.valueField.setEnabled(true);
            this.extraField.setEnabled(true);
        }
        catch (IllegalArgumentException ex3) {
            throw propagate(ex3);
        }
    }
    
    private void createExtraFields(final Composite composite) {
        this.startField = new TextField(composite, ExportOptionsPage.strings[42], "", 100);
        this.startField.setEnabled(false);
        this.endField = new TextField(composite, ExportOptionsPage.strings[73], "", 100);
        this.endField.setEnabled(false);
    }
    
    private void buildMainLayout(final Composite parent) {
        final Composite c = Widgets.createGrid(parent, 2);
        this.nameField = new TextField(c, ExportOptionsPage.strings[29], this.source.get(ExportOptionsPage.strings[9]));
        this.typeCombo = new ComboField(c, ExportOptionsPage.strings[30], this.sizeOptions, "");
        this.typeCombo.addListener(13, (Listener & Serializable) event -> {
            final boolean hasOrder = ReportPage.getOrder() != null;
            try {
                if (this.typeCombo.getValue().equalsIgnoreCase(ExportOptionsPage.strings[3])) {
                    this.limitSlider.setEnabled(true);
                    this.listCombo.getCombo().removeAll();
                    this.listCombo.setItems(this.filterOptions);
                    this.listCombo.setSelectionIndex(0);
                    if (!hasOrder) {
                        return;
                    }
                }
                if (this.listCombo.getCombo().getItemCount() != 3) {
                    this.listCombo.getCombo().removeAll();
                    this.listCombo.setItems(this.listOptions);
                    this.listCombo.setSelectionIndex(0);
                }
            }
            catch (IllegalArgumentException ex) {
                throw propagate(ex);
            }
            this.limitSlider.setEnabled(false);
            this.listCombo.setEnabled(true);
        });
        this.valueField = new TextField(c, ExportOptionsPage.strings[41], "", 250);
        this.extraField = new TextField(c, ExportOptionsPage.strings[70], "", 250);
        this.modeCombo = new ComboField(c, ExportOptionsPage.strings[19], this.modeOptions, ExportOptionsPage.strings[12]);
        this.modeCombo.addListener(13, (Listener & Serializable) event -> this.updateModeState());
        this.listCombo = new ComboField(c, ExportOptionsPage.strings[63], this.listOptions, ExportOptionsPage.strings[56]);
        this.enabledCheck = new CheckBoxField(c, ExportOptionsPage.strings[61], false);
        this.countSpinner = new NumberField2(c, ExportOptionsPage.strings[13], ExportOptionsPage.strings[55], ExportOptionsPage.strings[43], "", 1, 9999);
        (this.limitSlider = new NumberField(c, ExportOptionsPage.strings[24], 50, 0, 100)).setEnabled(false);
        this.createExtraFields(c);
        this.updateModeState();
    }
    
    private void updateFieldState() {
        final boolean hasOrder = ReportPage.getOrder() != null;
        try {
            if (this.modeCombo.getValue().equalsIgnoreCase(ExportOptionsPage.strings[12])) {
                this.valueField.setEnabled(false);
                this.startField.setEnabled(true);
                this.endField.setEnabled(true);
                this.extraField.setEnabled(false);
                if (!hasOrder) {
                    return;
                }
            }
        }
        catch (IllegalArgumentException ex) {
            throw propagate(ex);
        }
        try {
            this.startField.setEnabled(false);
            this.endField.setEnabled(false);
            this.valueField.setEnabled(true);
            this.extraField.setEnabled(true);
        }
        catch (IllegalArgumentException ex3) {
            throw propagate(ex3);
        }
    }
    
    private void buildSizeLayout(final Composite parent) {
        final Composite c = Widgets.createGrid(parent, 2);
        this.nameField = new TextField(c, ExportOptionsPage.strings[29], this.source.get(ExportOptionsPage.strings[9]));
        this.typeCombo = new ComboField(c, ExportOptionsPage.strings[30], this.typeOptions, ExportOptionsPage.strings[62]);
        this.valueField = new TextField(c, ExportOptionsPage.strings[41], "", 250);
        this.extraField = new TextField(c, ExportOptionsPage.strings[70], "", 250);
        this.modeCombo = new ComboField(c, ExportOptionsPage.strings[19], this.presetOptions, ExportOptionsPage.strings[12]);
        this.modeCombo.addListener(13, (Listener & Serializable) event -> this.updateFieldState());
        this.listCombo = new ComboField(c, ExportOptionsPage.strings[63], this.listOptions, ExportOptionsPage.strings[12]);
        this.choiceCombo = new ComboField(c, ExportOptionsPage.strings[45], this.choiceOptions, "");
        this.enabledCheck = new CheckBoxField(c, ExportOptionsPage.strings[61], false);
        this.countSpinner = new NumberField2(c, ExportOptionsPage.strings[47], ExportOptionsPage.strings[55], ExportOptionsPage.strings[43], "", 1, 9999);
        this.createExtraFields(c);
        this.updateFieldState();
    }
    
    private void buildPresetLayout(final Composite parent) {
        final Composite c = Widgets.createGrid(parent, 2);
        this.nameField = new TextField(c, ExportOptionsPage.strings[22], this.source.get(ExportOptionsPage.strings[32]));
        this.typeCombo = new ComboField(c, ExportOptionsPage.strings[59], this.typeOptions, ExportOptionsPage.strings[54]);
        this.valueField = new TextField(c, ExportOptionsPage.strings[37], "", 250);
        this.extraField = new TextField(c, ExportOptionsPage.strings[58], "", 250);
        this.modeCombo = new ComboField(c, ExportOptionsPage.strings[14], this.presetOptions, ExportOptionsPage.strings[21]);
        this.modeCombo.addListener(13, (Listener & Serializable) event -> this.updateFieldState());
        this.listCombo = new ComboField(c, ExportOptionsPage.strings[11], this.listOptions, ExportOptionsPage.strings[12]);
        this.enabledCheck = new CheckBoxField(c, ExportOptionsPage.strings[27], false);
        this.countSpinner = new NumberField2(c, ExportOptionsPage.strings[23], ExportOptionsPage.strings[74], ExportOptionsPage.strings[69], "", 1, 9999);
        this.createExtraFields(c);
        this.updateFieldState();
    }
    
    @Override
    protected boolean writeTo(final TObject tObject) {
        try {
            if (this.source.get(ExportOptionsPage.strings[35]).equalsIgnoreCase(ExportOptionsPage.strings[5])
                    && this.modeCombo.getValue().equalsIgnoreCase(ExportOptionsPage.strings[12])
                    && this.listCombo.getValue().equalsIgnoreCase(ExportOptionsPage.strings[50])) {
                Widgets.showError(ExportOptionsPage.strings[72]);
                return false;
            }
        }
        catch (IllegalArgumentException ex) {
            throw propagate(ex);
        }
        try {
            tObject.put(ExportOptionsPage.strings[9], this.nameField.getText());
            if (!this.isValid(this.typeCombo)) {
                return false;
            }
        }
        catch (IllegalArgumentException ex2) {
            throw propagate(ex2);
        }
        try {
            tObject.put(ExportOptionsPage.strings[67], this.typeCombo.getValue());
            if (this.hasValue(this.valueField)) {
                if (!this.isValid(this.valueField)) {
                    return false;
                }
                tObject.put(ExportOptionsPage.strings[71], this.valueField.getText());
            }
        }
        catch (IllegalArgumentException ex3) {
            throw propagate(ex3);
        }
        try {
            if (this.hasValue(this.modeCombo)) {
                tObject.put(ExportOptionsPage.strings[46], this.modeCombo.getValue());
            }
        }
        catch (IllegalArgumentException ex4) {
            throw propagate(ex4);
        }
        try {
            if (this.hasValue(this.listCombo)) {
                tObject.put(ExportOptionsPage.strings[39], this.listCombo.getValue());
            }
        }
        catch (IllegalArgumentException ex5) {
            throw propagate(ex5);
        }
        try {
            tObject.put(ExportOptionsPage.strings[51], this.enabledCheck.formatValue(Answer.YES_NO));
            tObject.put(ExportOptionsPage.strings[52], this.countSpinner.getValue());
            if (this.hasValue(this.extraField)) {
                tObject.put(ExportOptionsPage.strings[57], this.extraField.getText());
            }
        }
        catch (IllegalArgumentException ex6) {
            throw propagate(ex6);
        }
        try {
            if (this.isValid(this.limitSlider)) {
                tObject.put(ExportOptionsPage.strings[36], this.limitSlider.getValue());
            }
        }
        catch (IllegalArgumentException ex7) {
            throw propagate(ex7);
        }
        try {
            if (this.hasValue(this.startField)) {
                tObject.put(ExportOptionsPage.strings[65], this.startField.getText());
            }
        }
        catch (IllegalArgumentException ex8) {
            throw propagate(ex8);
        }
        try {
            if (this.hasValue(this.endField)) {
                tObject.put(ExportOptionsPage.strings[20], this.endField.getText());
            }
        }
        catch (IllegalArgumentException ex9) {
            throw propagate(ex9);
        }
        try {
            if (this.hasValue(this.choiceCombo)) {
                tObject.put(ExportOptionsPage.strings[0], this.choiceCombo.getValue());
            }
            return true;
        }
        catch (IllegalArgumentException ex10) {
            throw propagate(ex10);
        }
    }
    
    @Override
    protected boolean apply() {
        if (!this.saveValues(this.data)) {
            return false;
        }
        try {
            this.saveValues(DataReader.process(this.data));
            return true;
        }
        catch (ServiceException ex2) {
            Widgets.showError(ex2.getMessage());
            return false;
        }
    }
    
    private static IllegalArgumentException propagate(final IllegalArgumentException ex) {
        return ex;
    }
}
