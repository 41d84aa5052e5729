/*
 * An SWT panel built on BasePanel that shows rows loaded by a query taken from the settings
 * object, and reports totals in labels below the table. The static initializer fills a class-level
 * string table once, and the methods look up every key, label and pattern they use from it by
 * index. The panel shares state with its OptionsTabPanel. loadResult stores the queried rows in
 * context.extraRows, and init creates the two labels that updateSummary writes into. Selecting a
 * row rebuilds parameters through ParamBuilder and reapplies them, while background loading is
 * handed to an ActionRunner.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.Widgets;
import shop.LabelField2;
import shop.PageContext;
import shop.func.Formatter;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class ActionPage3 extends BasePanel {
    final TObject settings;
    final OptionsTabPanel context;
    /**
     * Lookup table indexed by the methods below; it is assigned only once, when the initializer
     * reaches the end of the last packed string.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the string table; every chunk is XOR-ed with a seed and a position mask
        String[] decoded = new String[29];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Each chunk is prefixed by its length stored as a char; this value sizes the first chunk,
        // and later lengths are read from the packed text at the current offset.
        char chunkLength = '\t';
        int offset = -1;
        outer: while (true) {
            // The first packed string uses this seed; once it is used up the code switches to the
            // second packed string with seed 37 and mode 0.
            int seed = 51;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] buffer = chunk.toCharArray();
                int limit = buffer.length;
                int index = 0;
                int currentSeed = seed;
                int finished;
                // Chunks of length zero or one skip the XOR pass and are stored unchanged.
                if (limit <= 1) {
                    finished = 0;
                } else {
                    finished = 1;
                }
                while (true) {
                    if (finished != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            // Mode -1 handles chunks of the first packed string and restarts the
                            // outer loop for each one; mode 0 handles the second string and
                            // publishes the array after its last chunk.
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    STRINGS = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\r';
                                    offset = -1;
                                    break;
                            }
                            seed = 37;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        finished = 0;
                        continue;
                    }
                    int mixSeed = currentSeed;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char current = target[position];
                        int mask;
                        // The mask cycles with period 7 over the character position and is
                        // combined with the seed, so equal characters at different positions get
                        // different keys.
                        switch (index % 7) {
                            case 0:
                                mask = 18;
                                break;
                            case 1:
                                mask = 12;
                                break;
                            case 2:
                                mask = 20;
                                break;
                            case 3:
                                mask = 86;
                                break;
                            case 4:
                                mask = 115;
                                break;
                            case 5:
                                mask = 121;
                                break;
                            default:
                                mask = 127;
                                break;
                        }
                        target[position] = (char) (current ^ (mixSeed ^ mask));
                        index++;
                        // With a non-zero seed each character is processed once, then control
                        // returns to the bounds check for the next index.
                        if (currentSeed != 0) {
                            finished = 1;
                            break;
                        }
                        mixSeed = currentSeed;
                        target = buffer;
                        position = currentSeed;
                    }
                }
            }
        }
    }

    /**
     * The fields are assigned before the superclass constructor runs, so they are already set for
     * any overridden method it may invoke.
     */
    ActionPage3(OptionsTabPanel o, Composite c, PageContext i, TObject settings) {
        this.context = o;
        this.settings = settings;
        super(c, i);
    }

    @Override
    protected void init() {
        // The tool item opens a ViewDialog over the shared data source for the same settings
        // object.
        addToolItem(STRINGS[23]).addListener(SWT.Selection, (Listener & Serializable) event -> {
            new ViewDialog(context.dataSource, settings).open();
        });
        createTable();
        createToolbar();
        // These labels are stored on the shared context so updateSummary can write into them
        // later.
        context.leftOption = new LabelField2(DisplayHolder.composite, STRINGS[18], "").create();
        Widgets.addSpacer(DisplayHolder.composite, 10);
        context.rightOption = new LabelField2(DisplayHolder.composite, STRINGS[16], "").create();
        // An extra label is added only when a summary row matches this settings entry and its
        // formatted value is non-empty; otherwise the area keeps just the two labels.
        if (!context.summaryRows.isEmpty()) {
            TObject fr = context.summaryRows.searchObj(STRINGS[15], settings.get(STRINGS[15]));
            String tmp = "";
            if (!fr.isEmpty()) {
                tmp = Formatter.format(fr.get(STRINGS[28]), Formatter.MB);
            }
            if (!tmp.isEmpty()) {
                Widgets.addSpacer(DisplayHolder.composite, 10);
                new LabelField2(DisplayHolder.composite, STRINGS[1], tmp).create();
            }
        }
    }

    @Override
    public void onNew() {

    }

    @Override
    protected void createDetails(Composite p, TObject origin) { }

    @Override
    public void onSelect(TObject row) {
        // Any selection triggers a rebuild of the parameters from the data source, and the rebuilt
        // result is applied to this panel; the row argument is not used.
        applyResult(new ParamBuilder(context.dataSource, this).build());
    }

    @Override
    public void onDelete(TObject row) { }

    private String extractSegment(String s) {
        String[] parts = s.split(STRINGS[2]);
        // Returns the fourth field after splitting with a regular expression. For example, a split
        // into five parts gives parts[3], while three or fewer parts give an empty string.
        return parts.length > 3 ? parts[3] : "";
    }

    @Override
    protected TResult loadResult() {
        try {
            // The rows are kept on the context, so other code reading extraRows sees the latest
            // query result.
            context.extraRows = context.dataSource.query(settings.get(STRINGS[3]));
            // Only when the upper-cased setting contains the marker text is a column added and
            // each row filled from extractSegment.
            if (settings.get(STRINGS[27]).toUpperCase().contains(STRINGS[14])) {
                context.extraRows.addColumn(STRINGS[22], "");
                context.extraRows.forEach(tObject -> {
                    tObject.put(STRINGS[11], extractSegment(tObject.get(STRINGS[25])));
                });
            }
            return context.extraRows;
        } catch (ServiceException e) {
            // On a failed query the error is shown and null is returned instead of a result.
            Widgets.showError(e.getMessage());
            return null;
        }
    }

    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(context, this, context.dataSource, settings).start();
    }

    @Override
    protected TObject createTemplate() {
        return context.dataSource.loadObject(STRINGS[8]);
    }

    @Override
    protected void updateSummary() {
        TResult rs = getVisibleResult();
        context.leftOption.setValue((Object) Formatter.format(
                rs.firstValue(STRINGS[12])
        ));
        context.rightOption.setValue(
                (Object) Formatter.format(rs.sum(STRINGS[17]), Formatter.MB)
        );
        // The label texts have just changed, so the status area is laid out again to size them to
        // the new values.
        statusArea().composite.layout(true);
    }

    @Override
    protected boolean accepts(TObject row) {
        return matchesAny(row, new String[]{STRINGS[21]});
    }

    @Override
    public String formatValue(TObject infoObj, String key) {
        // Checks run in order and the first match wins. The first treats a table entry as a
        // regular expression on the key, the others compare case-insensitively, and any other key
        // falls back to the base cell text.
        if (key.matches(STRINGS[10])) {
            return Formatter.format(infoObj.get(key), Formatter.MB);
        }
        if (key.equalsIgnoreCase(STRINGS[19])) {
            return ValueFormatter.format(infoObj.get(key));
        }
        if (key.equalsIgnoreCase(STRINGS[26])) {
             // The value is rounded to one decimal place and followed by a fixed suffix from the
             // table.
             return (infoObj.getRounded(key, 1) + STRINGS[7]);
        }
        if (key.equalsIgnoreCase(STRINGS[0])) {
            return infoObj.getAsText(key);
        }
        return super.cellText(infoObj, key);
    }
}
