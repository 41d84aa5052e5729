package unnamed;

import java.io.Serializable;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.CheckBoxField;
import shop.ComboField;
import shop.NumberField;
import shop.NumberField2;
import shop.TextField;
import shop.Widgets;

import tobject.TResult;

public class ItemEditor extends ExportFilter {

    public ItemEditor(final Session2 session2) throws ServiceException {
        super(session2);
        object = session2.getObject(db[40]);
        setCaption(db[35]);
        setDescription(db[32]);
    }

    @Override
    public void createContents(Composite parent) {
        final Composite comboComposite = Widgets.createRow(parent, 2);
        comboComposite.setLayoutData(new GridData(64));
        endDate = new ComboField(comboComposite, db[75], primaryKeys, db[29]);
        final Composite bodyComposite = Widgets.createGrid(parent, 2);
        // Rebuilds the body whenever another type is selected
        endDate.addListener(13, (Listener & Serializable) (e) -> {
            final String typeName = endDate.getText().toUpperCase();
            Widgets.clear(bodyComposite);
            if (typeName.equalsIgnoreCase(db[33])) {
                createStandardSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[45])) {
                createExtendedSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[58])) {
                createBasicSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[50])) {
                createOptionSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[61])) {
                createSummarySection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[5])) {
                createRemoteSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[69])) {
                createAdvancedSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[54])) {
                createCompactSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[12])) {
                createListSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[66])) {
                createMinimalSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[13])) {
                createDetailedSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[21])) {
                createSimpleSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[70])) {
                createCheckedSection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[63])) {
                createQuantitySection(bodyComposite);
            }
            if (typeName.equalsIgnoreCase(db[60])) {
                createPlainSection(bodyComposite);
            }
            bodyComposite.layout(true);
            initializeBounds();
        });
        endDate.fireSelection();
    }

    private TextField createInputField(Composite notePad, final String temp) {
        return new TextField(notePad, db[42], temp, 15).setFormat(db[31]);
    }

    private void createNoteField(Composite notePad) {
        lineItems = new NumberField2(notePad, object.getTypeName(db[78]), db[68], db[0], db[0], 0, 4096);
        lineItems.setMode(1);

    }


    private void createQuantityFields(Composite composite) {
        total = new NumberField(composite, object.getTypeName(db[74]), 60, 0, 9999, db[37]);
        subtotal = new NumberField(composite, object.getTypeName(db[3]), 60, 0, 9999, db[11]);
    }

    private void createCommonFields(Composite body) {
        nameField = new TextField(body, object.getTypeName(db[26]), "", 30).required();
        extraKeysField = new ComboField(body, object.getTypeName(db[48]), extraKeys, "");
    }

    private void createStandardSection(Composite body) {
        createCommonFields(body);
        priority = new ComboField(body, object.getTypeName(db[4]), nameColumns, db[28]);
        quantity = createInputField(body, "");
        reference = new TextField(body, object.getTypeName(db[57]), db[77], 8);
        createQuantityFields(body);
        createNoteField(body);
    }

    private void createExtendedSection(Composite body) {
        createCommonFields(body);
        activeFlag = new CheckBoxField(body, object.getTypeName(db[14]), false);
        flagField = new ComboField(body, object.getTypeName(db[64]), flagColumns, db[41]);
        priority = new ComboField(body, object.getTypeName(db[4]), valueColumns, db[28]);
        quantity = createInputField(body, "");
        reference = new TextField(body, object.getTypeName(db[57]), db[77], 8);
        createQuantityFields(body);
        createNoteField(body);
        codeField = new ComboField(body, object.getTypeName(db[2]), codeColumns, db[67]);
    }

    private void createBasicSection(Composite body) {
        createCommonFields(body);
        priority = new ComboField(body, object.getTypeName(db[4]), detailColumns, db[28]);
        quantity = createInputField(body, "");
        reference = new TextField(body, object.getTypeName(db[57]), db[77], 8);
        createQuantityFields(body);
        createNoteField(body);
    }

    private void createOptionSection(Composite body) {
        createCommonFields(body);
        activeFlag = new CheckBoxField(body, object.getTypeName(db[14]), false);
        priority = new ComboField(body, object.getTypeName(db[4]), summaryColumns, db[28]);
        quantity = createInputField(body, "");
        reference = new TextField(body, object.getTypeName(db[57]), db[77], 8);
        createQuantityFields(body);
        createNoteField(body);
    }

    private void createSummarySection(Composite body) {
        nameField = new TextField(body, object.getTypeName(db[26]), "", 30).required();
        amount = new TextField(body, object.getTypeName(db[36]), "", 255);
        region = new TextField(body, db[52], "", 15);
        createNoteField(body);
    }

    private void createAdvancedSection(Composite body) {
        nameField = new TextField(body, object.getTypeName(db[26]), "", 30).required();
        try {
            TResult weightList = reader.loadResult();
            weight = new ComboField(body, object.getTypeName(db[20]), weightList.values(db[43]), "");
        } catch (ServiceException ex) {
        }
        if (reader.hasOption(db[18])) {
            height = new ComboField(body, object.getTypeName(db[30]), tags, db[34]);
        }
    }

    private void createRemoteSection(Composite body) {
        createCommonFields(body);
        activeFlag = new CheckBoxField(body, object.getTypeName(db[14]), false);
        priority = new ComboField(body, object.getTypeName(db[4]), hiddenColumns, db[28]);
        quantity = createInputField(body, "");
        reference = new TextField(body, object.getTypeName(db[57]), db[77], 8);
        createQuantityFields(body);
        createNoteField(body);
    }

    private void createListSection(Composite body) {
        nameField = new TextField(body, object.getTypeName(db[8]), "", 30).required();
        maxRows = new NumberField(body, object.getTypeName(db[79]), 20, 1, 4096);
        status = createInputField(body, db[27]);
        owner = new TextField(body, object.getTypeName(db[51]), "", 200);
        approvalFlag = new CheckBoxField(body, object.getTypeName(db[39]), false);
    }

    private void createMinimalSection(Composite body) {
        createCommonFields(body);
        quantity = createInputField(body, "");
        createQuantityFields(body);
        createNoteField(body);
    }

    private void createDetailedSection(Composite body) {
        createCommonFields(body);
        activeFlag = new CheckBoxField(body, object.getTypeName(db[14]), false);
        priority = new ComboField(body, object.getTypeName(db[4]), typeColumns, db[28]);
        sortOrderField = new ComboField(body, object.getTypeName(db[76]), sortColumns, db[71]);
        quantity = createInputField(body, "");
        reference = new TextField(body, object.getTypeName(db[57]), db[77], 8);
        createQuantityFields(body);
        createNoteField(body);

        codeField = new ComboField(body, object.getTypeName(db[19]), codeColumns, db[65]);
    }

    private void createCompactSection(Composite body) {
        createCommonFields(body);
        activeFlag = new CheckBoxField(body, object.getTypeName(db[17]), false);
        priority = new ComboField(body, object.getTypeName(db[24]), optionalColumns, db[1]);
        quantity = createInputField(body, "");
        reference = new TextField(body, object.getTypeName(db[9]), db[25], 8);
        createQuantityFields(body);
        createNoteField(body);
    }

    private void createSimpleSection(Composite body) {
        createCommonFields(body);
        quantity = createInputField(body, "");
        reference = new TextField(body, object.getTypeName(db[57]), db[77], 8);
        createQuantityFields(body);
        createNoteField(body);
    }

    private void createCheckedSection(Composite body) {
        createCommonFields(body);
        createStandardSectionHelper(body);
        archivedFlag = new CheckBoxField(body, db[10], true);
        archivedFlag.addListener(13, (Listener & Serializable) (e) -> {
            status.setEnabled(!archivedFlag.isChecked());
        });
        status = createInputField(body, "");
        status.setEnabled(false);
        createStandardSectionHelper(body);
        createQuantityFields(body);
        createNoteField(body);
    }

    private void createQuantitySection(Composite body) {
        nameField = new TextField(body, object.getTypeName(db[26]), "", 30).required();
        sortColumnsField = new ComboField(body, object.getTypeName(db[47]), warnings, "");
        status = createInputField(body, db[15]);
        taxField = new NumberField(body, object.getTypeName(db[16]), 10, 1, 1000, db[11]);
        discountField = new NumberField(body, object.getTypeName(db[53]), 30, 1, 1000, db[23]);
        reference = new TextField(body, object.getTypeName(db[57]), db[77], 8);
        total = new NumberField(body, object.getTypeName(db[62]), 60, 0, 9999, db[11]);
        maxRows = new NumberField(body, object.getTypeName(db[78]), 1, 1, 4096, db[11]);
    }

    private void createPlainSection(Composite body) {
        createCommonFields(body);
        activeFlag = new CheckBoxField(body, object.getTypeName(db[14]), true);
        priority = new ComboField(body, object.getTypeName(db[4]), createdDate, db[28]);
        reference = new TextField(body, object.getTypeName(db[57]), db[77], 8);
        quantity = createInputField(body, "");
        createQuantityFields(body);
        createNoteField(body);
    }

    @Override
    protected boolean isInputValid() {
        boolean isvalid;
        if (!validate(object)) {
            return false;
        }
        try {
            store(reader.fetch(key));
        } catch (ServiceException ex) {
            isvalid = Widgets.showError(ex.getMessage());
            return isvalid;
        }
        return true;
    }
    private static final String[] db;

    // Decodes the string table from its two length-prefixed parts
    static {
        final String[] data = new String[80];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char chunkLength = '\u0006';
        int pos = -1;
        int seed = 101;
        boolean lastPart = false;

        while (true) {
            pos++;
            final char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 62;
                        break;

                    case 1:
                        mask = 111;
                        break;

                    case 2:
                        mask = 127;
                        break;

                    case 3:
                        mask = 7;
                        break;

                    case 4:
                        mask = 55;
                        break;

                    case 5:
                        mask = 102;
                        break;

                    default:
                        mask = 47;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);

            data[count++] = new String(chars).intern();
            if ((pos += chunkLength) < sourceLength) {
                chunkLength = source.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            source = "";
            sourceLength = source.length();
            chunkLength = '\n';
            pos = -1;
            seed = 68;
        }
        db = data;
    }
}
