/*
 * Lists entries from the tab context's data service and handles lookup-based creation, item
 * creation for a selected row, and confirmed deletion. For a selected record, it builds a two-tab
 * folder whose pages come from the shared context. Before the pages are built, the record and the
 * created tab items are stored on that context so other code holding it can reach them. Service
 * errors are shown as messages instead of propagating.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BasePanel;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ItemTabsPage extends BasePanel {

    /**
     * Shared tab context: it supplies db, receives the selected record and both tab items, and
     * builds each tab's content.
     */
    final TabContext context;

    /**
     * Fixed table used by position as record keys and as a confirmation prefix; filled once by the
     * static initializer below.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        String[] oa = new String[5];
        int x = 0;
        String a = "";
        int t = a.length();
        int partLength = 14;
        int z = -1;
        int key = 99;
        boolean lastBlock = false;
        while (true) {
            z++;
            char[] chars = a.substring(z, z + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:  mask = 60;
                             break;
                    case 1:  mask = 109;
                             break;
                    case 2:  mask = 98;
                             break;
                    case 3:  mask = 119;
                             break;
                    case 4:  mask = 55;
                             break;
                    case 5:  mask = 38;
                             break;
                    default: mask = 93;
                             break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            oa[x++] = new String(chars).intern();
            z += partLength;
            if (z < t) {
                partLength = a.charAt(z);
                continue;
            }
            if (lastBlock) {
                break;
            }
            a = "";
            t = a.length();
            partLength = 14;
            z = -1;
            key = 106;
            lastBlock = true;
        }
        strings = oa;
    }

    ItemTabsPage(TabContext p, Composite g, String[] images) {
        super(g, images);
        context = p;
    }

    @Override
    protected void init() {
        refresh();
    }

    @Override
    protected TResult loadResult() {
        TResult result;

        try {
            // On failure the error is shown and null is returned instead of a result.
            result = context.db.listEntries();
        }
        catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            result = null;
        }
        return result;
    }

    @Override
    protected TObject createTemplate() {
        return context.db.newRecord(strings[4]);
    }

    @Override
    protected boolean accepts(TObject header) {
        // Every loaded record is accepted; the list is not filtered.
        return true;
    }

    @Override
    protected void startBackgroundLoad() {
        // The runner is given the context, this panel and the db.
        new shop.ActionRunner(context, this, context.db).start();
    }

    @Override
    public void onNew() {
        LookupAction action = new LookupAction(context.db);
        // Only a positive lookup selects a row: the one whose strings[3] column matches the chosen
        // record's strings[0] value.
        if (action.run()) {
            selectRow(strings[3], action.getSelected().get(strings[0]));
        }
    }

    @Override
    public void onSelect(TObject b) {
        // The action's run result goes straight to applyResult for the selected record.
        applyResult(new CreateItemAction(context.db, b).run());
    }

    @Override
    public void onDelete(TObject bean) {
        // The prompt shows a fixed prefix plus the record's strings[0] text, and the value in that
        // same field identifies the entry to delete.
        String barcode = bean.getAsText(strings[0]);
        if (Widgets.confirm(strings[1] + barcode)) {
            try {
                applyResult(context.db.deleteEntry(bean.get(strings[0])).execute());
            }
            catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        }
    }

    @Override
    protected void createDetails(Composite g, TObject b) {
        TabFolder folder = new TabFolder(g, SWT.NONE);
        // The record is stored on the context before either page builder is called, so both
        // builders run with the current selection already in context.record.
        context.record = b;
        context.firstTab = new TabItem(folder, SWT.NONE);
        context.firstTab.setText(strings[2]);
        context.firstTab.setControl(context.createFirstPage(folder));
        // Only the first tab gets a label; the second tab's control comes from the context's
        // second page builder.
        context.secondTab = new TabItem(folder, SWT.NONE);
        context.secondTab.setControl(context.createSecondPage(folder));
        // The width fills the area, with a fixed 450-pixel height hint for the tab folder.
        GridData g2 = new GridData(GridData.FILL_HORIZONTAL);
        g2.heightHint = 450;
        folder.setLayoutData(g2);
    }

}
