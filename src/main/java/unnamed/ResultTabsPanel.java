package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.AppBootstrap;
import app.dialog.SessionState;
import shop.BasePanel;
import shop.ComboField2;
import shop.Fonts;
import shop.HashAlgorithm;
import shop.PageContext;
import shop.Widgets;
import shop.ViewState;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

// Panel with two tabs: a detail table and a list whose row count is shown on its tab

public class ResultTabsPanel {
    // separator used when joining and trimming paths
    String separator;
    String suffix;
    ComboField2 statusFilter;
    ComboField2 detailFilter;
    ComboField2 pendingFilter;
    boolean enabled = true;
    String ownerLabel;
    final Session2 owner;
    final String key;
    // tab that shows the row count of the list view
    private TabItem countTab;
    // counter adjusted on each update
    private int depth = -1;
    final TResult items = new TResult();
    final TResult extraItems = new TResult();
    ComboField2 activeFilter;
    TResult currentResult;
    // key used to look up stored settings
    final String cacheKey;
    final LinkedHashMap<String, TResult> pagesByKey = new LinkedHashMap<>();
    // copy of the result passed in
    final TResult snapshot;

    BasePanel detailView;
    final ViewState state;
    private BasePanel listView;

    // string table filled in the static initializer
    private static final String[] strings;
    static final ArrayList<String> names;

    public ResultTabsPanel(Session2 owner, TObject options, TResult snapshot) {
        this.owner = owner;
        this.snapshot = snapshot.clone();
        this.key = options.get(strings[9]);
        cacheKey = owner.name + "" + key + strings[19];
        state = new ViewState(options);
        items.add(new TObject().putString("", strings[6]));
        items.add(new TObject().putString("", strings[15]));
        extraItems.add(new TObject().putString("", strings[17]));
        extraItems.add(new TObject().putString("", strings[34]));
    }

    private void configure(ComboField2 combo) {
        combo.setWidth(2);
    }

    private void styleComposite(Composite composite) {
        Widgets.applyLayout(composite, 2);
    }

    public Composite createControl(Composite parent) {
        Composite composite = Widgets.createComposite(parent, 1);
        TabFolder folder = new TabFolder(composite, 0);
        folder.setLayoutData(new GridData(1808));
        folder.setFont(Fonts.TITLE2.getFont());
        TabItem tab = new TabItem(folder, 0);
        tab.setText(strings[20]);
        tab.setControl(createDetailTab(folder));
        countTab = new TabItem(folder, 0);
        countTab.setText(strings[24]);
        countTab.setControl(createListTab(folder));
        refreshCount();
        return composite;
    }

    final void refreshCount() {
        int count = detailView.allRows().size();
        Widgets.setBadge(countTab, count > 0 ? "" + count : "");
    }

    private void showResults(TResult result) {
        StringBuilder builder = new StringBuilder();
        if (!state.brief) {
            String str = strings[23];
            String statusText = statusText();
            builder.append(str).append(statusText).append("\n");
        }

        result.forEach(entry -> {
            builder.append(entry.get(strings[21])).append("\n");
        });
        String message = builder.toString();
        Widgets.showMessage(message);
    }

    protected Composite createListTab(Composite parent) {
        Composite composite = Widgets.createComposite(parent, 1);
        String[] headers = new String[]{strings[18], strings[1], strings[10]};
        String str = strings[31];

        PageContext context = PageContext.create(str, headers);
        PageContext context2 = context.with(strings[5]);
        PageContext context3 = context2.with(SessionState.getInstance().settings.getOrEmpty(cacheKey));
        EnumSet<HashAlgorithm> config = EnumSet.of(HashAlgorithm.T_NOREFRESHICON);
        PageContext context5 = context3.with(config);

        detailView = new ListTab(this, composite, context5);
        return composite;
    }

    protected Composite createDetailTab(Composite parent) {
        Composite composite = Widgets.createComposite(parent, 1);
        String[] headers = new String[]{strings[25], strings[29], strings[11], strings[32]};
        EnumSet<HashAlgorithm> options = EnumSet.of(HashAlgorithm.T_NOREFRESHICON);
        listView = new DirectoryTab(this, composite, headers, options);
        return composite;
    }

    private String statusText() {
        String title;
        if (state.extended) {
            title = strings[3];
        } else {
            title = strings[12];
        }
        return title;
    }

    private String joinParts(String left, String right) {
        String result;
        if (!right.isEmpty()) {
            result = left + right + separator;
        } else {
            result = left;
        }
        return result;
    }

    protected void update(TObject updates) {
        int[] codeTable = SyncTabsView.getCodeTable();
        if (!updates.equalsAny(strings[28], new String[]{strings[8]})) {
            return;
        }
        StringBuilder normalized;
        if (updates.getBool(strings[27])) {
            normalized = new StringBuilder(updates.get(strings[33]));
        } else {
            String base = updates.get(strings[26]);
            String more = updates.get(strings[13]);
            normalized = new StringBuilder(joinParts(base, more));
        }

        String sep;
        sep = activeFilter == null ? AppBootstrap.dirSeparator : activeFilter.getText();

        boolean shouldIncrement = updates.getBool(strings[0]);
        if (shouldIncrement) {
            depth--;
            if (codeTable != null) {
                depth++;
            }
        } else {
            depth++;
        }
        new ResultLoader2(this, normalized, sep).execute();

        if (depth > 0) {
            String dir;
            if (!currentResult.isEmpty()) {
                String pathValue = currentResult.get(0).get(strings[36]);
                dir = trimToSeparator(pathValue);
            } else {
                dir = updates.get(strings[36]);
            }
            String path;
            if (updates.hasKey(strings[7])) {
                path = dir + updates.get(strings[7]);
            } else {
                path = updates.get(strings[22]);
            }

            TResult result = currentResult;
            TObject record = new TObject();
            String field = strings[30];
            String extra = strings[35];
            record = record.put(field, extra);

            String idField = strings[2];
            String idValue = "";
            record = record.put(idField, idValue);

            String parentField = strings[0];
            String parentValue = strings[4];
            record = record.put(parentField, parentValue);

            String directoryField = strings[22];
            record = record.put(directoryField, dir);

            String fileField = strings[14];
            record = record.put(fileField, path);

            result.insert(record);
        }
        if (listView != null) {
            String logicalName = strings[0];
            String value = strings[16];
            listView.selectRow(logicalName, value);
        }
    }

    private String trimToSeparator(String longName) {
        if (longName.length() < 3) {
            return longName;
        }
        String simpleName = MyShop.chop(longName);
        int lastPosition = simpleName.lastIndexOf(separator);
        String newName = simpleName.substring(0, lastPosition + 1);
        return newName;
    }

    // decodes the string table
    static {
        String[] decoded = new String[37];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0002';
        int position = -1;
        decode:
        while (true) {
            int key = 12;
            String part = data.substring(++position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 111;
                            break;
                        case 1:
                            mask = 63;
                            break;
                        case 2:
                            mask = 45;
                            break;
                        case 3:
                            mask = 118;
                            break;
                        case 4:
                            mask = 79;
                            break;
                        case 5:
                            mask = 11;
                            break;
                        default:
                            mask = 35;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += partLength) < dataLength) {
                            partLength = data.charAt(position);
                            break;
                        }
                        strings = decoded;
                        names = new ArrayList<>();
                        break decode;
                    default:
                        decoded[count++] = value;
                        if ((position += partLength) < dataLength) {
                            partLength = data.charAt(position);
                            continue decode;
                        }
                        data = "";
                        dataLength = "".length();
                        partLength = '\u0003';
                        position = -1;
                        break;
                }
                key = 101;
                part = data.substring(++position, position + partLength);
                stage = 0;
            }
        }
    }
}
