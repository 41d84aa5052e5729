/*
 * Builds a settings page with seven tabs, each a TransferPanel that pairs every available entry of
 * one kind, queried from the context, with the entries currently chosen for the edited item. The
 * constructor first merges the source item's entries into values and then loads the seven choice
 * lists. createContents builds the tabs, and each panel builder reads its own key from values and
 * assigns its table field. apply writes the panel values into the inherited data object, validates
 * them and sets the title, so createContents must run before apply or the table fields are still
 * null. Every label and key comes from the strings table, which the static block fills once when
 * the class loads.
 */
package unnamed;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BaseEditor;
import shop.Counter;
import shop.TransferPanel;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class RuleSettingsPage extends BaseEditor {
    /**
     * All proxy choices: a one-column select from the context plus one row whose value is blank,
     * so an empty choice can be picked in the panel. The paired table field stays null until
     * createProxyPanel runs; the six pairs below follow the same scheme.
     */
    private final TResult proxyResult;
    private TransferPanel proxyTable;
    private final TResult redirectResult;
    private TransferPanel redirectTable;
    private final TResult cookieResult;
    private TransferPanel cookieTable;
    private final TResult headerResult;
    private TransferPanel headerTable;
    private final TResult paramResult;
    private TransferPanel paramTable;
    private final TResult filterResult;
    private TransferPanel filterTable;
    private final TResult scriptResult;
    private TransferPanel scriptTable;
    /**
     * The item being edited; it is only read, for its entry field and the message text.
     */
    private final TObject source;
    /**
     * Name-to-value map filled by mergeEntries, which runs before any panel builder reads it.
     */
    private final TObject values;

    /**
     * mergeEntries runs first so that values is ready before any tab is built. Each blank row
     * added below uses the same key that the matching panel builder gives its chosen rows and
     * passes to TransferPanel, so the blank row and the chosen rows share one column.
     */
    public RuleSettingsPage(Session2 context, TObject item) throws ServiceException {
        super(context);
        boolean enabled = BaseInterceptor.isEnabled();
        values = new TObject();
        source = item;
        mergeEntries();
        proxyResult=context.getProxies().select(new String[]{strings[47]});
        proxyResult.insert(new TObject().put(strings[40], ""));
        redirectResult=context.getRedirects(true).select(new String[]{strings[2]});
        redirectResult.insert(new TObject().put(strings[51], ""));
        cookieResult=context.getCookies().select(new String[]{strings[32]});
        cookieResult.insert(new TObject().put(strings[5], ""));
        headerResult=context.getHeaders().select(new String[]{strings[45]});
        headerResult.insert(new TObject().put(strings[49], ""));
        paramResult=context.getParams().select(new String[]{strings[42]});
        paramResult.insert(new TObject().put(strings[60], ""));
        filterResult=context.getFilters().select(new String[]{strings[28]});
        filterResult.insert(new TObject().put(strings[23], ""));
        scriptResult=context.getScripts().select(new String[]{strings[48]});
        scriptResult.insert(new TObject().put(strings[52], ""));
        setTitle(strings[24]);
        setMessage(strings[33] + source.get(strings[36]));
        if (enabled) {
            Counter.setCount(Counter.getCount() + 1);
        }
    }

    /**
     * Parses the source's entry field into a list of objects and stores each entry's value under
     * its name in values. A value in which the case-insensitive pattern is found anywhere is
     * replaced by an empty string. When the interceptor flag is off, every entry is read and a
     * repeated name has its new value appended with no separator: entries (a,"x") then (a,"y")
     * give a="xy". When the flag is on, the first entry is stored and the loop stops.
     */
    private void mergeEntries() throws ServiceException {
        boolean enabled = BaseInterceptor.isEnabled();
        Iterator iterator = DataReader.parseEntries(source.get(strings[14])).iterator();
        while (iterator.hasNext()) {
            TObject entry = (TObject) iterator.next();
            final String name = entry.get(strings[3]);
            String value = entry.get(strings[10]);
            // find() below matches the pattern anywhere in the value, not the whole value.
            final Pattern pattern = Pattern.compile(strings[25], Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(value);
            if (matcher.find()) {
                value = "";
            }
            // With the flag on, this branch falls through to the plain put below, which overwrites
            // the joined value, and the loop then breaks.
            if (values.hasKey(name)) {
                values.put(name, values.get(name) + "" + value);
                if (!enabled) {
                    continue;
                }
            }
            values.put(name, value);
            if (enabled) {
                break;
            }
        }
    }

    @Override
    public void createContents(Composite parent) {
        // Tab order is fixed. Each setControl call runs a panel builder, and it is that builder
        // which assigns the table field later read by the two put methods.
        final TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
        tabFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        final TabItem item0 = new TabItem(tabFolder, SWT.NONE);
        item0.setText(strings[54]);
        item0.setControl(createProxyPanel(tabFolder));

        final TabItem item1 = new TabItem(tabFolder, SWT.NONE);
        item1.setText(strings[64]);
        item1.setControl(createRedirectPanel(tabFolder));

        final TabItem item2 = new TabItem(tabFolder, SWT.NONE);
        item2.setText(strings[59]);
        item2.setControl(createCookiePanel(tabFolder));

        final TabItem item3 = new TabItem(tabFolder, SWT.NONE);
        item3.setText(strings[4]);
        item3.setControl(createHeaderPanel(tabFolder));

        final TabItem item4 = new TabItem(tabFolder, SWT.NONE);
        item4.setText(strings[39]);
        item4.setControl(createParamPanel(tabFolder));

        final TabItem item5 = new TabItem(tabFolder, SWT.NONE);
        // The flag is read here, before the last two tabs are built; the value read is the one
        // used at the end of this method.
        boolean enabled = BaseInterceptor.isEnabled();
        item5.setText(strings[13]);
        item5.setControl(createFilterPanel(tabFolder));

        final TabItem item6 = new TabItem(tabFolder, SWT.NONE);
        item6.setText(strings[69]);
        item6.setControl(createScriptPanel(tabFolder));

        // If any constructor raised the shared counter, the flag is set to the opposite of the
        // value read above.
        if (Counter.getCount() != 0) {
            BaseInterceptor.setEnabled(!enabled);
        }
    }

    /**
     * Turns the stored proxy value into a list with MyShop.toList and makes one row per item under
     * the same key as the blank row in proxyResult. TransferPanel receives the full choice list,
     * the chosen rows, one display column, that key and two more table strings. build() must run
     * before the container is returned. The other six builders repeat this with their own keys.
     */
    private Composite createProxyPanel(Composite parent) {
        final Composite container = Widgets.createComposite(parent, 1);
        final TResult no = new TResult();
        MyShop.toList(values.get(strings[12]))
                .forEach(value -> no.add(new TObject().put(strings[40], value)));
        proxyTable = new TransferPanel(container, proxyResult, no, new String[]{strings[46]},strings[40],strings[37],strings[22]);
        proxyTable.build();
        return container;
    }

    /**
     * Same steps as createProxyPanel, for the redirect values and redirectResult.
     */
    private Composite createRedirectPanel(Composite parent) {
        final Composite container = Widgets.createComposite(parent, 1);
        final TResult no = new TResult();
        MyShop.toList(values.get(strings[67]))
                .forEach(value -> no.add(new TObject().put(strings[51], value)));
        redirectTable = new TransferPanel(container, redirectResult, no, new String[]{strings[65]},strings[51],strings[58],strings[31]);
        redirectTable.build();
        return container;
    }

    /**
     * Same steps as createProxyPanel, for the cookie values and cookieResult.
     */
    private Composite createCookiePanel(Composite parent) {
        final Composite container = Widgets.createComposite(parent, 1);
        final TResult no = new TResult();
        MyShop.toList(values.get(strings[21]))
                .forEach(value -> no.add(new TObject().put(strings[5], value)));
        cookieTable = new TransferPanel(container, cookieResult, no, new String[]{strings[8]},strings[5],strings[19],strings[16]);
        cookieTable.build();
        return container;
    }

    /**
     * Same steps as createProxyPanel, for the header values and headerResult.
     */
    private Composite createHeaderPanel(Composite parent) {
        final Composite container = Widgets.createComposite(parent, 1);
        final TResult no = new TResult();
        MyShop.toList(values.get(strings[27]))
                .forEach(value -> no.add(new TObject().put(strings[49], value)));
        headerTable = new TransferPanel(container, headerResult, no, new String[]{strings[20]},strings[49],strings[66],strings[30]);
        headerTable.build();
        return container;
    }

    /**
     * Same steps as createProxyPanel, for the param values and paramResult.
     */
    private Composite createParamPanel(Composite parent) {
        final Composite container = Widgets.createComposite(parent, 1);
        final TResult no = new TResult();
        MyShop.toList(values.get(strings[0]))
                .forEach(value -> no.add(new TObject().put(strings[60], value)));
        paramTable = new TransferPanel(container, paramResult, no, new String[]{strings[17]},strings[60],strings[57],strings[34]);
        paramTable.build();
        return container;
    }

    /**
     * Same steps as createProxyPanel, for the filter values and filterResult.
     */
    private Composite createFilterPanel(Composite parent) {
        final Composite container = Widgets.createComposite(parent, 1);
        final TResult no = new TResult();
        MyShop.toList(values.get(strings[26]))
                .forEach(value -> no.add(new TObject().put(strings[23], value)));
        filterTable = new TransferPanel(container, filterResult, no, new String[]{strings[43]},strings[23],strings[6],strings[1]);
        filterTable.build();
        return container;
    }

    /**
     * Same steps as createProxyPanel, for the script values and scriptResult.
     */
    private Composite createScriptPanel(Composite parent) {
        final Composite container = Widgets.createComposite(parent, 1);
        final TResult no = new TResult();
        MyShop.toList(values.get(strings[9]))
                .forEach(value -> no.add(new TObject().put(strings[52], value)));
        scriptTable = new TransferPanel(container, scriptResult, no, new String[]{strings[38]},strings[52],strings[44],strings[50]);
        scriptTable.build();
        return container;
    }

    /**
     * Copies the source's entry field unchanged, then handles each table as a pair of keys. If the
     * second-side values include the blank entry, a marker key is set to an empty string and the
     * second-side text is written only when the flag is on. Otherwise only the text is written.
     * The text keys are the same ones putJoinedSelections fills, so calling this method after it
     * overwrites those values.
     */
    private void putSelections(TObject item) {
        boolean enabled = BaseInterceptor.isEnabled();
        item.put(strings[14], source.get(strings[14]));
        if (proxyTable.getSecondValues().contains("")) {
            item.put(strings[29], "");
            if (enabled) {
                item.put(strings[55], proxyTable.getSecondText());
            }
        } else {
            item.put(strings[55],proxyTable.getSecondText());
        }
        if (redirectTable.getSecondValues().contains("")) {
            item.put(strings[11], "");
            if (enabled) {
                item.put(strings[18], redirectTable.getSecondText());
            }
        } else {
            item.put(strings[18],redirectTable.getSecondText());
        }
        if (cookieTable.getSecondValues().contains("")) {
            item.put(strings[63], "");
            if (enabled) {
                item.put(strings[53], cookieTable.getSecondText());
            }
        } else {
            item.put(strings[53],cookieTable.getSecondText());
        }
        if (headerTable.getSecondValues().contains("")) {
            item.put(strings[41], "");
            if (enabled) {
                item.put(strings[61], headerTable.getSecondText());
            }
        } else {
            item.put(strings[61],headerTable.getSecondText());
        }
        if (paramTable.getSecondValues().contains("")) {
            item.put(strings[56], "");
            if (enabled) {
                item.put(strings[68], paramTable.getSecondText());
            }
        } else {
            item.put(strings[68],paramTable.getSecondText());
        }
        if (filterTable.getSecondValues().contains("")) {
            item.put(strings[62], "");
            if (enabled) {
                item.put(strings[15], filterTable.getSecondText());
            }
        } else {
            item.put(strings[15],filterTable.getSecondText());
        }
        if (scriptTable.getSecondValues().contains("")) {
            item.put(strings[35], "");
            if (enabled) {
                item.put(strings[7], scriptTable.getSecondText());
            }
        } else {
            item.put(strings[7],scriptTable.getSecondText());
        }
    }

    /**
     * For each table, writes the first-side values joined with no separator under that table's
     * text key. If the blank entry is among them, the key is set to an empty string unless the
     * flag is on, in which case the join replaces it. With values ["a","","b"] the result is "ab"
     * when the flag is on and "" when it is off; with ["a","b"] it is always "ab".
     */
    private void putJoinedSelections(TObject item) {
        boolean enabled = BaseInterceptor.isEnabled();
        item.put(strings[14], source.get(strings[14]));
        if (proxyTable.getFirstValues().contains("")) {
            item.put(strings[55], "");
            if (enabled) {
                item.put(strings[55], String.join("", proxyTable.getFirstValues()));
            }
        } else {
            item.put(strings[55], String.join("", proxyTable.getFirstValues()));
        }
        if (redirectTable.getFirstValues().contains("")) {
            item.put(strings[18], "");
            if (enabled) {
                item.put(strings[18], String.join("", redirectTable.getFirstValues()));
            }
        } else {
            item.put(strings[18], String.join("", redirectTable.getFirstValues()));
        }
        if (cookieTable.getFirstValues().contains("")) {
            item.put(strings[53], "");
            if (enabled) {
                item.put(strings[53], String.join("", cookieTable.getFirstValues()));
            }
        } else {
            item.put(strings[53], String.join("", cookieTable.getFirstValues()));
        }
        if (headerTable.getFirstValues().contains("")) {
            item.put(strings[61], "");
            if (enabled) {
                item.put(strings[61], String.join("", headerTable.getFirstValues()));
            }

        } else {
            item.put(strings[61], String.join("", headerTable.getFirstValues()));
        }
        if (paramTable.getFirstValues().contains("")) {
            item.put(strings[68], "");
            if (enabled) {
                item.put(strings[68], String.join("", paramTable.getFirstValues()));
            }
        } else {
            item.put(strings[68], String.join("", paramTable.getFirstValues()));
        }
        if (filterTable.getFirstValues().contains("")) {
            item.put(strings[15], "");
            if (enabled) {
                item.put(strings[15], String.join("", filterTable.getFirstValues()));
            }
        } else {
            item.put(strings[15], String.join("", filterTable.getFirstValues()));
        }
        if (scriptTable.getFirstValues().contains("")) {
            item.put(strings[7], "");
            if (enabled) {
                item.put(strings[7], String.join("", scriptTable.getFirstValues()));
            }
        } else {
            item.put(strings[7], String.join("", scriptTable.getFirstValues()));
        }
    }

    /**
     * The order matters: the joined values are written and read back by DataReader for validation
     * before putSelections replaces the same keys with the second-side text. A ServiceException
     * from any step shows its message and returns false, and data keeps whatever was written
     * before the failure.
     */
    @Override
    protected boolean apply() {
        try {
            putJoinedSelections(data);
            validate(DataReader.readSelections(data));
            putSelections(data);
            setTitle(DataReader.readJoined(data));
        } catch (final ServiceException e) {
            Widgets.showError(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Always returns false and never uses its parameter, which shadows the inherited data field
     * that apply writes.
     */
    @Override
    protected boolean writeTo(final TObject data) {
        return false;
    }

    /**
     * Seventy entries that supply every title, label and key index used above. The array is
     * assigned only after the static block finishes filling it.
     */
    private static final String[] strings;

    static {
        // Splits each packed string into blocks. The first block is nine chars long, and each
        // later block's length is the char that follows the previous block. Offset starts at -1 so
        // the first increment gives block 0..8; for the next block, offset moves to 9, the length
        // is read there, and the increment starts the block at 10. Each decoded block is interned
        // into the next table slot.
        final String[] table = new String[70];
        int count = 0;
        String packed = "";
        int length = packed.length();
        char size = '\t';
        int key = 23;
        int offset = -1;
        while (true) {
            offset++;
            final char[] chars = packed.substring(offset, offset + size).toCharArray();
            int pos = 0;
            // every char is xored with the block key and a mask that cycles every 7 positions
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                // Each char is xored with the key combined with its position's mask, so position 8
                // uses the same mask as position 1.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            table[count++] = new String(chars).intern();
            // Reaching the end of the current packed string ends that pass; otherwise the char at
            // the new offset gives the next block's length.
            if ((offset += size) < length) {
                size = packed.charAt(offset);
                continue;
            }
            // Key 67 marks the second pass, so the loop stops after two passes.
            if (key == 67) {
                break;
            }
            // Resets the state for the second pass: a new packed string, first block length nine,
            // offset back to -1 and key 67.
            packed = "";
            length = packed.length();
            size = '\t';
            offset = -1;
            key = 67;
        }
        strings = table;
    }

}
