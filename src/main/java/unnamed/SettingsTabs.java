package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;

import shop.BaseDialog;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.ComboField2;
import shop.Colors;
import shop.Counter;
import shop.DateFormats;
import shop.LabelField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

public class SettingsTabs extends BaseDialog {
    private final MenuTreePanel owner;
    private BasePanel firstPanel;
    BasePanel secondPanel;
    BasePanel thirdPanel;
    BasePanel fourthPanel;
    BasePanel fifthPanel;
    ComboField2 toolbarI;
    CheckBoxField labelJ;
    ComboField2 fieldK;
    CheckBoxField labelL;
    CheckBoxField labelM;
    CheckBoxField labelN;
    ComboField2 fieldO;
    ComboField2 fieldP;
    ComboField2 fieldQ;
    final Color background;
    final ArrayList<String> options;
    String currentValue;
    private Integer selectedTab;
    final TResult result;
    private static final String[] labels;

    public SettingsTabs(MenuTreePanel owner) throws ServiceException {
        super(owner.model);
        this.background = Colors.OCEAN.getColor();
        this.options = new ArrayList<>();
        this.currentValue = labels[86];
        this.selectedTab = 0;
        this.owner = owner;
        this.result = AppSettings.loadResult(true);
        this.options.addAll(AppSettings.listValues());
    }

    public SettingsTabs(MenuTreePanel owner, TObject settings) throws ServiceException {
        this(owner);
        if (settings.hasKey(labels[14])) {
            this.currentValue = settings.get(labels[14]);
        }

        if (settings.hasKey(labels[10])) {
            this.selectedTab = settings.getInt(labels[10]);
        }

    }

    public void createContent(Composite parent) {
        TabFolder folder = new TabFolder(parent, 0);
        TabItem firstItem = new TabItem(folder, 0);
        firstItem.setText(labels[1]);
        firstItem.setControl(this.buildFirstTab(folder));
        TabItem secondItem = new TabItem(folder, 0);
        secondItem.setText(labels[36]);
        secondItem.setControl(this.buildSecondTab(folder));
        TabItem thirdItem = new TabItem(folder, 0);
        thirdItem.setText(labels[25]);
        thirdItem.setControl(this.buildThirdTab(folder));
        TabItem fourthItem = new TabItem(folder, 0);
        fourthItem.setText(labels[21]);
        fourthItem.setControl(this.buildFourthTab(folder));
        TabItem fifthItem = new TabItem(folder, 0);
        fifthItem.setText(labels[74]);
        fifthItem.setControl(this.buildFifthTab(folder));
        folder.setSelection(this.selectedTab);
        if (this.selectedTab == 0) {
            this.firstPanel.getTable().setFocus();
        }

    }

    void sendSetting(String value, int index) {
        this.owner.send((new TObject()).put(labels[106], value).put(labels[93], Integer.valueOf(index)));
    }

    void applyChange(int index) {
        this.fieldQ.selectItem(index);
        this.fieldP.selectItem(index);
        this.fieldO.selectItem(index);
        this.fieldK.selectItem(index);
        this.toolbarI.selectItem(index);
        this.currentValue = this.fieldO.getText();
        this.fifthPanel.refresh();
        this.fourthPanel.refresh();
        this.firstPanel.refresh();
        this.thirdPanel.refresh();
        this.secondPanel.refresh();
    }

    private Composite buildFirstTab(TabFolder folder) {
        Composite panel = Widgets.createPanel(folder, 1);
        this.firstPanel = new FirstTabPanel(this, panel, new String[]{labels[11], labels[31], labels[29], labels[41], labels[56], labels[77], labels[20], labels[101]});
        if (this.options.contains(this.currentValue)) {
            this.firstPanel.selectRow(labels[11], this.currentValue);
        }

        return panel;
    }

    private Composite buildSecondTab(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        this.secondPanel = new SecondTabPanel(this, panel, new String[]{labels[71], labels[18], labels[19], labels[22], labels[43], labels[30]});
        return panel;
    }

    void buildDetails(Composite parent, final TObject row) throws ServiceException {
        Counter[] counters = OptionsTabPanel.getHandlers();
        String prefix = "";
        boolean readOnly = row.equalsAny(labels[57], new String[]{labels[44]});
        if (readOnly) {
            prefix = labels[27];
        }

        Composite group = Widgets.createGroup(parent, prefix + labels[98], 1);
        final TObject details = AppSettings.findDetails(row.get(labels[11]), row.get(labels[57]), row.get(labels[2]));
        ToolBar toolBar = new ToolBar(group, 8519744);
        if (details.isEmpty()) {
            Widgets.addToolItem(toolBar, labels[95]).addListener(13, (Listener & Serializable) event -> {
                try {
                    if ((new RowEditPage(AppSettings, row.get(labels[11]), row.get(labels[57]), row.get(labels[2]))).open()) {
                        this.thirdPanel.reload(true);
                        this.fifthPanel.reload(true);
                    }
                } catch (ServiceException e) {
                    Widgets.showError(e.getMessage());
                }

            });
        } else {
            Widgets.addToolItem(toolBar, labels[48]).addListener(13, (Listener & Serializable) event -> {
                try {
                    if ((new Toolkit(AppSettings, details)).open()) {
                        this.thirdPanel.reload(true);
                        this.fifthPanel.reload(true);
                    }
                } catch (ServiceException e) {
                    Widgets.showError(e.getMessage());
                }

            });
            Widgets.addToolItem(toolBar, labels[100]).addListener(13, (Listener & Serializable) event -> {
                if (Widgets.confirm(labels[26])) {
                    try {
                        if (AppSettings.execute(row.get(labels[11]), row.get(labels[57]), row.get(labels[2]), labels[37]).isSuccess()) {
                            this.thirdPanel.reload(true);
                            this.fifthPanel.reload(true);
                        }
                    } catch (ServiceException e) {
                        Widgets.showError(e.getMessage());
                    }
                }

            });
        }

        toolBar.setEnabled(!readOnly);
        Composite grid = Widgets.createGrid(group, 2);
        if (details.isEmpty()) {
            // placeholder rows
            int i = 0;
            while (i < 11) {
                new LabelField(grid, "", "");
                i++;
                if (counters != null) {
                    break;
                }
            }
            return;
        }

        new LabelField(grid, details.getTypeName(labels[2]), details.get(labels[2])).emphasize();
        new LabelField(grid, details.getTypeName(labels[38]), details.get(labels[38]));
        new LabelField(grid, details.getTypeName(labels[9]), details.get(labels[65]) + labels[52]);
        new LabelField(grid, details.getTypeName(labels[13]), details.get(labels[13]));
        String amount;
        if (details.isBlank(labels[66])) {
            amount = "";
        } else {
            amount = details.get(labels[61]) + labels[52];
        }

        new LabelField(grid, details.getTypeName(labels[61]), amount);
        new LabelField(grid, details.getTypeName(labels[91]), details.get(labels[91]));
        new LabelField(grid, details.getTypeName(labels[79]), details.get(labels[79]));
        new LabelField(grid, details.getTypeName(labels[62]), DateFormats.format(details.get(labels[35]), details.get(labels[62])));
    }

    final void buildHistory(Composite parent, final TObject row) throws ServiceException {
        Counter[] counters = OptionsTabPanel.getHandlers();
        String prefix = "";
        boolean readOnly = row.equalsAny(labels[57], new String[]{labels[0]});
        if (readOnly) {
            prefix = labels[78];
        }

        Composite group = Widgets.createGroup(parent, prefix + labels[94], 1);
        final TObject history = AppSettings.findHistory(row.get(labels[11]), row.get(labels[57]), row.get(labels[6]));
        ToolBar toolBar = new ToolBar(group, 8519744);
        if (history.isEmpty()) {
            Widgets.addToolItem(toolBar, labels[28]).addListener(13, (Listener & Serializable) event -> {
                try {
                    if ((new HistoryCreatePage(AppSettings, row.get(labels[11]), row.get(labels[57]), row.get(labels[2]))).open()) {
                        this.thirdPanel.reload(true);
                        this.fourthPanel.reload(true);
                    }
                } catch (ServiceException e) {
                    Widgets.showError(e.getMessage());
                }

            });
        } else {
            Widgets.addToolItem(toolBar, labels[82]).addListener(13, (Listener & Serializable) event -> {
                try {
                    if ((new HistoryEditPage(AppSettings, history)).open()) {
                        this.thirdPanel.reload(true);
                        this.fourthPanel.reload(true);
                    }
                } catch (ServiceException e) {
                    Widgets.showError(e.getMessage());
                }

            });
            Widgets.addToolItem(toolBar, labels[42]).addListener(13, (Listener & Serializable) event -> {
                if (Widgets.confirm(labels[89])) {
                    try {
                        if (AppSettings.execute(row.get(labels[11]), row.get(labels[57]), row.get(labels[2]), labels[97]).isSuccess()) {
                            this.thirdPanel.reload(true);
                            this.fourthPanel.reload(true);
                        }
                    } catch (ServiceException e) {
                        Widgets.showError(e.getMessage());
                    }
                }

            });
        }

        toolBar.setEnabled(!readOnly);
        Composite grid = Widgets.createGrid(group, 2);
        if (history.isEmpty()) {
            // placeholder rows
            int i = 0;
            while (i < 11) {
                new LabelField(grid, "", "");
                i++;
                if (counters != null) {
                    break;
                }
            }
            return;
        }

        new LabelField(grid, history.getTypeName(labels[2]), history.get(labels[2])).emphasize();
        new LabelField(grid, history.getTypeName(labels[88]), history.get(labels[38]));
        String amount;
        if (history.get(labels[16]).equals("")) {
            amount = labels[8];
        } else {
            amount = history.get(labels[17]) + labels[105];
        }

        new LabelField(grid, history.getTypeName(labels[17]), amount);
        new LabelField(grid, history.getTypeName(labels[34]), history.get(labels[72]));
        new LabelField(grid, history.getTypeName(labels[4]), history.get(labels[32]));
        new LabelField(grid, history.getTypeName(labels[96]), history.get(labels[46]) + labels[52]);
        new LabelField(grid, history.getTypeName(labels[92]), history.get(labels[85]) + labels[52]);
        new LabelField(grid, history.getTypeName(labels[55]), history.get(labels[60]));
        new LabelField(grid, history.getTypeName(labels[40]), history.get(labels[91]));
        new LabelField(grid, labels[87], history.get(labels[23]));
        new LabelField(grid, history.getTypeName(labels[76]), history.get(labels[79]));
    }

    private Composite buildThirdTab(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        this.thirdPanel = new ThirdTabPanel(this, panel, new String[]{labels[49], labels[57], labels[59], labels[64], labels[68], labels[58], labels[80], labels[102], labels[35], labels[62], labels[33]});
        return panel;
    }

    private Composite buildFourthTab(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        this.fourthPanel = new FourthTabPanel(this, panel, new String[]{labels[11], labels[57], labels[2], labels[83], labels[38], labels[51], labels[12], labels[63], labels[50]});
        return panel;
    }

    private Composite buildFifthTab(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        this.fifthPanel = new FifthTabPanel(this, panel, new String[]{labels[11], labels[57], labels[2], labels[54], labels[38], labels[70], labels[81], labels[47]});
        return panel;
    }

    // decodes the label table
    static {
        String[] decoded = new String[107];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 82;
        boolean lastTable = false;

        while (true) {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;

            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 18;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }

            if (lastTable) {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            pos = -1;
            key = 46;
            lastTable = true;
        }

        labels = decoded;
    }
}
