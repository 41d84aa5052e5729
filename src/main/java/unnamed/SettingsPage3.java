package unnamed;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

class SettingsPage3 extends BasePanel {

    final SettingsView host;
    
    private static final String[] strings;

    SettingsPage3(SettingsView context, Composite parent, String[] params) {
        // host is assigned before the superclass constructor runs
        this.host = context;
        super(parent, params);
    }

    @Override
    protected void init() {
        buildDefaultContent();
    }

    @Override
    protected TResult loadResult() {
        TResult result;

        try {
            result = host.entries.listSettings();
        } catch (ServiceException se1) {
            shop.Widgets.showError(se1.getMessage());
            result = null;
        }
        return result;
    }
    
    @Override
    protected TObject createTemplate() {
        return host.entries.createObject(strings[9]);
    }

    @Override
    protected void startBackgroundLoad() {
        new shop.ActionRunner(this, host.entries).start();
    }

    @Override
    public String formatValue(TObject object, String key) {
        if (key.equalsIgnoreCase(strings[7])) {
            return yesNo(object.getBool(key));
        }
        return object.get(key);
    }

    @Override
    protected Color getForeground(TObject object, String key) {
        if (key.equalsIgnoreCase(strings[7])) {
            return flagColor(object.getBool(key));
        }
        return null;
    }

    @Override
    protected boolean accepts(TObject object) {
        return true;
    }

    @Override
    public void onNew() {
        try {
            SettingsEditor editor = new SettingsEditor(this.host.entries);
            if (editor.open()) {
                selectRow(strings[6], editor.getSelection().get(strings[6]));
            }
        } catch (ServiceException se1) {
            shop.Widgets.showError(se1.getMessage());
        }
    }

    @Override
    public void onSelect(TObject object) {
        reload(new SettingsPropertyPanel(this.host.entries, object).open());
    }

    @Override
    public void onDelete(TObject object) {
        final String[] params = strings;
        final String tag = object.getAsText(params[6]);
        if (shop.Widgets.confirm(params[2] + tag)) {
            try {
                reload(shop.Counter.check(host.entries.removeSetting(object.get(params[6]))));
            } catch (ServiceException se1) {
                shop.Widgets.showError(se1.getMessage());
            }
        }
    }

    @Override
    protected void createDetails(Composite parent, TObject object) {
        final Composite area = createColumns(2);
        final String[] params = strings;

        new LabelField(area, object.getTypeName(params[1]),
                object.get(params[6])).emphasize();
        new LabelField(area, object.getTypeName(params[11]),
                object.get(params[7])).setColor(
                        shop.Widgets.color(object.getBool(params[7]) ?
                        6 : 3));
        new LabelField(area, object.getTypeName(params[12]),
                object.get(params[14])).emphasize();

        new LabelField(area, object.getTypeName(params[8]),
                object.get(params[15]));
        new LabelField(area, object.getTypeName(params[18]),
                object.get(params[3]));

        new LabelField(area, object.getTypeName(params[16]),
                object.get(params[5]));
        new LabelField(area, object.getTypeName(params[17]),
                object.get(params[0]));

        new LabelField(area, object.getTypeName(params[4]),
                shop.DateFormats.format(object.get(params[10]), object.get(params[13])));
    }



    static {
        // decodes the string table in two passes with different keys
        String[] decoded = new String[19];
        int[] masks = {102, 35, 80, 117, 122, 110, 70};
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000b';
        int pos = -1;
        int key = 37;
        boolean lastPass = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPass) {
                break;
            }
            lastPass = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u000b';
            pos = -1;
            key = 49;
        }
        strings = decoded;
    }

}
