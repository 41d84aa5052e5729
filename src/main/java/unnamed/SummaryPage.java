package unnamed;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import shop.ActionRunner;
import shop.BasePanel;
import shop.Colors;
import shop.LabelField;
import shop.func.Formatter;

import tobject.TObject;
import tobject.TResult;

class SummaryPage extends BasePanel {
    final OptionsDialog model; // 持有父对象引用
    private static final String[] STRINGS;

    static {
        // Decodes the string table; every chunk is XOR-ed with a seed and a position mask
        String[] decoded = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0004';
        int offset = -1;
        outer: while (true) {
            int seed = 56;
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
                if (limit <= 1) {
                    finished = 0;
                } else {
                    finished = 1;
                }
                while (true) {
                    if (finished != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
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
                                    packedLength = "".length();
                                    chunkLength = '\u0005';
                                    offset = -1;
                                    break;
                            }
                            seed = 12;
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
                        switch (index % 7) {
                            case 0:
                                mask = 109;
                                break;
                            case 1:
                                mask = 36;
                                break;
                            case 2:
                                mask = 78;
                                break;
                            case 3:
                                mask = 126;
                                break;
                            case 4:
                                mask = 18;
                                break;
                            case 5:
                                mask = 79;
                                break;
                            default:
                                mask = 53;
                                break;
                        }
                        target[position] = (char) (current ^ (mixSeed ^ mask));
                        index++;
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

    SummaryPage(OptionsDialog o, Composite c, String[] columns) {
        this.model = o;
        super(c, columns);
    }

    @Override
    protected void init() {
        createToolbar();
        createTable();
    }

    @Override
    public void onNew() {

    }

    @Override
    protected void createDetails(Composite p, TObject rowObj) {
        Composite panel = getDetailArea();
        new LabelField(panel, STRINGS[11], rowObj.get(STRINGS[18]));
        new LabelField(panel, STRINGS[0], rowObj.get(STRINGS[3]));
        new LabelField(panel, STRINGS[7], rowObj.get(STRINGS[8]));
    }

    @Override
    public void onSelect(TObject row) { }

    @Override
    public void onDelete(TObject row) { }

    @Override
    protected TResult loadResult() {
        new DialogLauncher(model).launch();
        return model.result;
    }

    @Override
    protected void startBackgroundLoad() {
        String prefix = model.editing ? STRINGS[9] : STRINGS[1];
        ActionRunner au = new ActionRunner(this,
                prefix + STRINGS[12] + model.name, model.owner.dataSource.connection()
        );
        au.start();
    }

    @Override
    protected boolean accepts(TObject row) {
        return matchesAny(row, new String[]{STRINGS[10], STRINGS[15], STRINGS[6]});
    }

    @Override
    public String formatValue(TObject rowObj, String key) {
        if (key.equalsIgnoreCase(STRINGS[4])) {
            return rowObj.equalsAny(key, new String[] { STRINGS[13] }) ? STRINGS[14] : STRINGS[5];
        }
        if (key.equalsIgnoreCase(STRINGS[2])) {
            return Formatter.format(rowObj.get(key), Formatter.B);
        }
        return rowObj.get(key);
    }

    @Override
    protected Color getForeground(TObject row, String key) {
        if (key.equalsIgnoreCase(STRINGS[17])) {
            return row.equalsAny(key, new String[] { STRINGS[16] }) ?
                    Colors.BLACK.color() : Colors.GREEN.color();
        }
        return null;
    }
}
