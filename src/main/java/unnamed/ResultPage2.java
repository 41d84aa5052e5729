package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.dialog.SessionState;

import shop.ActionRunner;
import shop.BasePanel;
import shop.ComboField2;
import shop.DateFormats;
import shop.LabelField2;
import shop.QueryBuilder;
import shop.func.Formatter;

import tobject.TObject;
import tobject.TResult;

class ResultPage2 extends BasePanel {
    final PanelState state;
    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[29];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0002';
        int position = -1;
        outer: while (true) {
            int key = 86;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int offset = 0;
                int end = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int decodedFlag;
                if (charCount <= 1) {
                    decodedFlag = 0;
                } else {
                    decodedFlag = 1;
                }
                while (true) {
                    if (decodedFlag != 0) {
                        if (end <= offset) {
                            String value = new String(buffer).intern();
                            switch (currentPass) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    STRINGS = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u0005';
                                    position = -1;
                                    break;
                            }
                            key = 32;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            pass = 0;
                            break;
                        }
                        decodedFlag = 0;
                        continue;
                    }
                    int mixKey = currentKey;
                    char[] target = buffer;
                    int charIndex = offset;
                    while (true) {
                        char original = target[charIndex];
                        int salt;
                        switch (offset % 7) {
                            case 0:
                                salt = 21;
                                break;
                            case 1:
                                salt = 64;
                                break;
                            case 2:
                                salt = 6;
                                break;
                            case 3:
                                salt = 31;
                                break;
                            case 4:
                                salt = 97;
                                break;
                            case 5:
                                salt = 115;
                                break;
                            default:
                                salt = 14;
                                break;
                        }
                        target[charIndex] = (char) (original ^ (mixKey ^ salt));
                        offset++;
                        if (currentKey != 0) {
                            decodedFlag = 1;
                            break;
                        }
                        mixKey = currentKey;
                        target = buffer;
                        charIndex = currentKey;
                    }
                }
            }
        }
    }

    ResultPage2(final PanelState state, final Composite composite, final String[] array, final EnumSet set) {
        this.state = state;
        super(composite, array, set);
    }

    @Override
    protected void init() {
        this.createToolbar();
        this.addToolItem(STRINGS[3]).addListener(13, (Listener & Serializable) event -> {
            this.reloadItems();
            this.reload(true);
        });
        final QueryBuilder queryBuilder = new QueryBuilder(this.state.items).withLabel(STRINGS[7]);
        (this.state.filterCombo = new ComboField2(Display2.comboBar, queryBuilder)).addListener(13, (Listener & Serializable) event -> this.refresh());
        this.addSeparator();
        final QueryBuilder queryBuilder2 = new QueryBuilder(this.state.owner.dateOptions).withLabel(STRINGS[9]);
        this.state.dateCombo = new ComboField2(Display2.comboBar, queryBuilder2);
        this.state.dateCombo.addListener(13, (Listener & Serializable) event -> this.refresh());
        this.state.countLabel = new LabelField2(Display2.infoBar, STRINGS[18], "").create();
        this.state.sizeLabel = new LabelField2(Display2.infoBar, STRINGS[4], "").create();
        if (SessionState.getInstance().getTabSize().x < 1300) {
            this.state.filterCombo.setSelectionIndex(100);
            this.state.dateCombo.setSelectionIndex(100);
        }
    }

    private void reloadItems() {
        final ResultLoader resultLoader = new ResultLoader(this.state.owner.source);
        if (!resultLoader.open()) {
            return;
        }
        this.state.items.clear();
        this.state.result.reset();
        new LoadTask(this, STRINGS[15], "", resultLoader).start();
        this.state.filterCombo.setList(this.state.items);
    }

    @Override
    protected void updateSummary() {
        final TResult result = this.getVisibleResult();
        this.state.countLabel.setValue((Object) (Formatter.format(result.sumLong(STRINGS[12])) + STRINGS[21]));
        this.state.sizeLabel.setValue((Object) Formatter.format(result.sumLong(STRINGS[24]), Formatter.MB));
        Display2.infoBar.layout(true);
    }

    @Override
    protected TResult loadResult() {
        return this.state.result;
    }

    @Override
    public String formatValue(final TObject tObject, final String s) {
        if (s.equalsIgnoreCase(STRINGS[28])) {
            return Formatter.format(tObject.get(s), Formatter.MB);
        }
        if (s.equalsIgnoreCase(STRINGS[17])) {
            return tObject.getFormattedLong(s);
        }
        if (s.equalsIgnoreCase(STRINGS[23])) {
            return tObject.get(s).toUpperCase();
        }
        return tObject.get(s);
    }

    @Override
    public void onSelect(final TObject tObject) {
    }

    @Override
    public void onDelete(final TObject tObject) {
    }

    @Override
    protected Color getForeground(final TObject tObject, final String s) {
        if (s.equalsIgnoreCase(STRINGS[14])) {
            return ColorPalette.highlight;
        }
        return null;
    }

    @Override
    protected boolean accepts(final TObject tObject) {
        if (!this.state.filterCombo.isEmpty() && !tObject.equalsAny(STRINGS[11], new String[]{this.state.filterCombo.getText()})) {
            return false;
        }
        if (!DateFormats.matches(this.state.dateCombo, tObject)) {
            return false;
        }
        if (!this.matchesAny(tObject, STRINGS[10], STRINGS[20])) {
            return false;
        }
        return true;
    }

    @Override
    protected void startBackgroundLoad() {
        new ActionRunner(this, STRINGS[27]).start();
    }

    @Override
    public void onNew() {
    }

    @Override
    protected void createDetails(final Composite parent, final TObject tObject) {
        this.state.owner.showDetails(this.getDetailArea(), tObject);
    }
}
