package unnamed;

import app.AppBootstrap;

import chart.apex.ApexTimeline;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField2;
import shop.Colors;
import shop.DateFormats;
import shop.DateTimeField;
import shop.QueryBuilder;
import shop.BaseDialog2;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

/**
 * Dialog that shows search results on a timeline.
 */
public class TimelineDialog extends BaseDialog2 {
    private DateTimeField timeRange;

    private ComboField2 startCombo;
    private final ArrayList<String> startItems = new ArrayList<>();

    private final ArrayList<String> endItems = new ArrayList<>();
    private ComboField2 endCombo;
    private final ArrayList<String> resultItems = new ArrayList<>();
    private ComboField2 resultCombo;

    /* Pixel height of the timeline content. */
    private int contentHeight;

    private final int gap = 22;

    /* Scrollable area content after search. */
    private ScrolledComposite scroller;
    private Composite content;

    /** Latest result set of the search. */
    TResult results;

    /** Source of the filter values. */
    final Session2 source;

    /* Encoded string constants used throughout the dialog. */
    private static final String[] strings;

    static {
        String[] decoded = new String[35];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\t';
        int offset = -1;
        int key = 93;
        boolean secondBlock = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Continue with the second encoded block.
            data = "";
            dataLength = data.length();
            partLength = '\u000b';
            offset = -1;
            key = 73;
            secondBlock = true;
        }

        strings = decoded;
    }

    /**
     * Construct the dialog for the supplied data source.
     */
    public TimelineDialog(Session2 data) throws ServiceException {
        super(strings[34], 1024, 768);
        source = data;

        resultItems.addAll(source.getAllResults());
        endItems.addAll(source.getEndValues());
        startItems.addAll(source.getStartTable().values(strings[32]));
    }

    /** Render a single legend item with color swatch. */
    private void addColoredLabel(Composite parent, String label, Color color) {
        Widgets.label(parent, strings[29]).setBackground(color);
        Widgets.label(parent, label);
        Widgets.spacer(parent, 10);
    }

    /** Display legend coloring conventions for timeline entries. */
    private void addLegend(Composite parent) {
        Composite composite = Widgets.composite(parent, 11);
        addColoredLabel(composite, strings[31], new Color(Display.getDefault(), new RGB(0x44, 0xbd, 0xa3)));
        addColoredLabel(composite, strings[6], Colors.BLUE.getColor());
        addColoredLabel(composite, strings[19], new Color(Display.getDefault(), new RGB(0xff, 0x7e, 0x79)));
        addColoredLabel(composite, strings[11], Widgets.color(15));
    }

    /** Create the filter row (dates + combos) and wire listeners. */
    private void createFilters(Composite composite) {
        Composite bar = Widgets.composite(composite, 6);
        timeRange = new DateTimeField(bar, strings[25], LocalDate.now());

        startCombo = new ComboField2(bar, new QueryBuilder(startItems).build(strings[18]));
        startCombo.getControl().setVisibleItemCount(25);

        endCombo = new ComboField2(bar, new QueryBuilder(endItems).build(strings[22]));
        endCombo.addListener(13, (Listener & Serializable) (event) -> {

            resultItems.clear();
            try {
                if (endCombo.isNoneSelected()) {
                    resultItems.addAll(source.getAllResults());
                } else {
                    resultItems.addAll(source.getResultsFor(endCombo.getText()).values(strings[28]));
                }
                resultCombo.setList(resultItems);
            } catch (ServiceException ignored) {
            }
        });

        endCombo.getControl().setVisibleItemCount(25);

        resultCombo = new ComboField2(bar, new QueryBuilder(resultItems).build(strings[15]));
        resultCombo.getControl().setVisibleItemCount(25);

        Widgets.button(bar).addListener(13, (Listener & Serializable) (event) -> {
            Widgets.clear(content);
            fillTimeline(content);
            scroller.setContent(content);
            scroller.setMinSize(content.computeSize(-1, -1));
            scroller.layout(true);
        });

        addLegend(composite);
    }

    /**
     * Populate the timeline using the given composite as parent.
     */
    public void fillTimeline(Composite composite) {
        launchSearch(buildCriteria());
        contentHeight = results.isEmpty() ? 768 : results.size() * 24;

        ApexTimeline timeline = new ApexTimeline(composite);

        long minDuration = 2 * 60L;

        for (TObject row : results) {
            try {
                String seriesName = row.get(strings[30]).toUpperCase();
                long start = row.parseMillis(strings[5], strings[26]);
                long end = row.getBool(strings[0]) ?
                        MyShop.toMillis(timeRange.getSelectedDateTimeEnd()) :
                        row.parseMillis(strings[21], strings[26]);

                row.put(strings[21], timeRange.getSelectedDateEnd().format(AppBootstrap.fileDateFormat));

                if (end - start < minDuration * 1000L) {
                    end = start + minDuration * 1000L;
                }

                timeline.getJson().addItem(seriesName, start, end, DateFormats.format(row.get(strings[16])));
            } catch (Exception ignored) {
            }
        }
        timeline.getJson().setAutoHeight();
        timeline.show();
    }

    /**
     * Builds the filter row, the legend and the scrollable timeline area.
     */
    public Control createDialogArea(Composite parent) {
        Composite composite = Widgets.mainComposite(parent, 1);

        createFilters(composite);

        scroller = new ScrolledComposite(composite, SWT.BORDER | SWT.V_SCROLL);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setLayoutData(new GridData(GridData.FILL_BOTH));

        content = Widgets.composite(scroller, 1);
        content.setLayoutData(new GridData(GridData.FILL_BOTH));
        scroller.setContent(content);
        fillTimeline(content);
        scroller.setMinSize(1004, contentHeight);

        return composite;
    }

    /** Assemble search criteria based on current UI filter values. */
    private TObject buildCriteria() {
        TObject settings = new TObject();

        LocalDateTime startDate = timeRange.getSelectedDateStart().minusMinutes(5);
        LocalDateTime endDate = timeRange.getSelectedDateTimeEnd();

        settings.put(strings[24], startDate.format(DateFormats.DATE));
        settings.put(strings[1], startDate.format(DateFormats.TIME));
        settings.put(strings[13], endDate.format(DateFormats.DATE));
        settings.put(strings[17], endDate.format(DateFormats.TIME));

        settings.put(strings[30], resultCombo.getTextOr(""));
        settings.put(strings[14], startCombo.getTextOr(""));
        settings.put(strings[3], endCombo.getTextOr(""));

        return settings;
    }

    /** Starts the search for the given criteria. */
    private void launchSearch(TObject settings) {
        new SearchTask(this, settings).start();
    }
}
