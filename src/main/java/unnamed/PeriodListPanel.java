package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;

import shop.ComboField;
import shop.DateTimeField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/*
 * Panel with a type selector; each type builds its own filter row and chart list.
 */

public class PeriodListPanel {

    final TObject settings;
    private ComboField selector;
    private final TResult optionRows = new TResult();  // combo's content
    private final ArrayList<String> oneDayLabels = new ArrayList<>(); // combo's content type One
    private final ArrayList<String> twoDayLabels = new ArrayList<>();
    private final ArrayList<String> threeDayLabels= new ArrayList<>();
    private final ArrayList<String> fourDayLabels= new ArrayList<>();
    private final ArrayList<String> fiveDayLabels= new ArrayList<>();
    private final TResult rowsTypeThree= new TResult();
    private final TResult rowsTypeOne = new TResult();
    private final TResult rowsTypeTwo= new TResult();
    private final TResult rowsTypeFour= new TResult();
    private final TResult rowsTypeFive = new TResult();
    private Composite listArea;
    private Composite filterArea;
    private final int listHeight = 180;
    private static final String[] strings;

    // Decodes the class's string table
    static {
        String[] decoded = new String[38];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0002';
        int offset = -1;
        outer: while (true) {
            int key = 27;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int phase = -1;
            while (true) {
                int mode = phase;
                int modeCopy = phase;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                int limit = charCount;
                char[] buffer = chars;
                int salt = key;
                int pending;
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int saltCopy = salt;
                        limit = limitCopy;
                        if (limitCopy <= pos) {
                            String value = new String(buffer).intern();
                            int lastLimit = limit;
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = ' ';
                                    offset = -1;
                                    break;
                            }
                            key = 26;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            phase = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int mask = salt;
                    char[] target = buffer;
                    int targetPos = pos;
                    while (true) {
                        char[] out = target;
                        int outPos = targetPos;
                        int outMask = mask;
                        char current = target[targetPos];
                        int shift;
                        switch (pos % 7) {
                            case 0:
                                shift = 80;
                                break;
                            case 1:
                                shift = 121;
                                break;
                            case 2:
                                shift = 126;
                                break;
                            case 3:
                                shift = 111;
                                break;
                            case 4:
                                shift = 4;
                                break;
                            case 5:
                                shift = 3;
                                break;
                            default:
                                shift = 53;
                                break;
                        }
                        out[outPos] = (char) (current ^ (outMask ^ shift));
                        pos++;
                        if (salt != 0) {
                            pending = 1;
                            break;
                        }
                        mask = salt;
                        target = buffer;
                        targetPos = salt;
                    }
                }
            }
        }
    }

    public PeriodListPanel(TObject settings) {
        this.settings = settings;
        loadRows(settings.getInt(strings[31]));

        optionRows.add(new TObject().put(strings[29],"").put(strings[11],strings[14]));
        optionRows.add(new TObject().put(strings[10],"").put(strings[20],strings[19]));
        optionRows.add(new TObject().put(strings[10],"").put(strings[20],strings[13]));
        optionRows.add(new TObject().put(strings[10],"").put(strings[20],strings[26]));
        optionRows.add(new TObject().put(strings[10],"").put(strings[20],strings[1]));
    }

    private void loadRows(Integer maxRow) {

        // Chart line rows
        threeDayLabels.clear();
        threeDayLabels.add(strings[8]);

        oneDayLabels.clear();
        oneDayLabels.add(strings[8]);

        twoDayLabels.clear();
        twoDayLabels.add(strings[8]);

        fourDayLabels.clear();
        fourDayLabels.add(strings[8]);

        fiveDayLabels.clear();
        fiveDayLabels.add(strings[8]);

        for (TObject row : AppBootstrap.settings.findRows(maxRow, 3)) {
            threeDayLabels.add(row.get(strings[34]));
            rowsTypeThree.add(row);
        }

        for (TObject row : AppBootstrap.settings.findRows(maxRow, 1)) {
            oneDayLabels.add(row.get(strings[7]));
            rowsTypeOne.add(row);
        }

        for (TObject row : AppBootstrap.settings.findRows(maxRow, 2)) {
            twoDayLabels.add(row.get(strings[7]));
            rowsTypeTwo.add(row);
        }

        for (TObject row : AppBootstrap.settings.findRows(maxRow, 4)) {
            fourDayLabels.add(row.get(strings[7]));
            rowsTypeFour.add(row);
        }

        for (TObject row : AppBootstrap.settings.findRows(maxRow, 5)) {
            fiveDayLabels.add(row.get(strings[7]));
            rowsTypeFive.add(row);
        }

    }

    public void createContent(Composite parent) {

        Composite root = Widgets.createFillComposite(parent, 1);
        Composite options = Widgets.createComposite(root, 3);
        options.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        // Set data
        selector = new ComboField(options, strings[32], optionRows);

        filterArea = Widgets.createComposite(options, 1);
        filterArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        listArea = Widgets.createComposite(root, 1);
        listArea.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Rebuild the filter row and list for the chosen type
        selector.addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clear(listArea);
            Widgets.clear(filterArea);
            Integer value = selector.getIntValue();

            if (value == 1) {
                buildTypeOnePanel();
            }

            if (value == 2) {
                buildTypeTwoPanel();
            }

            if (value == 3) {
                buildTypeThreePanel();
            }

            if (value == 4) {
                buildTypeFourPanel();
            }

            if (value == 5) {
                buildTypeFivePanel();
            }

            listArea.layout(true);
            filterArea.layout(true);

        });

        // Set default
        buildTypeOnePanel();

    }

    // type three rows
    private void buildTypeThreePanel() {
        Composite node = Widgets.createComposite(filterArea, 7);
        node.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        ComboField picker = new ComboField(node, strings[30], threeDayLabels,strings[8]);
        picker.setWidth(listHeight);

        Composite results = Widgets.createFillComposite(listArea, 1);

        DateTimeField dp1 = new DateTimeField(node, strings[5], LocalDate.now().minusDays(14));
        DateTimeField dp2 = new DateTimeField(node, strings[3], LocalDate.now());

        Widgets.createButton(node).addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clear(results);
            new TimeSeriesChart(this, results, 3, rowsTypeThree,dp1,dp2,picker.getValue());
            results.layout();
        });

        new TimeSeriesChart(this, results, 3, rowsTypeThree,dp1,dp2,picker.getValue());
    }

    // type one rows
    private void buildTypeOnePanel() {
        Composite node = Widgets.createComposite(filterArea, 7);
        node.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        ComboField picker = new ComboField(node, strings[30], oneDayLabels,strings[8]);
        picker.setWidth(listHeight);
        picker.getCombo().setVisibleItemCount(15);

        if (oneDayLabels.size()>15)  picker.setSelectionIndex(1);

        DateTimeField dp1 = new DateTimeField(node, strings[5], LocalDate.now().minusDays(1));
        DateTimeField dp2 = new DateTimeField(node, strings[3], LocalDate.now());
        Composite results = Widgets.createFillComposite(listArea, 1);

        Widgets.createButton(node).addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clear(results);
            new TimeSeriesChart(this, results, 1,rowsTypeOne,dp1,dp2,picker.getValue());
            results.layout();
        });

        new TimeSeriesChart(this, results, 1,rowsTypeOne,dp1,dp2,picker.getValue());
    }

    // type two rows
    private void buildTypeTwoPanel() {
        Composite node = Widgets.createComposite(filterArea, 7);
        node.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        ComboField picker = new ComboField(node, strings[30], twoDayLabels,strings[8]);
        picker.setWidth(listHeight);
        picker.getCombo().setVisibleItemCount(15);

        if (twoDayLabels.size()>15)  picker.setSelectionIndex(1);

        DateTimeField dp1 = new DateTimeField(node, strings[5], LocalDate.now().minusDays(1));
        DateTimeField dp2 = new DateTimeField(node, strings[3], LocalDate.now());
        Composite results = Widgets.createFillComposite(listArea, 1);

        Widgets.createButton(node).addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clear(results);
            new TimeSeriesChart(this, results, 2,rowsTypeTwo,dp1,dp2, picker.getValue());
            results.layout();
        });

        new TimeSeriesChart(this, results, 2,rowsTypeTwo,dp1,dp2,picker.getValue());
    }

    // type four rows
    private void buildTypeFourPanel() {
        Composite node = Widgets.createComposite(filterArea, 7);
        node.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        ComboField picker = new ComboField(node, strings[30], fourDayLabels,strings[8]);
        picker.setWidth(listHeight);
        picker.getCombo().setVisibleItemCount(15);

        if (fourDayLabels.size()>15)  picker.setSelectionIndex(1);

        DateTimeField dp1 = new DateTimeField(node, strings[5], LocalDate.now().minusDays(10));
        DateTimeField dp2 = new DateTimeField(node, strings[3], LocalDate.now());
        Composite results = Widgets.createFillComposite(listArea, 1);

        Widgets.createButton(node).addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clear(results);
            new TimeSeriesChart(this, results, 4, rowsTypeFour,dp1,dp2, picker.getValue());
            results.layout();
        });

        new TimeSeriesChart(this, results, 4, rowsTypeFour,dp1,dp2, picker.getValue());
    }

    // type five rows
    private void buildTypeFivePanel() {
        Composite node = Widgets.createComposite(filterArea, 7);
        node.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        ComboField picker = new ComboField(node, strings[2], fiveDayLabels, strings[23]);
        picker.setWidth(listHeight);
        picker.getCombo().setVisibleItemCount(15);

        if (fiveDayLabels.size()>15)  picker.setSelectionIndex(1);

        DateTimeField dp1 = new DateTimeField(node, strings[6], LocalDate.now().minusDays(10));
        DateTimeField dp2 = new DateTimeField(node, strings[21], LocalDate.now());
        Composite results = Widgets.createFillComposite(listArea, 1);

        Widgets.createButton(node).addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clear(results);
            new TimeSeriesChart(this, results, 5, rowsTypeFive,dp1,dp2, picker.getValue());
            results.layout();
        });

        new TimeSeriesChart(this, results, 5, rowsTypeFive,dp1,dp2, picker.getValue());
    }
}
