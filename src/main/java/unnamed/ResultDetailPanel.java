/*
 * Shows a TResult handed over by a ConsolePanel, read-only, under header labels built from the
 * filter text and the parent's title. Rows are kept when any field value contains the filter text.
 * Values that contain either of two table strings are formatted as doubles. Select, new and delete
 * do nothing.
 */
package unnamed;

import java.util.EnumSet;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.Counter;
import shop.Widgets;
import shop.LabelField2;

import tobject.TObject;
import tobject.TResult;

class ResultDetailPanel extends BasePanel {

    final TResult result;
    final String filter;
    final ConsolePanel parent;
    private static final String[] STRINGS;

    static {
        // the string table is stored XOR-encoded in two blocks of length-prefixed entries
        int[] mask = {90, 8, 63, 42, 2, 24, 105};
        // Six slots, filled from index 0 by the same length-prefixed decoding with its own mask
        // and keys.
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int entryLength = 31;
        int position = -1;
        int key = 120;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + entryLength).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            position += entryLength;
            if (position < packedLength) {
                entryLength = packed.charAt(position);
            } else if (lastBlock) {
                break;
            } else {
                packed = "";
                packedLength = packed.length();
                entryLength = 5;
                position = -1;
                key = 75;
                lastBlock = true;
            }
        }
        STRINGS = strings;
    }

    ResultDetailPanel(ConsolePanel parent, Composite container, String[] headers, EnumSet callerState, TResult result, String filter) {
        this.parent = parent;
        this.result = result;
        this.filter = filter;
        super(container, headers, callerState);
    }

    @Override
    protected void init() {
        // With 10000 or more rows an error is shown, but the rows are still displayed.
        if (result.size() >= 10000) {
            Widgets.showError(STRINGS[0]);
        }
        // The two label fields sit between two layoutBar calls.
        layoutBar();
        new LabelField2(displayHolder.composite, STRINGS[3], filter + STRINGS[4]).create();
        new LabelField2(displayHolder.composite, STRINGS[5], parent.title).create();
        layoutBar();
    }

    @Override
    protected TResult loadResult() {
        // The result given at construction is returned on every call, with no reload.
        return this.result;
    }

    @Override
    protected void startBackgroundLoad() {
        // The runner gets the parent panel as well as this one.
        new shop.ActionRunner(this.parent, this, parent.model).start();
    }

    @Override
    public void onNew() {
    }

    @Override
    public String formatValue(TObject data, String key) {
        String retval = data.get(key);
        // With neither marker string present, the default cell text is used; a value holding
        // either one goes to getFormattedDouble.
        if (!retval.contains(STRINGS[1]) && !retval.contains(STRINGS[2])) {
            return super.cellText(data, key);
        }
        return data.getFormattedDouble(key, retval);
    }

    @Override
    public void onSelect(TObject instance) {
    }

    @Override
    public void onDelete(TObject instance) {
    }

    @Override
    protected boolean accepts(TObject data) {
        // The handler array is only tested for null.
        Counter[] handlers = ReportChartPanel.getCurrentRows();
        String filterString = getFilterText();
        // A blank filter accepts every row before any field is read.
        if (filterString.isBlank()) {
            return true;
        }
        for (Map.Entry e : data) {
            // Only the field value is lowercased before the contains test.
            if (data.get((String) e.getKey()).toLowerCase().contains(filterString)) {
                return true;
            }
            // with registered handlers only the first entry is checked
            if (handlers != null) {
                break;
            }
        }
        return false;
    }

    @Override
    protected void createDetails(Composite container, TObject data) {
    }
}
