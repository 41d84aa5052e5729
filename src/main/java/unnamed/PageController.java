package unnamed;

import java.io.Serializable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

import app.AppBootstrap;
import app.ListType;
import app.VMwareCollector;
import shop.BasePanel;
import shop.ComboField2;
import shop.QueryBuilder;
import shop.Widgets;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class PageController extends BasePanel
{
    final PageState2 context;
    private static final String[] STRINGS;
    
    PageController(final PageState2 ps, final Composite composite, final String[] array) {
        super(composite, array);
        this.context = ps;
    }
    
    @Override
    protected void init() {
        this.layoutBar();
        if (this.context.access.isAllowed()) {
            this.layoutBar();
            this.context.toolItem = this.addToolItem(PageController.STRINGS[22]);
            this.context.toolItem.addListener(13, (Listener & Serializable)event -> {
                VMwareCollector.resetCount();
                Widgets.showInfo(PageController.STRINGS[33]);
            });
        }
        final QueryBuilder qb = new QueryBuilder(this.context.results).where(PageController.STRINGS[17]);
        this.context.filterCombo = new ComboField2(Display2.parent, qb);
        this.context.filterCombo.addListener(13, (Listener & Serializable)event -> this.refresh());
    }
    
    @Override
    protected TResult loadResult() {
        final TResult generalResults = AppBootstrap.settings.getGeneralResults();
        final boolean superUser = AccessCheck.isEnabled();
        final TResult rows = AppBootstrap.settings.getCheckResults();
        final TResult secondaryResults = AppBootstrap.settings.getSecondaryResults();
        for (final TObject row : rows) {
            final TObject generalRow = generalResults.searchObj(PageController.STRINGS[15], row.get(PageController.STRINGS[27]));
            int n;
            if (generalRow.isEmpty()) {
                n = 0;
            }
            else {
                n = generalRow.getInt(PageController.STRINGS[35]);
            }
            row.put(PageController.STRINGS[23], n);
            final TObject plainRow = secondaryResults.searchObj(PageController.STRINGS[10], row.get(PageController.STRINGS[19]));
            int n2;
            if (plainRow.isEmpty()) {
                n2 = 0;
            }
            else {
                n2 = plainRow.getInt(PageController.STRINGS[36]);
            }
            row.put(PageController.STRINGS[37], n2);
            if (superUser) {
                break;
            }
        }
        return rows;
    }
    
    @Override
    protected void updateSummary() {
        final ToolItem toolItem = this.context.toolItem;
        final boolean b = this.getTable().count(PageController.STRINGS[2], "") > 0L;
        toolItem.setEnabled(b);
    }
    
    @Override
    public String formatValue(final TObject row, final String columnName) {
        if (columnName.equalsIgnoreCase(PageController.STRINGS[26])) {
            return ValueFormatter.format(row.get(columnName));
        }
        if (columnName.equalsIgnoreCase(PageController.STRINGS[16])) {
            return this.yesNo(row.getBool(columnName));
        }
        if (columnName.equalsIgnoreCase(PageController.STRINGS[28])) {
            return this.context.results.searchObj(PageController.STRINGS[5], row.get(columnName)).get(PageController.STRINGS[4]);
        }
        if (columnName.equalsIgnoreCase(PageController.STRINGS[36]) && row.getInt(PageController.STRINGS[28]) == 3) {
            return "";
        }
        return row.get(columnName);
    }
    
    @Override
    protected Color getForeground(final TObject row, final String columnName) {
        if (columnName.equalsIgnoreCase(PageController.STRINGS[20])) {
            return this.flagColor(row.getBool(columnName));
        }
        if (columnName.equalsIgnoreCase(PageController.STRINGS[0])) {
            return this.flagColor(row.get(columnName).length() > 2);
        }
        return null;
    }
    
    @Override
    protected void startBackgroundLoad() {
        if (this.context.access.isAllowed()) {
            new shop.ActionRunner(this.context, this).start();
        }
    }
    
    @Override
    protected boolean accepts(final TObject item) {
        if (!this.context.filterCombo.isNoneSelected()) {
            final int selected = this.context.filterCombo.getIntValue();
            if (item.getInt(PageController.STRINGS[28]) != selected) {
                return false;
            }
        }
        final String[] importantKeys = {PageController.STRINGS[6], PageController.STRINGS[24], PageController.STRINGS[19]};
        return this.matchesAny(item, importantKeys);
    }
    
    @Override
    public void onNew() {
        final ObjectSettingsLoader pass = new ObjectSettingsLoader();
        if (pass.isValid()) {
            this.selectRow(PageController.STRINGS[19], pass.getRecord().get(PageController.STRINGS[19]));
            if (this.getSelected().getInt(PageController.STRINGS[28]) == 3) {
                VMwareCollector.resetCount();
            }
        }
    }
    
    @Override
    public void onSelect(final TObject argument) {
        final ObjectSettingsLoader row = new ObjectSettingsLoader(argument);
        this.applyResult(row.open());
    }
    
    @Override
    public void onDelete(final TObject access) {
        if (this.context.access.isAllowed() && Widgets.confirm(PageController.STRINGS[18] + access.getAsText(PageController.STRINGS[25]))) {
            this.applyResult(AppBootstrap.settings.clearItems(ListType.ACCESSLIST, Integer.valueOf(access.getInt(PageController.STRINGS[19]))));
        }
    }

    @Override
    protected void createDetails(final Composite parent, final TObject data) {
        final Composite group = Widgets.createGroup(parent, PageController.STRINGS[32], 1);
        final String[] lines = {PageController.STRINGS[30], PageController.STRINGS[11], PageController.STRINGS[34]};
        new ButtonBar(this, group, lines, data);
    }
    
    // Decodes the string table used by this class.
    static {
        final String[] decoded = new String[38];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        outer:
        while (true) {
            int key = 70;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                final int length = chars.length;
                int index = 0;
                boolean checkDone = length > 1;
                while (true) {
                    if (checkDone) {
                        if (length <= index) {
                            final String value = new String(chars).intern();
                            decoded[count++] = value;
                            position += chunkLength;
                            if (mode == 0) {
                                if (position < dataLength) {
                                    chunkLength = data.charAt(position);
                                }
                                else {
                                    STRINGS = decoded;
                                    break outer;
                                }
                            }
                            else {
                                if (position < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u000b';
                                position = -1;
                            }
                            key = 101;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 67;
                            break;
                        case 1:
                            mask = 45;
                            break;
                        case 2:
                            mask = 116;
                            break;
                        case 3:
                            mask = 98;
                            break;
                        case 4:
                            mask = 80;
                            break;
                        case 5:
                            mask = 45;
                            break;
                        default:
                            mask = 111;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                    checkDone = true;
                }
            }
        }
    }
}
