package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.ShopSyncer;
import app.dialog.ReportDialog;
import app.dialog.SessionState;
import shop.BasePanel;
import shop.Colors;
import shop.PageContext;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class DetailView extends BasePanel {

    final ViewState state;
    private static final String[] STRINGS;

    DetailView(ViewState state, Composite parent, PageContext context) {
        this.state = state;
        super(parent, context);
    }

    @Override
    protected void init() {
        createToolbar();

        boolean canManage = state.session.isSystemAdminNotSp()
                && !state.session.isDemoUser();

        if (canManage) {
            layoutBar();
        }

        addToolItem(STRINGS[0])
                .addListener(SWT.Selection, (Listener & Serializable) ev -> new InfoDialog2().open());

        if (canManage) {
            addToolItem(STRINGS[29]).addListener(SWT.Selection, (Listener & Serializable) ev -> new ReportDialog().open());
        }
        addToolItem(STRINGS[31]).addListener(SWT.Selection, (Listener & Serializable) ev -> new AboutDialog().open());

        getTable().setData(STRINGS[32], 1);
        enableAutoRefresh(STRINGS[60], 8000);
    }

    @Override
    protected TResult loadResult() {
        return state.session.getResults();
    }

    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(state, this).start();
    }

    @Override
    protected void updateSummary() {
        boolean stopAfterFirst = Flags2.firstOnly();

        for (TableItem ti : getTable().getItems()) {
            TObject d = (TObject) ti.getData();
            Button bi = shop.Widgets.createButton(getTable(), d.get(STRINGS[68]).toUpperCase());

            boolean canCancel =
                    d.getBool(STRINGS[58]) && d.getBool(STRINGS[12]);

            bi.addListener(SWT.Selection, (Listener & Serializable) e -> {
                if (canCancel) {
                    shop.DateFormats.show(d, STRINGS[53]);
                }
            });

            bi.setEnabled(canCancel);
            addCellControl(135, bi, ti, STRINGS[68]);

            if (stopAfterFirst) {
                break;
            }
        }
    }

    @Override
    protected boolean accepts(TObject r) {
        return matchesAny(r, new String[] {STRINGS[35], STRINGS[25], STRINGS[61]});
    }

    private void runAction(String dialogTitle) {
        ShopSyncer.resetStage();

        MyShop.trigger(Integer.valueOf(8));
        shop.Widgets.showStatus(dialogTitle);

        reload(true);
    }

    @Override
    public void onNew() {
        if (!state.session.isSystemAdminNotSp()) {
            return;
        }

        if (!new ConfirmCheck().confirm()) {
            return;
        }

        runAction(STRINGS[11]);
    }

    @Override
    public void onSelect(TObject r) {
        if (!state.session.isSystemAdminNotSp()) {
            return;
        }

        if (!new EditCheck(r).confirm()) {
            return;
        }

        runAction(STRINGS[9]);
    }

    private void runStep(int step) {
        new StepRunner(this, step).run();
    }

    @Override
    public void onDelete(TObject r) {
        if (!state.session.isSystemAdminNotSp()) {
            return;
        }

        String docName = r.getAsText(STRINGS[68]);

        if (!new shop.InfoDialog(STRINGS[67] + docName).open()) {
            return;
        }

        runStep(r.getInt(STRINGS[36]));
        runAction(STRINGS[30]);
    }

    @Override
    public String formatValue(TObject r, String column) {
        if (column.equalsIgnoreCase(STRINGS[44]) || column.equalsIgnoreCase(STRINGS[5])) {
            if (r.isSet(column)) {
                return "";
            }
            return formatPercent(r.getDouble(column), Double.valueOf(94.0));
        }

        if (column.equalsIgnoreCase(STRINGS[19])) {
            return yesNo(r.getBool(column));
        }

        if (column.equalsIgnoreCase(STRINGS[37])
                && r.get(column).length() > 6) {

            return MyShop.subString(
                    r.get(column), r.get(column).length() - 3);
        }

        if (column.equalsIgnoreCase(STRINGS[6])) {
            return yesNo(r.getBool(column));
        }

        if (column.equalsIgnoreCase(STRINGS[1])) {
            if (r.getBool(column)) {
                return STRINGS[2];
            }
            return STRINGS[47];
        }

        return r.get(column);
    }

    private boolean checkStatus(String status) {
        return (status.equals(STRINGS[46]) || status.contains(STRINGS[4]))
                && (status.equals(STRINGS[24]) || status.contains(STRINGS[7]));
    }

    @Override
    protected Color getForeground(TObject r, String column) {
        if (column.matches(STRINGS[20])) {
            return flagColor(r.getBool(column));
        } else if (column.equalsIgnoreCase(STRINGS[58])) {
            return r.getBool(column)
                    ? Colors.DARKGREEN.color()
                    : Colors.REALRED.color();
        } else {
            return column.equalsIgnoreCase(STRINGS[3])
                    ? flagColor(r.getBool(column))
                    : null;
        }
    }

    private Composite buildSummaryPanel(Composite parent, TObject invoice) {
        state.session.touch();
        boolean shortForm = Flags2.shortForm();

        Composite root = createGrid(parent);

        new shop.LabelField(root, STRINGS[40], invoice.get(STRINGS[68])).emphasize();

        String invErr = invoice.get(STRINGS[71]).toLowerCase();
        if (!invErr.isEmpty()) {
            shop.Widgets f = new shop.LabelField(root, STRINGS[22], invErr);
            if (invErr.contains(STRINGS[13])) {
                f.getControl().setForeground(Colors.REALRED.color());
            }
        }
        // With an error shown, the short form leaves out this field.
        if (invErr.isEmpty() || !shortForm) {
            String suffix = invoice.get(STRINGS[55]).isBlank()
                    ? ""
                    : STRINGS[15] + invoice.get(STRINGS[39]);

            new shop.LabelField(root, STRINGS[42], STRINGS[63] + suffix);
        }

        new shop.LabelField(root, STRINGS[34], invoice.get(STRINGS[18]) + "" + invoice.get(STRINGS[23]));

        shop.Widgets fd = new shop.LabelField(root, STRINGS[14], invoice.get(STRINGS[72]).toLowerCase());
        fd.getControl().setForeground(
                checkStatus(invoice.get(STRINGS[8]).toLowerCase())
                        ? Colors.DARKGREEN.color()
                        : Colors.REALRED.color());

        new shop.LabelField(root, STRINGS[43], invoice.get(STRINGS[59]));
        new shop.LabelField(root, STRINGS[69], invoice.get(STRINGS[50]));
        new shop.LabelField(root, STRINGS[64], Boolean.valueOf(invoice.getBool(STRINGS[21])));
        new shop.LabelField(root, STRINGS[27], invoice.get(STRINGS[17]));
        return root;
    }

    private Composite buildNotesPanel(Composite parent, TObject invoice) {
        Composite root = shop.Widgets.createPanel(parent, 1);

        Text notes = new Text(root, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
        notes.setLayoutData(new GridData(GridData.FILL_BOTH));
        notes.setText(invoice.get(STRINGS[28]));

        shop.Widgets.setFontStyle(notes, 1);
        shop.Widgets.setTextMargin(notes, 0);

        return root;
    }

    @Override
    protected void createDetails(Composite contents, TObject invoice) {
        TabFolder tabs = shop.Widgets.createTabFolder(contents);

        TabItem main = new TabItem(tabs, SWT.NONE);
        main.setText(SessionState.translate(STRINGS[62]));
        main.setControl(buildSummaryPanel(tabs, invoice));

        TabItem notes = new TabItem(tabs, SWT.NONE);
        notes.setText(STRINGS[33]);
        notes.setControl(buildNotesPanel(tabs, invoice));

        boolean hasNotes = !invoice.get(STRINGS[73]).isBlank();
        shop.Widgets.markTab(notes, hasNotes);

        tabs.setSelection(state.selectedTab);
        tabs.addListener(SWT.Selection,
                (Listener & Serializable) ev -> state.selectedTab = tabs.getSelectionIndex());
    }


    static {
        // Decodes the string table.
        String[] table = new String[74];
        int count = 0;
        String source = "";
        int length = "".length();
        char chunkLength = '\n';
        int pos = -1;

        outer:
        while (true) {
            int key = 127;
            pos++;
            String chunk = source.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int end = charCount;
                char[] buffer = chars;
                int chunkKey = key;
                int check;
                if (charCount <= 1) {
                    check = 0;
                } else {
                    check = 1;
                }
                while (true) {
                    if (check != 0) {
                        if (end <= index) {
                            String value = new String(buffer).intern();
                            switch (currentMode) {
                                case 0:
                                    table[count++] = value;
                                    if ((pos += chunkLength) < length) {
                                        chunkLength = source.charAt(pos);
                                        break;
                                    }
                                    STRINGS = table;
                                    break outer;
                                default:
                                    table[count++] = value;
                                    if ((pos += chunkLength) < length) {
                                        chunkLength = source.charAt(pos);
                                        continue outer;
                                    }
                                    source = "";
                                    length = "".length();
                                    chunkLength = '\u000f';
                                    pos = -1;
                                    break;
                            }
                            key = 70;
                            pos++;
                            chunk = source.substring(pos, pos + chunkLength);
                            mode = 0;
                            break;
                        }
                        check = 0;
                        continue;
                    }
                    int xorKey = chunkKey;
                    char[] target = buffer;
                    int at = index;
                    while (true) {
                        char original = target[at];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 4;
                                break;
                            case 1:
                                salt = 26;
                                break;
                            case 2:
                                salt = 58;
                                break;
                            case 3:
                                salt = 112;
                                break;
                            case 4:
                                salt = 62;
                                break;
                            case 5:
                                salt = 78;
                                break;
                            default:
                                salt = 96;
                                break;
                        }
                        target[at] = (char) (original ^ (xorKey ^ salt));
                        index++;
                        if (chunkKey != 0) {
                            check = 1;
                            break;
                        }
                        xorKey = chunkKey;
                        target = buffer;
                        at = chunkKey;
                    }
                }
            }
        }
    }
}
