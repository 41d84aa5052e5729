package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import tobject.TObject;

public class ExclusionFilterPage extends shop.BaseEditor {
    private shop.ValueGroup list;
    private final ArrayList<String> addedItems = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>(List.of(""));
    private final ArrayList<String> excludedItems = new ArrayList<>(List.of(""));
    private final ArrayList<String> choices;
    private final ArrayList<String> defaults;
    private shop.ComboField titleField;
    private shop.ComboField choiceField;
    private shop.ComboField addedField;
    private shop.ComboField excludedField;
    private shop.ComboField defaultField;
    private shop.NumberField countSpinner;
    private final ArrayList<String> currentList;
    final int limit;

    public ExclusionFilterPage(Session2 context, shop.BasePanel menuComposite) throws ServiceException {
        super(context);
        this.choices = new ArrayList(Arrays.asList(new String[]{strings[8], strings[9], strings[4]}));
        this.defaults = new ArrayList(Arrays.asList(new String[]{"", strings[7], strings[16]}));
        this.limit = 200;

        this.currentList = menuComposite.allRows().values(strings[32]);
        loadItems();
        setTitle(strings[17]);
        setResizable(true);
        setMessage(currentList.isEmpty() ? strings[21] : strings[20]);
    }

    private void loadItems() throws ServiceException {
        int[] codes = SyncTabsView.getCodeTable();
        for (TObject item : DetailView.listRecords(true)) {
            String type = item.get(strings[22]);
            String value = item.get(strings[34]);
            String shopGroup = DetailView.findRecord(value).get(strings[37]);
            if (type.equalsIgnoreCase(strings[18]) || type.equalsIgnoreCase(strings[23]))
                this.excludedItems.add(value);
            if (!shopGroup.equalsIgnoreCase(strings[1]) &&
                    (type.equalsIgnoreCase(strings[39]) ||
                            type.equalsIgnoreCase(strings[24])))
                this.addedItems.add(value);
            // with a code table present only the first record is read
            if (codes != null)
                break;
        }
        this.titles.addAll(DetailView.settings().values(strings[36]));
    }

    @Override
    public void createContents(Composite composite) {
        Composite panel = shop.Widgets.createGrid(composite, 2);

        this.list = new shop.ValueGroup(panel, this.currentList, strings[30], 8);
        this.list.setHorizontalSpan(2);
        this.list.refresh();

        this.titleField = new shop.ComboField(panel, strings[6], this.titles, "").setWidth(200);
        this.titleField.addListener(13, (Listener & Serializable) ev -> this.list.add(this.titleField.getText()));

        this.addedField = new shop.ComboField(panel, strings[25], this.addedItems, "").setWidth(200);
        this.excludedField = new shop.ComboField(panel, strings[29], this.excludedItems, "").setWidth(200);
        this.choiceField = new shop.ComboField(panel, strings[33], this.choices, strings[0]).setWidth(200);
        this.countSpinner = new shop.NumberField(panel, strings[26], 1, 1, 999);
        this.defaultField = (new shop.ComboField(panel, strings[2], this.defaults, "")).setWidth(200);
    }

    @Override
    protected boolean writeTo(TObject item) {
        if (isSet(this.list))
            item.put(strings[28], this.list.getText());
        item.put(strings[3], this.titleField.getValue());
        if (!validate(this.addedField))
            return false;
        item.put(strings[31], this.addedField.getValue());
        item.put(strings[35], this.excludedField.getValue());
        item.put(strings[14], this.countSpinner.getValue());
        item.put(strings[27], this.choiceField.getValue());
        item.put(strings[13], this.defaultField.getValue());
        return true;
    }

    @Override
    protected boolean apply() {
        if (!saveTo(this.record))
            return false;
        try {
            setResult(DetailView.submitRecord(this.record));
        } catch (ServiceException e) {
            shop.Widgets.showError(e.getMessage());
            return false;
        }
        return true;
    }

    private static final String[] strings;

    static {
        // strings are kept as two XOR-encoded blobs of length-prefixed chunks
        String[] values = new String[40];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = '\u0003';
        int position = -1;
        int key = 87;
        boolean lastBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 124;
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
            chunkLength = '\u001e';
            position = -1;
            key = 64;
            lastBlob = true;
        }
        strings = values;
    }
}
