package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;

import tobject.TObject;
import tobject.TResult;

class DetailPage3 extends shop.BasePanel {

    // ── obfuscated string table ───────────────────────────────────────────────────

    /** Runtime-decoded field/label keys (see static initializer). */
    private static final String[] lookupStrings;

    static {
        String[] table = new String[42];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\f';
        int pos = -1;
        int key = 24;
        boolean secondPart = false;

        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            // each chunk is XOR-decoded with the part key and a 7-entry rolling mask
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);

            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u000e';
            pos = -1;
            key = 48;
        }
        lookupStrings = table;
    }

    // ── fields ────────────────────────────────────────────────────────────────────

    final ProjectContext ctx;

    // ── template method implementations ──────────────────────────────────────────

    DetailPage3(ProjectContext ctx, Composite parent, String[] subTabs) {
        super(parent, subTabs);
        this.ctx = ctx;
    }

    @Override protected void init() {
        createTable();
    }

    @Override protected void clearState() {
        ctx.service.openLibraries(DriveType.LIBRARIES);
    }

    @Override protected TResult loadResult() {
        try {
            return ctx.service.fetchAll();
        } catch (ServiceException e) {
            return null;
        }
    }

    @Override protected TObject createTemplate() {
        return ctx.service.getItem(lookupStrings[14]);
    }

    @Override protected void startBackgroundLoad() {
        new shop.ActionRunner(this, ctx.service).start();
    }

    @Override protected boolean accepts(TObject obj) {
        return true;
    }

    // ── formatter ─────────────────────────────────────────────────────────────────

    @Override
    public String formatValue(TObject obj, String key) {
        if (key.equalsIgnoreCase(lookupStrings[11])) {
            return shop.func.ValueFormatter.format(obj.get(key));
        }
        return super.cellText(obj, key);
    }

    // ── CRUD ──────────────────────────────────────────────────────────────────────

    @Override
    public void onNew() {
        try {
            applyResult(new FormFieldsPanel(ctx.service).open());
        } catch (ServiceException e) {
            shop.Widgets.showError(e.getMessage());
        }
    }

    @Override
    public void onSelect(TObject obj) {
        try {
            applyResult(new FormFieldsEditor(ctx.service, obj).open());
        } catch (ServiceException ex) {
            shop.Widgets.showError(ex.getMessage());
        }
    }

    @Override
    public void onDelete(TObject obj) {
        String id = obj.get(lookupStrings[0]);
        if (shop.Widgets.confirm(lookupStrings[12] + id)) {
            try {
                shop.Counter.increment(ctx.service.auditLibrary(obj.get(lookupStrings[6])));
                setChanged(true);
            } catch (ServiceException e) {
                shop.Widgets.showError(e.getMessage());
            }
        }
    }

    // ── tab bar ───────────────────────────────────────────────────────────────────

    private void disposeTabs() {
        if (ctx.dataTab  != null) ctx.dataTab.dispose();
        if (ctx.firstTab != null) ctx.firstTab.dispose();
        if (ctx.linkTab  != null) ctx.linkTab.dispose();
    }

    @Override
    protected void createDetails(Composite filterBar, TObject obj) {
        disposeTabs();
        shop.Counter[] cnt = OptionsTabPanel.getHandlers();

        ctx.dataTab = new TabItem(ctx.folder, SWT.NONE);
        ctx.dataTab.setText(lookupStrings[37]);
        ctx.dataTab.setControl(ctx.buildMainPage(ctx.folder, obj));

        ctx.firstTab = new TabItem(ctx.folder, SWT.NONE);
        ctx.firstTab.setText(lookupStrings[1]);
        ctx.firstTab.setControl(ctx.buildDetailPage(ctx.folder, obj));

        ctx.linkTab = new TabItem(ctx.folder, SWT.NONE);
        ctx.linkTab.setText(lookupStrings[16]);
        ctx.linkTab.setControl(ctx.buildValuePage(ctx.folder, obj));

        Composite parent = createColumns(2);
        Composite left   = shop.Widgets.createGrid(parent, 2);
        Composite right  = shop.Widgets.createGrid(parent, 2);

        new shop.LabelField(left, obj.getTypeName(lookupStrings[6]), obj.get(lookupStrings[6])).emphasize();
        new shop.LabelField(left, obj.getTypeName(lookupStrings[24]), obj.get(lookupStrings[20])).emphasize();
        new shop.LabelField(left, obj.getTypeName(lookupStrings[41]), obj.get(lookupStrings[4]));
        new shop.LabelField(left, obj.getTypeName(lookupStrings[27]), obj.getOrEmpty(lookupStrings[8]));
        new shop.LabelField(left, obj.getTypeName(lookupStrings[13]), obj.get(lookupStrings[31]));
        new shop.LabelField(left, obj.getTypeName(lookupStrings[35]), obj.getOrEmpty(lookupStrings[18]));
        new shop.LabelField(left, obj.getTypeName(lookupStrings[25]), obj.getOrEmpty(lookupStrings[7]));
        new shop.LabelField(left, obj.getTypeName(lookupStrings[10]), obj.getOrEmpty(lookupStrings[23]));
        if (obj.hasKey(lookupStrings[5])) {
            new shop.LabelField(left, obj.getTypeName(lookupStrings[29]), obj.getOrEmpty(lookupStrings[29]));
        }

        new shop.LabelField(right, obj.getTypeName(lookupStrings[9]), obj.get(lookupStrings[38]));
        new shop.LabelField(right, obj.getTypeName(lookupStrings[3]), obj.get(lookupStrings[36]));
        new shop.LabelField(right, obj.getTypeName(lookupStrings[15]), obj.get(lookupStrings[32]));
        new shop.LabelField(right, obj.getTypeName(lookupStrings[26]), obj.get(lookupStrings[30]));
        new shop.LabelField(right, obj.getTypeName(lookupStrings[21]), obj.get(lookupStrings[17]));
        new shop.LabelField(right, obj.getTypeName(lookupStrings[2]), obj.get(lookupStrings[22]));
        new shop.LabelField(right, obj.getTypeName(lookupStrings[33]), obj.get(lookupStrings[34]));
        new shop.LabelField(right, obj.getTypeName(lookupStrings[39]), obj.getOrEmpty(lookupStrings[28]));
        new shop.LabelField(right, obj.getTypeName(lookupStrings[19]),
                shop.DateFormats.format(obj.get(lookupStrings[40]), obj.get(lookupStrings[19])));

        if (shop.Counter.get() != 0) OptionsTabPanel.setHandlers(new shop.Counter[5]);
    }
}
