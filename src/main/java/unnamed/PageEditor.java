/*
 * Builds a filtered table panel whose controls and shared state live on a PreferencesPage owner.
 * init adds the toolbar buttons and the export and console actions, then creates the filter combo
 * and two size labels as fields on the owner. accepts and updateSummary read those fields, so init
 * has to run before them. startBackgroundLoad hands loading to ActionRunner, and loadResult
 * fetches rows from the owner's session. formatValue turns each cell into display text according
 * to its column key.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.dialog.SessionState;

import shop.BasePanel;
import shop.ComboField2;
import shop.LabelField2;
import shop.Widgets;
import shop.QueryBuilder;
import shop.func.Formatter;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class PageEditor extends BasePanel {

    PageEditor(PreferencesPage _this, Composite parent, String[] columnKeys) {
        super(parent, columnKeys);
        // The owner is shared state: the filter combo and labels are stored on it, and its session
        // serves loading, exports and statistics resets.
        this.owner = _this;
    }

    @Override
    protected void init() {
        createToolbar();
        // The two export buttons get listeners only outside tablet sessions; the first
        // ExportAction is given two string arguments and the second only one.
        if (!SessionState.getInstance().isTablet()) {
            getButton(strings[2])
                    .addListener(SWT.Selection, e -> {
                        try {
                            new ExportAction(owner.session, strings[3], strings[22]).execute();
                        } catch (ServiceException ex) {
                        }
                    });
            getButton(strings[5])
                    .addListener(SWT.Selection, e -> {
                        try {
                            new ExportAction(owner.session, strings[22]).execute();
                        } catch (ServiceException ex) {
                        }
                    });
        }
        // The console button is wired only when the session lacks this flag.
        if (!owner.session.hasFlag(strings[7]))
            getButton(strings[9])
                    .addListener(SWT.Selection, e -> new ConsoleDialog(owner.session).open());
        // The combo's entries come from the owner's keyList through a QueryBuilder select; any
        // selection change calls refresh so accepts runs against the new choice.
        owner.filterThree = new ComboField2(filterComposite, new QueryBuilder(owner.keyList).select(strings[1]));
        owner.filterThree.addListener(SWT.Selection, e -> refresh());
        // Both labels start empty, and updateSummary fills them after each load.
        owner.firstSizeLabel = new LabelField2(infoComposite, strings[10], "").create();
        owner.secondSizeLabel = new LabelField2(infoComposite, strings[36], "").create();
    }

    @Override
    protected void clearState() {
        owner.session.resetStats(DriveType.DEDUPSTATS);
    }

    @Override
    protected void updateSummary() {
        TResult t = getResult();
        // Each label shows a column summed over the current result and formatted as megabytes;
        // only the first label gets a suffix appended.
        owner.firstSizeLabel.setValue((Object) (Formatter.format(t.sum(strings[13]), Formatter.MB) + strings[4]));
        owner.secondSizeLabel.setValue((Object) Formatter.format(t.sum(strings[30]), Formatter.MB));
        // The info area is laid out again so the labels fit text whose length has changed.
        infoComposite.layout(true);
    }

    @Override
    protected TResult loadResult() {
        try {
            // When a ServiceException occurs, the error message is shown and null is returned
            // instead of a result.
            return owner.session.fetchResult(true);
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
            return null;
        }
    }

    @Override
    public void onDelete(TObject o) {
    }

    @Override
    public void onSelect(TObject o) {
    }

    @Override
    protected void createDetails(Composite panel, TObject o) {
    }

    @Override
    protected boolean accepts(TObject o) {
        // Index 0 applies no filter; any other selection keeps only rows whose field matches the
        // selected text through equalsAny.
        if ((owner.filterThree.getSelectedIndex() != 0)
                && !o.equalsAny(strings[29], new String[]{owner.filterThree.getText()}))
            return false;
        return matchesAny(o, new String[]{strings[15], strings[0]});
    }

    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(owner, this, owner.session).start();
    }

    @Override
    public String formatValue(TObject t, String key) {
        // The tests run in order and the first key that matches wins; keys that match none return
        // the raw value. The first branch applies only when a second field is non-blank, and
        // otherwise the key falls through to the later tests.
        if (key.equalsIgnoreCase(strings[28]) && !(t.isBlank(strings[34]))) {
            return t.get(key);
        } else if (key.matches(strings[14])) {
            return Formatter
                    .format(t.get(key), Formatter.MB);
        } else if (key.equalsIgnoreCase(strings[19])) {
            if (t.isBlank(key))
                return "";
            else return Formatter.format(t.getDouble(key), Formatter.MB);
        } else if (key.matches(strings[18])) {
            if (t.isBlank(key))
                return "";
            else
                return String.format(strings[32], t.get(key)) + strings[21];
        } else if (key.matches(strings[35])) {
            // This branch formats as bytes only when a companion field is present and nonzero; a
            // companion value of 0.0 gives an empty cell.
            if (t.isBlank(strings[25]))
                return "";
            else if (t.getDouble(strings[25]).doubleValue() == 0.0)
                return "";
            else
                return Formatter.format(t.getDouble(key), Formatter.B);
        } else if (key.equalsIgnoreCase(strings[11]))
            return ValueFormatter.format(t.get(key));
        return t.get(key);
    }

    @Override
    public void onNew() {
    }

    final PreferencesPage owner;
    private static final String[] strings;
    // Decodes the string table at class load.
    static {
        // All 38 slots are filled in sequence through strings_idx over the two passes.
        strings = new String[38];
        int strings_idx = 0;
        java.lang.String strings_temp = "";
        int strings_len = strings_temp.length();
        char strings_dec_key = 11;
        int strings_start = -1;
        int strings_kloop = -1;
        while (true) {
            // The first pass uses key 123; the second pass, entered after strings_kloop is set to
            // 0, uses 83.
            int strings_key = strings_kloop == 0 ? 83 : 123;
            strings_start++;
            java.lang.String strings_work = strings_temp.substring(strings_start, strings_start + strings_dec_key);
            char[] strings_chars = strings_work.toCharArray();
            int strings_i = 0, strings_j = strings_chars.length;
            do {
                int strings_mask;
                // The mask cycles through seven values by character position, and each character
                // is XORed with the key XOR the mask.
                switch (strings_i % 7) {
                    case 0 : strings_mask = 57; break;
                    case 1 : strings_mask = 84; break;
                    case 2 : strings_mask = 28; break;
                    case 3 : strings_mask = 51; break;
                    case 4 : strings_mask = 52; break;
                    case 5 : strings_mask = 82; break;
                    default : strings_mask = 16; break;
                }

                strings_chars[strings_i] = (char) (strings_chars[strings_i] ^ (strings_key ^ strings_mask));
                strings_i++;
            } while (strings_i < strings_j);
            strings[strings_idx] = new java.lang.String(strings_chars).intern();
            strings_idx++;
            // This moves past the current segment. The character there gives the next segment's
            // length, and the strings_start++ at the top of the loop steps over it.
            if ((strings_start += strings_dec_key) < strings_len) {
                strings_dec_key = strings_temp.charAt(strings_start);
                continue;
            }
            // The loop ends after the second pass; after the first pass it resets to the second
            // source with an initial segment length of 9.
            if (strings_kloop == 0) {
                break;
            }
            strings_temp = "";
            strings_len = strings_temp.length();
            strings_dec_key = 9;
            strings_start = -1;
            strings_kloop = 0;
        }
    }
}
