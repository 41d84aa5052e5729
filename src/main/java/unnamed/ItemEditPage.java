package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;

public class ItemEditPage extends shop.BaseEditor {
    private final TObject item;
    private final ArrayList<String> names = new ArrayList<>(List.of(""));
    private shop.TextField nameField;
    private shop.TextField valueField;
    private shop.ComboField keyField;
    private shop.ComboField flagField;
    private shop.ComboField extraField;
    private final ArrayList<String> keys;
    private shop.ComboField valueField2;
    private final ArrayList<String> values;
    private final ArrayList<String> flags;

    public ItemEditPage(Session2 context, TObject item) throws ServiceException {
        super(context);
        this.keys = new ArrayList(Arrays.asList(new String[]{strings[25], strings[20], strings[19]}));
        this.values = new ArrayList(Arrays.asList(new String[]{strings[6], strings[7]}));
        this.flags = new ArrayList(Arrays.asList(new String[]{strings[18], strings[1]}));

        this.item = item;
        loadItems();
        setTitle(strings[23]);
        setMessage(strings[15]);
    }

    private void loadItems() throws ServiceException {
        int[] codes = SyncTabsView.getCodeTable();
        for (TObject tObject : DetailView.listChildren(item.get(strings[9]))) {
            if (!tObject.get(strings[28]).equalsIgnoreCase(strings[3]))
                this.names.add(tObject.get(strings[8]));
            // with a code table present only the first entry is read
            if (codes != null)
                break;
        }
    }

    @Override
    public void createContents(Composite parent) {
        Composite page = shop.Widgets.createGrid(parent, 2);
        this.nameField = new shop.TextField(page, strings[16], this.item.get(strings[13]));
        this.valueField = new shop.TextField(page, strings[22], "", 512);
        this.keyField = new shop.ComboField(page, strings[27], this.names, "");
        this.valueField2 = new shop.ComboField(page, strings[26], this.keys, strings[4]);
        this.flagField = new shop.ComboField(page, strings[12], this.values, strings[21]);
        this.extraField = new shop.ComboField(page, strings[11], this.flags, strings[5]);
    }

    @Override
    protected boolean writeTo(TObject item) {
        item.put(strings[14], this.nameField.getValue());
        item.put(strings[10], this.valueField.getValue());
        item.put(strings[0], this.keyField.getValue());
        item.put(strings[2], this.valueField2.getValue());
        item.put(strings[17], this.flagField.getValue());
        if (isSet(this.extraField))
            item.put(strings[24], this.extraField.getValue());
        return true;
    }

    @Override
    protected boolean apply() {
        if (!saveTo(this.record))
            return false;
        try {
            DetailView.storeRecord(this.record);
        } catch (ServiceException e) {
            shop.Widgets.showError(e.getMessage());
            return false;
        }
        return true;
    }

    private static final String[] strings;

    static {
        // strings are kept as two XOR-encoded blobs of length-prefixed chunks
        String[] values = new String[29];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = '\t';
        int position = -1;
        int key = 58;
        boolean lastBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            values[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (lastBlob)
                break;
            blob = "";
            blobLength = blob.length();
            chunkLength = '\u000f';
            position = -1;
            key = 110;
            lastBlob = true;
        }
        strings = values;
    }
}
