package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckBoxField;
import shop.ComboField2;
import shop.HashAlgorithm;
import shop.NumberField2;
import shop.TextField;
import shop.Widgets;

public class TabbedSettingsPage extends AbstractItemForm {

    public TabbedSettingsPage(Session2 context) throws ServiceException {
        super(context);
        config = context.getConfig(strings2[51]);
        setResourceName(strings2[47]);
        setTitle(strings2[10]);
    }

    @Override
    public void createContents(Composite parent) {
        TabFolder folder = Widgets.createTabFolder(parent);

        TabItem tabOptions = new TabItem(folder, SWT.NONE);
        tabOptions.setText(strings2[28]);
        tabOptions.setControl(createOptionsTab(folder));

        TabItem tabFirstTable = new TabItem(folder, SWT.NONE);
        tabFirstTable.setText(strings2[38]);
        tabFirstTable.setControl(createFirstTableTab(folder));

        TabItem tabSecondTable = new TabItem(folder, SWT.NONE);
        tabSecondTable.setText(strings2[39]);
        tabSecondTable.setControl(createSecondTableTab(folder));

        TabItem tabThirdTable = new TabItem(folder, SWT.NONE);
        tabThirdTable.setText(strings2[44]);
        tabThirdTable.setControl(createThirdTableTab(folder));

        TabItem tabFourthTable = new TabItem(folder, SWT.NONE);
        tabFourthTable.setText(strings2[22]);
        tabFourthTable.setControl(createFourthTableTab(folder));
    }

    private Composite createOptionsTab(Composite parent) {
        String[] keys = PreferencesPage2.getStrings();

        Composite panel = Widgets.createGrid(parent, 2);

        primaryField = new TextField(panel, strings2[32], "", 64).build();
        secondaryField = new TextField(panel, strings2[11], "", 64).build();

        codeSelector = new NumberField2(panel, config.getTypeName(strings2[50]), "", strings2[54], "", 1, 9999, strings2[63]);

        activeFlag = new CheckBoxField(panel, strings2[0], false);
        createSpacer(panel);

        lockedFlag = new CheckBoxField(panel, config.getTypeName(strings2[19]), false);
        archivedFlag = new CheckBoxField(panel, config.getTypeName(strings2[15]), false);
        createSpacer(panel);
        visibleFlag = new CheckBoxField(panel, strings2[17], false);

        statusField = new TextField(panel, config.getTypeName(strings2[46]), "", 255);
        noteField = new TextField(panel, config.getTypeName(strings2[4]), "", 255);

        typeSelector = new ComboField2(panel, config.getTypeName(strings2[45]), dateKeys, strings2[26]);

        // The fallback combo is skipped only when the alternate combo was created and keys are present
        if (DataReader.hasOption(strings2[35])) {
            groupSelector = new ComboField2(panel, config.getTypeName(strings2[42]), amountKeys, strings2[13]);
            if (keys == null) {
                extraSelector = new ComboField2(panel, config.getTypeName(strings2[24]), primaryKeys, strings2[16]);
            }
        } else {
            extraSelector = new ComboField2(panel, config.getTypeName(strings2[24]), primaryKeys, strings2[16]);
        }

        if (DataReader.hasOption(strings2[23])) {
            yesNoOptional = new CheckBoxField(panel, strings2[7], config.getBool(strings2[41]));
        }

        if (DataReader.hasOption(strings2[31])) {
            optionalFlag = new CheckBoxField(panel, config.getTypeName(strings2[33]), config.getBool(strings2[49]));
        }

        if (DataReader.hasOption(strings2[18])) {
            createSpacer(panel);
            conditionalFlag = new CheckBoxField(panel, config.getTypeName(strings2[2]), false);
            conditionalFlag.addListener(SWT.Selection, (Listener & Serializable) event -> remarkField.setEnabled(conditionalFlag.isChecked()));

            remarkField = new TextField(panel, strings2[5], "", 500);
            remarkField.setEnabled(false);
        }

        return panel;
    }

    private Composite createFirstTableTab(Composite parent) {
        Composite container = Widgets.createPanel(parent, 1);

        String[] columns = {strings2[55], strings2[21], strings2[8]};

        pendingSubTable = new ItemTable(this, container, columns, EnumSet.of(HashAlgorithm.NO_TOOLBAR));

        return container;
    }

    private Composite createSecondTableTab(Composite parent) {
        Composite container = Widgets.createPanel(parent, 1);

        String[] columns = {strings2[55], strings2[9], strings2[61], strings2[64], strings2[40]};

        historySubTable = new FilterTable(this, container, columns, EnumSet.of(HashAlgorithm.NO_TOOLBAR));

        return container;
    }

    private Composite createThirdTableTab(Composite parent) {
        Composite container = Widgets.createPanel(parent, 1);

        String[] columns = {strings2[43], strings2[20], strings2[62], strings2[57], strings2[30]};

        detailSubTable = new ColumnTable(this, container, columns, EnumSet.of(HashAlgorithm.NO_TOOLBAR));

        // Add listener for selection event on thirdTable

        detailSubTable
                .getTable()
                .addListener(SWT.Selection, (Listener & Serializable) event -> copyField(detailSubTable, notesSubTable));

        return container;
    }

    private Composite createFourthTableTab(Composite parent) {
        Composite container = Widgets.createPanel(parent, 1);

        String[] columns = {strings2[55], strings2[6], strings2[21], strings2[59], strings2[27]};

        notesSubTable = new ColumnTable(this, container, columns, EnumSet.of(HashAlgorithm.NO_TOOLBAR));

        // Add listener for selection event on fourthTable
        notesSubTable.getTable().addListener(SWT.Selection, (Listener & Serializable) event -> copyField(notesSubTable, detailSubTable));

        return container;
    }

    @Override
    protected boolean apply() throws ServiceException {
        if (!fillRecord(config)) {
            return false;
        }

        try {
            fillRecord(DataReader.readAdmin(config));

            DataReader.finish(config);

            if (config.equalsAny(strings2[36], new String[]{strings2[60]})) {
                DataReader.store(config.get(strings2[14]), true);
            }
        } catch (ServiceException e) {
            return Widgets.showError(e.getMessage());
        }

        return true;
    }


    protected final int margin = 12;

    private static final String[] strings2;

    static {
        // Decodes the string table
        String[] groups = new String[65];
        int count = 0;
        String string = "";
        int length = "".length();
        char environment = '\u0014';
        int value = -1;
        int key = 67;
        boolean secondPart = false;
        while (true) {
            value++;
            String text = string.substring(value, value + environment);
            char[] textBuffer = text.toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                textBuffer[i] = (char) (textBuffer[i] ^ (key ^ mask));
                i++;
            } while (i < textBuffer.length);
            groups[count++] = new String(textBuffer).intern();
            value += environment;
            if (value < length) {
                environment = string.charAt(value);
                continue;
            }
            if (secondPart) {
                break;
            }
            string = "";
            length = "".length();
            environment = '\u0004';
            value = -1;
            key = 45;
            secondPart = true;
        }

        strings2 = groups;
    }
}
