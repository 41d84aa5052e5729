package unnamed;

import java.io.Serializable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.Counter;
import shop.DateFormats;
import shop.LabelField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ConnectionPage extends BasePanel {
    private static final String[] keys;

    static {
        String[] decoded = new String[40];
        int count = unpack(decoded, 0, "", '\u0006', 72);
        unpack(decoded, count, "", '\u000b', 111);
        keys = decoded;
    }

    final TObject settings;
    final ProjectContext context;

    ConnectionPage(final ProjectContext context, final Composite composite, final String[] columns, final TObject item) {
        super(composite, columns);
        this.context = context;
        this.settings = item;
    }

    // Splits a packed run of length-prefixed chunks and XOR-decodes each chunk into out, starting at index count.
    private static int unpack(final String[] out, int count, final String packed, final int firstLength, final int key) {
        final int[] mask = {104, 71, 116, 43, 40, 67, 115};
        int length = firstLength;
        int pos = 0;
        while (true) {
            final char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
            }
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    @Override
    protected void init() {
        addSeparator();
        // 13 is the SWT selection event; the listener is kept serializable
        this.addToolItem(keys[25]).addListener(13, (Listener & Serializable) event -> new TimelineDialog2(context, this.settings.get(keys[13]), getResult().size()).open());
    }

    @Override
    protected void clearState() {
        this.context.store.show(DriveType.DRIVES);
    }

    @Override
    protected TResult loadResult() {
        try {
            return this.context.store.listItems(this.settings.get(keys[13]));
        }
        catch (final ServiceException e) {
            Widgets.showError(e.getMessage());
            return TResult.EMPTY;
        }
    }

    @Override
    protected TObject createTemplate() {
        return this.context.store.getItem(keys[0]);
    }

    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(this, this.context.store, this.settings.get(keys[13])).start();
    }

    @Override
    protected boolean accepts(final TObject item) {
        return true;
    }

    @Override
    public void onNew() {
        try {
            this.reload(new ItemLoader(this.context.store, this.settings.get(keys[13])).open());
        }
        catch (final ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    @Override
    public void onSelect(final TObject item) {
        try {
            this.reload(new ItemSaver(this.context.store, item).open());
        }
        catch (final ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    @Override
    public void onDelete(final TObject item) {
        final Counter[] handlers = OptionsTabPanel.getHandlers();
        final String value;
        if (Widgets.confirm(keys[35] + (value = item.get(keys[6])))) {
            try {
                final TResult linked = this.context.store.findLinked(this.settings.get(keys[18]), value);
                if (!linked.isEmpty()) {
                    for (final TObject tObject : linked) {
                        this.context.store.deleteItem(tObject);
                        if (handlers != null) {
                            break;
                        }
                    }
                }
                this.context.store.deleteEntry(this.settings.get(keys[13]), value);
            }
            catch (final ServiceException e) {
                Widgets.showError(e.getMessage());
            }
            Widgets.showInfo(keys[28]);
            this.reload(true);
        }
    }

    @Override
    public String formatValue(final TObject item, final String s) {
        try {
            if (s.equalsIgnoreCase(keys[14])) {
                return this.yesNo(item.getBool(s));
            }
        }
        catch (IllegalArgumentException e) {
            throw wrapError(e);
        }
        return item.get(s);
    }

    @Override
    protected Color getForeground(final TObject item, final String s) {
        try {
            if (s.equalsIgnoreCase(keys[33])) {
                return this.flagColor(item.getBool(s));
            }
            return null;
        }
        catch (IllegalArgumentException e) {
            throw wrapError(e);
        }
    }

    @Override
    protected void createDetails(final Composite parent, final TObject item) {
        final Composite grid = this.createColumns(2);
        final Composite grid2 = Widgets.createGrid(grid, 2);
        final Composite grid3 = Widgets.createGrid(grid, 2);
        new LabelField(grid2, item.getTypeName(keys[24]), item.get(keys[24])).emphasize();
        new LabelField(grid2, item.getTypeName(keys[13]), item.get(keys[13])).emphasize();
        new LabelField(grid2, item.getTypeName(keys[15]), item.get(keys[31])).emphasize();
        final LabelField flagField = new LabelField(grid2, item.getTypeName(keys[14]), item.get(keys[14]));
        int style = 3;
        try {
            if (item.getBool(keys[14])) {
                style = 6;
            }
        }
        catch (IllegalArgumentException e) {
            throw wrapError(e);
        }
        flagField.setColor(Widgets.color(style));
        new LabelField(grid2, item.getTypeName(keys[32]), item.get(keys[37]));
        new LabelField(grid2, item.getTypeName(keys[39]), item.get(keys[29]));
        new LabelField(grid2, item.getTypeName(keys[21]), item.get(keys[30]));
        new LabelField(grid3, item.getTypeName(keys[16]), item.get(keys[1]));
        new LabelField(grid3, item.getTypeName(keys[26]), item.get(keys[38]));
        new LabelField(grid3, item.getTypeName(keys[8]), item.get(keys[23]));
        new LabelField(grid3, item.getTypeName(keys[9]), item.get(keys[5]));
        new LabelField(grid3, item.getTypeName(keys[3]), item.get(keys[11]));
        new LabelField(grid3, item.getTypeName(keys[12]), item.get(keys[2]));
        new LabelField(grid3, item.getTypeName(keys[27]), DateFormats.format(item.get(keys[7]), item.get(keys[19])));
    }

    private static IllegalArgumentException wrapError(final IllegalArgumentException e) {
        return e;
    }
}
