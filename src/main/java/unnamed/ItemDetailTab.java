/*
 * Lists items from the console panel's data service in a shared panel and handles creating,
 * editing and deleting them through dialogs and a confirmation prompt. When a row is selected, it
 * builds a detail area that looks up that record's codes and joins the kept ones into a read-only
 * text box with a copy button. The joined text is also written back into the selected record.
 * Service failures are shown as error messages rather than thrown out of the panel callbacks.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.BasePanel;
import shop.Counter;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ItemDetailTab extends BasePanel {

    /**
     * Owning console panel; its db field serves every data call here, from listing and template
     * creation to deletion and code lookup.
     */
    final ConsolePanel context;

    /**
     * Fixed table used by position, as keys for record get and put calls and as a confirmation
     * prefix; filled once by the static initializer below.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        String[] oa = new String[16];
        int x = 0;
        String a = "";
        int t = a.length();
        int partLength = 4;
        int z = -1;
        int key = 76;
        boolean lastBlock = false;
        while (true) {
            z++;
            char[] chars = a.substring(z, z + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:  mask = 49;
                             break;
                    case 1:  mask = 35;
                             break;
                    case 2:  mask = 2;
                             break;
                    case 3:  mask = 61;
                             break;
                    case 4:  mask = 40;
                             break;
                    case 5:  mask = 117;
                             break;
                    default: mask = 76;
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
            partLength = 7;
            z = -1;
            key = 24;
            lastBlock = true;
        }
        strings = oa;
    }

    ItemDetailTab(ConsolePanel p, Composite g, String[] imageNames) {
        super(g, imageNames);
        context = p;
    }

    @Override
    protected void init() {
        // State is reset first so that refresh rebuilds the list from a cleared panel.
        resetState();
        refresh();
    }

    @Override
    protected TObject createTemplate() {
        return context.db.newRecord(strings[9]);
    }

    @Override
    protected TResult loadResult() {
        TResult result;

        // A failed listing is shown to the user and replaced by TResult.EMPTY, so this method
        // returns an empty result rather than null.
        try {
            result = context.db.listItems();
        }
        catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            result = TResult.EMPTY;
        }
        return result;
    }

    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(this, this).start();
    }

    @Override
    protected boolean accepts(TObject bean) {
        // Every loaded record is accepted; the list is not filtered.
        return true;
    }

    /**
     * @see BasePanel#formatField(TObject, String)
     */
    @Override
    public String formatValue(TObject p_table, String p_column) {
        return super.cellText(p_table, p_column);
    }

    @Override
    public void onNew() {
        // The creation dialog's return value goes straight to applyResult.
        applyResult(new ScheduleTab(context.db).open());
    }

    @Override
    public void onSelect(TObject b) {
        try {
            // Building the settings page can itself throw ServiceException, so the constructor
            // call sits inside the try together with open().
            applyResult(new ShopSettingsPage(context.db, b).open());
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    @Override
    public void onDelete(TObject bean) {
        // The prompt is a fixed prefix followed by the record's strings[1] text, and nothing is
        // deleted unless the user confirms.
        String code = bean.getAsText(strings[1]);
        if (Widgets.confirm(strings[14] + code)) {
            try {
                // The entry is deleted by its strings[0] value and the executed command's result
                // goes to applyResult; failures are shown, not rethrown.
                applyResult(context.db.deleteItem(bean.get(strings[0])).execute());
            }
            catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        }
    }

    @Override
    protected void createDetails(Composite g, TObject b) {
        // A single-column area holds the copy button above the read-only, wrapping, scrollable
        // multi-line text.
        Composite h = createColumns(1);
        Button btn = Widgets.createButton(h, 14);
        Text barcode = new Text(h, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
        Counter[] counters = FlowState.markers();
        // The intersection cast makes the lambda serializable. The text is read when the button is
        // clicked, so the copy gets whatever was last set below.
        btn.addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.copyText(barcode.getText());
        });
        StringBuilder buffer = new StringBuilder();

        try {
            // Each row from findCodes is skipped as primary when its strings[13] value is blank
            // and its code equals the record's strings[2] value, ignoring case. It is skipped as
            // empty when it is not primary, its strings[12] value is blank and its code is empty.
            // For example, code "AB" with a blank strings[13] against a record value of "ab "
            // trims to "ab", matches, and is skipped. Each kept row adds its trimmed strings[5]
            // value and a line separator.
            TResult result = context.db.findCodes(b.get(strings[0]));
            for (TObject bc : result) {
                String code = bc.get(strings[4]).trim();
                boolean isPrimary =
                    bc.get(strings[13]).trim().equals("")
                    ? code.equalsIgnoreCase(b.get(strings[2]).trim()) : false;
                boolean isEmpty = !isPrimary
                    && (bc.get(strings[12]).trim().equals("")
                    ? code.isEmpty() : false);
                if (!isPrimary && !isEmpty) {
                    buffer.append(bc.get(strings[5]).trim()).append(System.lineSeparator());
                }
                if (counters != null) {
                    break;
                }
            }
        }
        catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        // The joined text is stored in the record under strings[5] and shown in the widget. After
        // a lookup failure, both get whatever was appended before the error, which may be nothing.
        b.put(strings[5], buffer.toString());
        barcode.setText(buffer.toString());
        Widgets.applyStyle(barcode, 2);
        // The width fills the area and a fixed 250-pixel height hint makes long text scroll inside
        // the widget.
        GridData g2 = new GridData(GridData.FILL_HORIZONTAL);
        g2.heightHint = 250;
        barcode.setLayoutData(g2);
    }
}
