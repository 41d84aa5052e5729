package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.DateFormats;
import shop.Widgets;
import shop.func.Formatter;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class ResultListTab extends BasePanel {

    final String         resultKey;

    final SearchController controller;

    private static final String[] STRINGS;

    // decodes the class's string table
    static {
        String[] decoded = new String[44];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\t';
        int pos = -1;
        int key = 53;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int idx = 0;
            do {
                int mask;
                switch (idx % 7) {
                    case 0:  mask = 63;  break;
                    case 1:  mask = 34;  break;
                    case 2:  mask = 119; break;
                    case 3:  mask = 33;  break;
                    case 4:  mask = 126; break;
                    case 5:  mask = 113; break;
                    default: mask = 53;  break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                idx++;
            } while (idx < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u000f';
            pos = -1;
            key = 46;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    ResultListTab(SearchController ctrl, Composite parent,
                  String[] cols, String key) {
        super(parent, cols);
        this.controller = ctrl;
        this.resultKey  = key;
    }

    @Override
    protected void init() {
        createToolbar();
        addToolItem(STRINGS[1]).addListener(SWT.Selection, (Listener & Serializable) ev -> {
            try {
                new ExportAction(controller.service, resultKey,
                        STRINGS[34]).run();
            } catch (ServiceException ex) { }
        });
        addToolItem(STRINGS[21]).addListener(SWT.Selection, (Listener & Serializable) ev ->
                new DedupSummaryDialog(controller).open());

        layoutBar();
    }

    @Override
    protected void clearState() {
        controller.service.reset(DriveType.DEDUPSTATSPOOL);
    }

    @Override
    protected TResult loadResult() {
        try {
            controller.results =
                    controller.service.getResults(resultKey);
            TResult allRes =
                    controller.service.getAll(true);
            // predicate: entry does not match the current key
            allRes.filter((t) -> ! t.equalsAny(STRINGS[12], new String[] {resultKey}));

            controller.results.addColumn(STRINGS[5], "");
            controller.results.addColumn(STRINGS[3], "");
            controller.results.addColumn(STRINGS[25], "");
            controller.results.addColumn(STRINGS[37], "");
            controller.results.addColumn(STRINGS[32], "");
            controller.results.addColumn(STRINGS[6], "");
            controller.results.addColumn(STRINGS[20], "");
            controller.results.addColumn(STRINGS[8], "");
            controller.results.addColumn(STRINGS[15], "");
            controller.results.forEach(t -> {
                t.put(STRINGS[33], t.get(STRINGS[2]));
                // copy details from the matching entry of the full result
                TObject fl = allRes.searchObj(STRINGS[13], t.get(STRINGS[13]));

                if (! fl.isEmpty()) {
                    t.put(STRINGS[11], fl.get(STRINGS[11]));
                    t.put(STRINGS[29], fl.get(STRINGS[29]));
                    t.put(STRINGS[14], fl.get(STRINGS[14]));
                    t.put(STRINGS[36], fl.get(STRINGS[36]));
                    t.put(STRINGS[42], fl.get(STRINGS[42]));
                    t.put(STRINGS[24], fl.get(STRINGS[24]));
                    t.put(STRINGS[0], fl.get(STRINGS[0]));
                    t.put(STRINGS[27], fl.get(STRINGS[27]));
                }
            });

            return controller.results;
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
        return TResult.EMPTY;
    }

    @Override
    protected boolean accepts(TObject t) {
        return matchesAny(t, new String[] {STRINGS[22], STRINGS[40]});
    }

    @Override
    protected void startBackgroundLoad()          {
        new shop.ActionRunner(this, controller.service).start();
    }

    @Override public void onNew()                   {}
    @Override public void onSelect(TObject t)     {}
    @Override public void onDelete(TObject t)      {}

    @Override
    public String formatValue(TObject item, String attrName) {
        if (attrName.equalsIgnoreCase(STRINGS[27])) {
            if (! item.isBlank(STRINGS[27])) return item.get(STRINGS[27]);
        }
        if (attrName.matches(STRINGS[43])) {
            if (item.isBlank(attrName)) return "";
            return Formatter.format(item.get(attrName), Formatter.MB);
        }
        if (attrName.equalsIgnoreCase(STRINGS[29])) {
            if (item.isBlank(attrName)) return "";
            return Formatter.format(item.getDouble(attrName), Formatter.MB);
        }
        if (attrName.matches(STRINGS[9])) {
            if (item.isBlank(attrName)) return "";
            return String.format(STRINGS[19], item.get(attrName)) + STRINGS[38];
        }
        if (attrName.matches(STRINGS[7])) {
            if (item.isBlank(attrName)) return "";
            return Formatter.format(item.getDouble(attrName), Formatter.B);
        }
        if (attrName.equalsIgnoreCase(STRINGS[0])) {
            return ValueFormatter.format(item.get(attrName));
        }
        return item.get(attrName);
    }

    @Override
    protected void createDetails(Composite parent, TObject row) {
        Composite lastCol = getDetailArea();
        DateFormats.addDetail(controller.service, lastCol, row.get(STRINGS[16]));
        DateFormats.render(controller.service, lastCol, row.get(STRINGS[13]));
    }
}
