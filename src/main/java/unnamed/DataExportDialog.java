/*
 * Builds a two-tab dialog. Each tab has a group of filter controls (combo fields and a start and
 * end date/time pair) above a result list page, plus a run button that packs the current
 * selections into a TObject, starts a task with it and reloads that tab's list. The constructor
 * must fill the backing name lists from appSettings and the session before createContent builds
 * the combos over them. Picking a source refills the page and file lists in place. Every label and
 * parameter key is read by index from the static strings table.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BaseDialog;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.ComboField2;
import shop.DateFormats;
import shop.DateTimeField;
import shop.HashAlgorithm;
import shop.PageContext;
import shop.QueryBuilder;

import tobject.TObject;
import tobject.TResult;

/**
 * Dialog whose two tabs share one set of backing lists and result panels. createContent must be
 * called once after construction to build the widgets.
 */
public class DataExportDialog extends BaseDialog
{
    private BasePanel pagePanel;
    /**
     * Set only by createSecondPanel; the second run button reloads it after starting its task.
     */
    private BasePanel dataPanel;
    /**
     * Reassigned by both createFirstTab and createSecondTab, so after createContent it holds the
     * second tab's content composite.
     */
    private Composite tabContent;

    CheckBoxField filterOne;
    CheckBoxField filterTwo;
    CheckBoxField filterThree;
    CheckBoxField filterFour;
    CheckBoxField filterFive;
    CheckBoxField filterSix;

    /**
     * Backs pageCombo. It is cleared and refilled by loadPages, so the combo keeps pointing at the
     * same list object.
     */
    private final java.util.ArrayList<String> pageList = new ArrayList<>();
    private ComboField2 pageCombo;

    private final java.util.ArrayList<String> initialNames = new ArrayList<>();
    private ComboField2 sourceCombo;

    private final java.util.ArrayList<String> fileNames = new ArrayList<>();
    private ComboField2 fileCombo;

    private final java.util.ArrayList<String> sortedNames = new ArrayList<>();
    private ComboField2 dataCombo;

    private DateTimeField startDate;
    private DateTimeField endDate;
    private DateTimeField startTime;
    private DateTimeField endTime;
    private DateTimeField dataStartDate;
    private DateTimeField dataEndDate;
    private DateTimeField dataStartTime;
    private DateTimeField dataEndTime;

    TResult primaryResult = new TResult();
    TResult secondaryResult = new TResult();

    /**
     * Kept as a field so createContent can make it the dialog's default button. Only the first
     * tab's button gets that role.
     */
    org.eclipse.swt.widgets.Button runButton;

    public DataExportDialog(Session2 session) throws ServiceException
    {
        super(session);

        // An empty profile name lists every page. No source is chosen yet at construction time.
        loadPages("");
        initialNames.addAll(session.getSourceNames());
        // sourceCombo is still null here, so loadFiles asks for files with an empty selection.
        loadFiles();
        loadSortedNames();
    }

    /**
     * Replaces pageList with the page names taken from the profileResult column at strings index
     * 56. The list is cleared first so repeated calls on source changes do not accumulate entries.
     */
    private void loadPages(String profileName) throws ServiceException
    {
        pageList.clear();

        TResult profileResult = profileName.isEmpty() ? appSettings.listPages() : appSettings.listPagesFor(profileName);

        pageList.addAll(profileResult.values(strings[56]));
    }

    private void loadFiles() throws ServiceException
    {
        fileNames.clear();

        // Only a real selection (index above 0) narrows the file list
        String sourceSelection = (sourceCombo != null && sourceCombo.getSelectedIndex() > 0)
                ? sourceCombo.getText()
                : "";

        // During construction the combo is null. Index 0 counts as no choice. In both cases the
        // empty string is passed.
        TResult profileSettings = appSettings.listFilesFor(sourceSelection);

        ArrayList<String> profileNames = profileSettings.values(strings[5]);

        // Sorts the returned list in place before copying it, so the file combo shows names in
        // natural String order.
        Collections.sort(profileNames);

        fileNames.addAll(profileNames);
    }

    private void loadSortedNames() throws ServiceException
    {
        sortedNames.clear();
        // The same column key (index 5) used for file names is read from the data-name listing
        // here.
        ArrayList<String> profileNames = appSettings.listDataNames().values(strings[5]);

        Collections.sort(profileNames);

        sortedNames.addAll(profileNames);
    }

    private void createFirstControls(Composite parent)
    {
        String[] labels = strings;
        Composite panel = shop.Widgets.createGroup(parent, labels[58], 8);

        sourceCombo = new ComboField2(panel, new QueryBuilder(initialNames)
                .withLabel(labels[11]));

        // Source change handler. Pages must be reloaded before setList and selectItem(0), so the
        // page combo shows the new list with its first entry selected. Files are then reloaded
        // with the new source. A ServiceException is shown to the user rather than thrown out of
        // the listener.
        sourceCombo.addListener(SWT.Selection, (Listener & java.io.Serializable) event -> {

            try
            {
                // getTextOr("") yields an empty name when nothing is typed, which makes loadPages
                // list all pages.
                loadPages(sourceCombo.getTextOr(""));
                pageCombo.setList(pageList);
                pageCombo.selectItem(0);
                loadFiles();
                fileCombo.setList(fileNames);

            }
            catch (ServiceException de)
            {
                shop.Widgets.showError(de.getMessage());
            }
        });

        fileCombo = new ComboField2(panel, new QueryBuilder(fileNames)
                .withLabel(labels[51]))
                .setSelectionIndex(170);

        pageCombo = new ComboField2(panel, new QueryBuilder(pageList)
                .withLabel(labels[0])
                .readOnly())
                .setSelectionIndex(170);

        // Preselects the first page so buildFirstParams has a page value without user action.
        pageCombo.selectItem(0);

        Composite rangePanel = shop.Widgets.createGrid(panel, 4);

        rangePanel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        // Default window start. At 14:37 it becomes 02:xx, then minute 00. At 09:15 it becomes
        // 21:00 on the previous day, so LocalDate.from gives yesterday's date. withMinute leaves
        // the seconds untouched.
        java.time.LocalDateTime startDateTime = java.time.LocalDateTime.now()
                .minusHours(12)
                .withMinute(0);

        startDate = new DateTimeField(rangePanel, labels[40], LocalDate.from(startDateTime));
        startTime = new DateTimeField(rangePanel, "", LocalTime.from(startDateTime));

        // Default window end, two hours ahead on the hour. At 23:10 it rolls to 01:00 the next
        // day.
        java.time.LocalDateTime endDateTime = java.time.LocalDateTime.now()
                .plusHours(2)
                .withMinute(0);

        endDate = new DateTimeField(rangePanel, labels[10], LocalDate.from(endDateTime));
        endTime = new DateTimeField(rangePanel, "", LocalTime.from(endDateTime));

        runButton = shop.Widgets.createButton(panel);

        runButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));

        // Builds params from the current widget values, starts a PageLoadTask with them, then
        // calls pagePanel.reload(true) once start returns.
        runButton.addListener(SWT.Selection, (Listener & java.io.Serializable) mouseEvent -> {
            TObject params = buildFirstParams();
            runFirstJob(params);

            pagePanel.reload(true);
        });
    }

    private void createSecondControls(Composite parent)
    {
        String[] labels = strings;
        Composite mediaPanel = shop.Widgets.createGroup(parent, labels[9], 6);

        // Second tab's only combo, backed by sortedNames. Its text is sent under strings index 5
        // by buildSecondParams.
        dataCombo = new ComboField2(mediaPanel, new QueryBuilder(sortedNames)
                .withLabel(labels[41]))
                .setSelectionIndex(170);

        Composite secondRangePanel = shop.Widgets.createGrid(mediaPanel, 4);

        secondRangePanel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        // Same default window as the first tab, computed again when this tab is built, so the two
        // can differ if construction crosses a minute.
        java.time.LocalDateTime startDateTime = java.time.LocalDateTime.now()
                .minusHours(12)
                .withMinute(0);

        dataStartDate = new DateTimeField(secondRangePanel, labels[12], LocalDate.from(startDateTime));
        dataStartTime = new DateTimeField(secondRangePanel, "", LocalTime.from(startDateTime));

        java.time.LocalDateTime endDateTime = java.time.LocalDateTime.now()
                .plusHours(2)
                .withMinute(0);

        dataEndDate = new DateTimeField(secondRangePanel, labels[1], LocalDate.from(endDateTime));
        dataEndTime = new DateTimeField(secondRangePanel, "", LocalTime.from(endDateTime));

        Button dataRunButton = shop.Widgets.createButton(mediaPanel);

        dataRunButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));

        // Mirrors the first run button but uses the data fields, a DataLoadTask and dataPanel.
        dataRunButton.addListener(SWT.Selection, (Listener & java.io.Serializable) mouseEvent -> {
            TObject params = buildSecondParams();
            runSecondJob(params);

            dataPanel.reload(true);
        });
    }

    private Composite createFirstTab(TabFolder tabFolder)
    {
        // A one-column grid stacks the control group above the list area.
        Composite firstTabContent = shop.Widgets.createGrid(tabFolder, 1);

        createFirstControls(firstTabContent);

        // The list area fills the remaining space in both directions so the result page can grow
        // with the dialog.
        tabContent = shop.Widgets.createComposite(firstTabContent, 1, 0, 0, 0);
        tabContent.setLayoutData(new GridData(GridData.FILL_BOTH));

        createFirstPanel(tabContent);

        return firstTabContent;
    }

    private Composite createSecondTab(TabFolder tabFolder)
    {
        Composite secondTabContent = shop.Widgets.createGrid(tabFolder, 1);

        createSecondControls(secondTabContent);

        tabContent = shop.Widgets.createComposite(secondTabContent, 1, 0, 0, 0);
        tabContent.setLayoutData(new GridData(GridData.FILL_BOTH));

        createSecondPanel(tabContent);

        return secondTabContent;
    }

    /**
     * Adds one info row whose label comes from DateFormats.labelFor(key). The Integer value is
     * shown through String.valueOf, so a null value appears as the text "null".
     */
    final void addEntryRow(Composite settingsGroup, Map.Entry<String, Integer> item)
    {
        String key = item.getKey();
        String label = DateFormats.labelFor(key);
        shop.Widgets.addInfoRow(settingsGroup, key, label, String.valueOf(item.getValue()));

    }

    private void runFirstJob(TObject params)
    {
        // Each click creates a new task object. The dialog itself is passed in along with the
        // parameters.
        new PageLoadTask(this, params).start();
    }

    private void runSecondJob(TObject params)
    {
        new DataLoadTask(this, params).start();
    }

    private void createFirstPanel(Composite tabContent)
    {
        String[] labels = strings;
        // Nine reference names and ten column headers are passed together to PageContext.create
        // for the record list.
        String[] refs = new String[9];
        refs[0] = labels[6];
        refs[1] = labels[56];
        refs[2] = labels[45];
        refs[3] = labels[5];
        refs[4] = labels[17];
        refs[5] = labels[2];
        refs[6] = labels[26];
        refs[7] = labels[33];
        refs[8] = labels[49];

        String[] headers = {
                labels[34],
                labels[22],
                labels[14],
                labels[8],
                labels[30],
                labels[59],
                labels[4],
                labels[39],
                labels[46],
                labels[27]
        };

        // The first argument names the page context. The flag set is shared in form with the
        // second panel.
        PageContext context = PageContext.create(labels[16], headers, refs).withFlags(EnumSet.of(
                HashAlgorithm.T_CFG,
                HashAlgorithm.T_NOREFRESHICON));

        // RecordListPage builds itself inside tabContent. The field is what the first run button
        // later reloads.
        pagePanel = new RecordListPage(this, tabContent, context);
    }

    private void createSecondPanel(Composite tabContent)
    {
        String[] labels = strings;
        // Five reference names and six headers describe the second, date-filtered list.
        String[] refs = new String[5];
        refs[0] = labels[5];
        refs[1] = labels[28];
        refs[2] = labels[31];
        refs[3] = labels[36];
        refs[4] = labels[15];

        String[] headers = {
                labels[63],
                labels[23],
                labels[18],
                labels[64],
                labels[57],
                labels[48],
        };

        PageContext context = PageContext.create(labels[62], headers, refs).withFlags(EnumSet.of(
                HashAlgorithm.T_CFG,
                HashAlgorithm.T_NOREFRESHICON));

        dataPanel = new DateFilterPage(this, tabContent, context);
    }

    private TObject buildFirstParams()
    {
        TObject params = new TObject();

        // Widens the chosen start by one second below the minute. A start of 02:00 becomes 01:59
        // and then 01:59:59.
        LocalDateTime startDateTime = DateTimeField.combineDateAndTime(startDate, startTime)
                .minusMinutes(1)
                .withSecond(59);
        // An end of 16:00 becomes 16:00:01, so the sent window runs from 01:59:59 to 16:00:01.
        LocalDateTime endDateTime = DateTimeField.combineDateAndTime(endDate, endTime)
                .withSecond(1);

        String[] labels = strings;
        // Date and time of each bound are sent as separate strings formatted with DateFormats.DATE
        // and DateFormats.TIME.
        params.put(labels[52], startDateTime.format(DateFormats.DATE));
        params.put(labels[3], startDateTime.format(DateFormats.TIME));
        params.put(labels[21], endDateTime.format(DateFormats.DATE));
        params.put(labels[32], endDateTime.format(DateFormats.TIME));

        // Empty combos send empty strings rather than leaving the keys out.
        params.put(labels[29], pageCombo.getTextOr(""));
        params.put(labels[19], sourceCombo.getTextOr(""));
        params.put(labels[43], fileCombo.getTextOr(""));

        return params;
    }

    private TObject buildSecondParams()
    {
        TObject params = new TObject();

        // Same one-second widening as buildFirstParams, applied to the second tab's fields.
        LocalDateTime startDateTime = DateTimeField.combineDateAndTime(dataStartDate, dataStartTime)
                .minusMinutes(1)
                .withSecond(59);
        LocalDateTime endDateTime = DateTimeField.combineDateAndTime(dataEndDate, dataEndTime)
                .withSecond(1);

        String[] labels = strings;
        params.put(labels[13], startDateTime.format(DateFormats.DATE));
        params.put(labels[61], startDateTime.format(DateFormats.TIME));
        params.put(labels[50], endDateTime.format(DateFormats.DATE));
        params.put(labels[24], endDateTime.format(DateFormats.TIME));
        // The data name goes under the same strings index 5 that loadFiles and loadSortedNames use
        // to read names.
        params.put(labels[5], dataCombo.getTextOr(""));

        return params;
    }

    public void createContent(Composite parent)
    {
        // Each TabItem gets its content composite through setControl after the composite is built
        // with the folder as parent.
        TabFolder tabFolder = new TabFolder(parent, SWT.NONE);

        TabItem firstTab = new TabItem(tabFolder, SWT.NONE);
        String[] labels = strings;
        firstTab.setText(labels[42]);

        Composite firstContent = createFirstTab(tabFolder);

        firstTab.setControl(firstContent);

        TabItem secondTab = new TabItem(tabFolder, SWT.NONE);

        secondTab.setText(labels[47]);

        Composite secondContent = createSecondTab(tabFolder);

        secondTab.setControl(secondContent);

        // Must come last, because runButton exists only after createFirstTab has run.
        shop.Widgets.makeDefault(runButton);
    }

    /**
     * Filled once in the static initializer. Every label, column name and parameter key above
     * indexes into it.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table
    static {
        // Sixty-six slots. index advances once per finished chunk, so the order in which chunks
        // complete fixes each string's index.
        String[] values = new String[66];
        int index = 0;
        String payload = "";
        int total = "".length();
        // step holds the length of the next chunk. After each chunk, the character just past it
        // gives the length of the following one.
        char step = '\b';
        int current = -1;
        outer:
        while (true) {
            // The key combined into every character of this phase's chunks. The second phase
            // switches it to 47.
            int key = 102;
            current++;
            String chunk = payload.substring(current, current + step);
            int mode = -1;
            while (true) {
                int branch = mode;
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                int idx = 0;
                int limit = count;
                char[] data = chars;
                int token = key;
                boolean checking = count > 1;

                while (true) {
                    if (checking) {
                        if (limit <= idx) {
                            String decoded = new String(data).intern();
                            // branch is -1 during the first phase and 0 during the second. Only
                            // the end of the second phase assigns strings and leaves the loop.
                            switch (branch) {
                                case 0:
                                    values[index++] = decoded;
                                    if ((current += step) < total) {
                                        step = payload.charAt(current);
                                        break;
                                    }
                                    strings = values;
                                    break outer;
                                default:
                                    values[index++] = decoded;
                                    if ((current += step) < total) {
                                        step = payload.charAt(current);
                                        continue outer;
                                    }
                                    // The first phase is done. Resetting payload, total, step and
                                    // current starts the second phase from its beginning with key
                                    // 47.
                                    payload = "";
                                    total = "".length();
                                    step = '\u001a';
                                    current = -1;
                                    break;
                            }
                            key = 47;
                            current++;
                            chunk = payload.substring(current, current + step);
                            mode = 0;
                            break;
                        }
                        checking = false;
                        continue;
                    }
                    int check = token;
                    char[] arr = data;
                    int loc = idx;
                    while (true) {
                        char value = arr[loc];
                        int code;
                        // Each character's mask combines the phase key with one of seven codes
                        // picked by its position modulo 7, so the pattern repeats every seven
                        // characters.
                        switch (idx % 7) {
                            case 0:
                                code = 9;
                                break;
                            case 1:
                                code = 50;
                                break;
                            case 2:
                                code = 103;
                                break;
                            case 3:
                                code = 87;
                                break;
                            case 4:
                                code = 52;
                                break;
                            case 5:
                                code = 43;
                                break;
                            default:
                                code = 69;
                                break;
                        }
                        // XOR with the same mask is its own inverse, and each character is
                        // rewritten in place in the chunk's array.
                        arr[loc] = (char) (value ^ (check ^ code));
                        idx++;
                        // With a nonzero key, control goes back to the length check after every
                        // character until the whole chunk is processed.
                        if (token != 0) {
                            checking = true;
                            break;
                        }
                        check = token;
                        arr = data;
                        loc = token;
                    }
                }
            }
        }
    }
}
