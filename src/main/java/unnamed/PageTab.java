package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.dialog.SessionState;
import shop.CheckBoxField;
import shop.ComboField2;
import shop.LabelField;
import shop.LabelField2;
import shop.QueryBuilder;
import shop.BasePanel;
import shop.PageContext;
import shop.Colors;
import shop.DateFormats;
import shop.Widgets;
import shop.func.Formatter;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class PageTab extends BasePanel {
    final TabState model;
    private static final String[] strings;

    static {
        // Two packed blocks: the first chunk has a fixed length, every later chunk is preceded by its length.
        String[] decoded = new String[70];
        int count = 0;
        String[] blocks = {"", ""};
        char[] firstLengths = {'\u000b', '\u0007'};
        int[] keys = {111, 41};
        for (int block = 0; block < blocks.length; block++) {
            String packed = blocks[block];
            char chunkLength = firstLengths[block];
            int offset = -1;
            while (true) {
                offset++;
                decoded[count++] = decode(packed.substring(offset, offset + chunkLength), keys[block]);
                offset += chunkLength;
                if (offset >= packed.length()) {
                    break;
                }
                chunkLength = packed.charAt(offset);
            }
        }
        strings = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 67;
            case 1:
                return 77;
            case 2:
                return 46;
            case 3:
                return 45;
            case 4:
                return 58;
            case 5:
                return 110;
            default:
                return 51;
        }
    }

    PageTab(TabState model, Composite lastSavedSelectionIds, PageContext storedSaveIds) {
        // the model must be set before the base constructor runs
        this.model = model;
        super(lastSavedSelectionIds, storedSaveIds);
    }

    @Override
    protected void init() {
        createToolbar();
        addToolItem(strings[50])
                .addListener(13, (Listener & Serializable) event -> new TabContext2(model).open());

        model.checkBox = new CheckBoxField(displayHolder.filterArea, strings[15], false);
        model.checkBox.addListener(13, (Listener & Serializable) event -> refreshFromOptions());

        addSeparator();
        model.comboField = new ComboField2(displayHolder.filterArea, new QueryBuilder(model.query).distinctValues(strings[51]));
        model.comboField.addListener(13, (Listener & Serializable) event -> refreshFromOptions());

        layoutBar();

        Widgets.addSpacer(displayHolder.infoArea, 10);
        model.labelOne = new LabelField2(displayHolder.infoArea, strings[26], "").create();

        Widgets.addSpacer(displayHolder.infoArea, 10);
        model.labelTwo = new LabelField2(displayHolder.infoArea, strings[16], "").create();

        if (model.summary != null) {
            if (!SessionState.getInstance().isTablet()) {
                Widgets.addSpacer(displayHolder.infoArea, 10);
                new LabelField2(displayHolder.infoArea, strings[7], model.summary.get(strings[67]) + "").create();
            }
        }
        getTable().setData(strings[27], 2);
    }

    @Override
    protected TResult loadResult() {
        model.load();
        return model.result;
    }

    @Override
    protected void clearState() {
        model.statVms.invalidate(DriveType.DEDUPSTATVM);
        model.statVms.invalidate(DriveType.OCCSUMVM);
    }

    @Override
    protected void updateSummary() {
        TResult result = getResult();
        model.labelOne.setValue((Object) Formatter.format(result.sum(strings[39]), Formatter.MB));
        model.labelTwo.setValue((Object) Formatter.format(result.sum(strings[43]), Formatter.MB));
        displayHolder.infoArea.layout(true);
    }

    @Override
    protected String formatValue(TObject tObject, String columnName) {
        if (columnName.equalsIgnoreCase(strings[35])) {
            String value = tObject.get(columnName);
            if (value.toUpperCase().contains(strings[37])) {
                value = strings[69];
            }
            if (value.toUpperCase().contains(strings[4])) {
                value = strings[68];
            }
            return value;
        }
        else if (columnName.equalsIgnoreCase(strings[21])) {
            if (tObject.isSet(strings[38]) || tObject.getDouble(strings[44]).doubleValue() == 0) {
                return "";
            }
            return Formatter.format(tObject.get(columnName), Formatter.MB);
        }
        else if (columnName.matches(strings[12])) {
            return ValueFormatter.format(tObject.get(columnName));
        }
        else if (columnName.equalsIgnoreCase(strings[2])) {
            return Formatter.format(tObject.get(columnName), Formatter.MB);
        }
        else if (columnName.equalsIgnoreCase(strings[65]) && !tObject.isSet(strings[65])) {
            return yesNo(tObject.containsAny(columnName, new String[]{strings[32]}));
        }
        else if (columnName.equalsIgnoreCase(strings[31])) {
            if (tObject.isSet(strings[44]) || tObject.getDouble(strings[44]).doubleValue() == 0) {
                return "";
            }
            return String.format(strings[42], tObject.get(columnName)) + strings[56];
        }
        else if (columnName.equalsIgnoreCase(strings[43])) {
            return Formatter.format(tObject.get(columnName), Formatter.MB);
        }
        else if (columnName.equalsIgnoreCase(strings[29])) {
            return DateFormats.formatDate(tObject);
        }
        else if (columnName.equalsIgnoreCase(strings[1])) {
            return DateFormats.truncate(tObject, columnName, 48);
        }
        else if (columnName.equalsIgnoreCase(strings[44])) {
            return Formatter.format(tObject.get(columnName), Formatter.MB);
        }
        return super.cellText(tObject, columnName);
    }

    @Override
    protected Color getForeground(TObject tObject, String columnName) {
        if (columnName.equalsIgnoreCase(strings[1]) && tObject.getBool(strings[30])) {
            return Colors.RED.getColor();
        }
        else if (columnName.equalsIgnoreCase(strings[11])) {
            if (!tObject.equalsAny(strings[48], new String[]{""})) {
                return null;
            }
            return Colors.YELLOW2.getColor();
        }
        else if (columnName.equalsIgnoreCase(strings[65])) {
            return flagColor(tObject.containsAny(columnName, new String[]{strings[23]}));
        }
        return null;
    }

    @Override
    protected Font getFont(TObject tObject, String columnName) {
        if (columnName.equalsIgnoreCase(strings[1]) && tObject.getBool(strings[6])) {
            return boldFont;
        }
        return null;
    }

    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(this, model.statVms).start();
    }

    @Override
    protected boolean accepts(TObject tObject) {
        if (!model.comboField.isEmpty()) {
            if (!tObject.equalsAny(strings[54], new String[]{model.comboField.getText()})) {
                return false;
            }
        }
        if (model.checkBox.isChecked()) {
            if (!tObject.getBool(strings[6])) {
                return false;
            }
        }
        return matchesAny(tObject, new String[]{strings[52], strings[53], strings[58], strings[19]});
    }

    @Override
    public void onNew() {

    }

    @Override
    public void onDelete(TObject tObject) {

    }

    @Override
    public void onSelect(TObject tObject) {
        SaveAction action = new SaveAction(model.statVms, this);
        if (action.open()) {
            clearState();
            reload(true);
        }
    }

    @Override
    protected void createDetails(Composite container, TObject currentRow) {
        TabFolder tabFolder = Widgets.createTabFolder(container);

        TabItem summaryTab = new TabItem(tabFolder, SWT.NONE);
        summaryTab.setText(SessionState.translate(strings[49]));
        summaryTab.setControl(buildSummaryTab(tabFolder, currentRow));

        model.detailTab = new TabItem(tabFolder, SWT.NONE);
        model.detailTab.setText(strings[17]);
        model.detailTab.setControl(buildDetailTab(tabFolder, currentRow));
    }

    private void refreshFromOptions() {
        refresh();
    }

    private Composite buildSummaryTab(Composite parent, TObject row) {
        Composite composite = createGrid(parent);
        new LabelField(composite, strings[62], row.get(strings[52]));
        new LabelField(composite, strings[55], row.get(strings[14]));
        new LabelField(composite, strings[45], Formatter.format(row.get(strings[59]), Formatter.MB));

        new LabelField(composite,
                strings[46],
                ValueFormatter.format(row.get(strings[60]))
                        + strings[33] + DateFormats.truncate(
                                row,
                                strings[36],
                                48) + strings[20]);

        new LabelField(composite, strings[10], row.get(strings[47]));
        new LabelField(composite, strings[40], row.get(strings[34]));
        new LabelField(composite, strings[8], row.get(strings[66]));
        new LabelField(composite, strings[0], row.get(strings[64]));
        return composite;
    }

    private Composite buildDetailTab(Composite parent, TObject row) {
        Composite composite = Widgets.createComposite(parent, 1);
        new DetailPanel(
                this,
                composite,
                new String[]{strings[18]},
                row);
        return composite;
    }
}
