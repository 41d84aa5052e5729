/*
 * Builds an SWT options dialog whose visible text comes from the static stringTable, filled once
 * by the static initializer before any instance exists. The constructor fills several row lists
 * from fixed strings and from session state, then starts a StartupTask. createContent adds one tab
 * whose page is a ScheduleScreen stored into session.treeRoot, and then starts a RefreshTimer that
 * keeps reloading that tree until its table is disposed. The other builder methods create detail,
 * name, value and options pages for one record, picking labels and a context name through kindFor
 * and choicesFor.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import app.AppBootstrap;

import app.dialog.SessionState;

import shop.BaseDialog;
import shop.BasePanel;
import shop.ButtonBar;
import shop.ComboField;
import shop.ComboField2;
import shop.Counter;
import shop.DateFormats;
import shop.HashAlgorithm;
import shop.LabelField2;
import shop.PageContext;
import shop.SourceModel;
import shop.ViewState;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

public class OptionsTabPanel extends BaseDialog implements RefreshTimer.Owner {

  /**
   * Owner screen: buildMainPage replaces its treeRoot, and refreshOnTimer reloads that treeRoot.
   */
  MenuTreePanel session;
  TabItem firstTab;
  TabItem dataTab;
  TabItem linkTab;
  TabItem logTab;
  TabItem infoTab;
  TObject pendingObject = null;
  ComboField2 itemFilter;
  final ArrayList<String> knownNames;
  ComboField2 listFilter;
  /**
   * Gets five fixed entries in the constructor, plus a sixth when the session enables the flag
   * named by stringTable[56].
   */
  final TResult primaryRows;
  LabelField2 leftOption;
  LabelField2 rightOption;
  TResult pendingRows;
  /**
   * Stays null unless the session enables the flag named by stringTable[27].
   */
  TResult optionalRows;
  int retryCount;
  final TResult sharedRows;
  ComboField2 tableFilter;
  final ArrayList<String> selectedNames;
  TResult detailRows;
  final TResult summaryRows;
  TResult extraRows;
  SourceModel sourceModel;
  Map<Integer, Boolean> flagsByIndex;
  /**
   * Field initializers run after the superclass constructor returns, so this captures baseSession
   * as BaseDialog left it.
   */
  Session2 dataSource = this.baseSession;
  TabItem nameTab;
  TabItem valueTab;
  /**
   * Created only in buildNamePage; refreshNameField dereferences it, so that method must not run
   * before the page is built.
   */
  private Text nameField;
  private Text valueField;
  private final String titleText;
  TResult tagRows;
  String statusText;
  ComboField primaryEditor;
  ComboField secondaryEditor;
  final TResult mappingRows;
  final TResult choiceRows;
  /**
   * Read from the session at construction time and never changed, since it is final.
   */
  final LocalDateTime createdAt;
  /**
   * Holds the same number that startBackgroundLoad passes twice to RefreshTimer.
   */
  private final int versionCode;
  /**
   * Static and shared by all instances; the static initializer sets it to null before any string
   * is decoded, and it is reached only through setHandlers and getHandlers.
   */
  private static Counter[] handlers;
  /**
   * Every label, key and flag name in this class is read by a fixed position in this table, so
   * entries must keep their order.
   */
  private static final String[] stringTable;

    static {
        // Decodes the packed string table chunk by chunk.
        String[] decoded = new String[138];
        // Next free slot in decoded; each finished chunk is stored here and the count is then
        // advanced.
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        setHandlers((Counter[]) null);
        // Length of the first chunk; each later length is read from the packed text itself, as the
        // character right after the chunk just read.
        char chunkLength = '\u0017';
        // Starts at -1 so the increment below moves it to 0 before the first substring is taken.
        int offset = -1;
        outer: while (true) {
            int seed = 21;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            // -1 marks the first pass (the switch's default branch) and 0 the second pass, which
            // is the one that publishes the table and leaves the loop.
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentSeed = seed;
                int ready;
                // Both branches reach the XOR step for the character at index before the
                // end-of-chunk check can succeed, so every character of a chunk is transformed.
                if (charCount <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int seedCopy = currentSeed;
                        limit = limitCopy;
                        // Once index reaches the chunk length, the whole transformed buffer
                        // becomes one interned string.
                        if (limitCopy <= index) {
                            String value = new String(buffer).intern();
                            int limitSnapshot = limit;
                            // In the second pass, running out of packed text stores the table in
                            // stringTable and exits; in the first pass it instead resets packed,
                            // offset and chunkLength so that the second pass starts on new input.
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    stringTable = decoded;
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
                                    chunkLength = '"';
                                    offset = -1;
                                    break;
                            }
                            // Starts the second pass with seed 74 and mode 0, so its end-of-input
                            // case publishes the table.
                            seed = 74;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int keyPart = currentSeed;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char[] targetChars = target;
                        int slot = position;
                        int seedValue = keyPart;
                        char original = target[position];
                        int mask;
                        // The mask depends on the position modulo 7, so positions 0 and 7 use the
                        // same mask, 7.
                        switch (index % 7) {
                            case 0:
                                mask = 7;
                                break;
                            case 1:
                                mask = 43;
                                break;
                            case 2:
                                mask = 113;
                                break;
                            case 3:
                                mask = 29;
                                break;
                            case 4:
                                mask = 123;
                                break;
                            case 5:
                                mask = 66;
                                break;
                            default:
                                mask = 71;
                                break;
                        }
                        // Each character is XORed with seed ^ mask; for example, with seed 21 at
                        // position 0 the character is XORed with 21 ^ 7 = 18, and XORing again
                        // with the same value restores it.
                        targetChars[slot] = (char) (original ^ (seedValue ^ mask));
                        index++;
                        // The seed here is either 21 or 74, both nonzero, so after one character
                        // the loop always returns to the end-of-chunk check.
                        if (currentSeed != 0) {
                            ready = 1;
                            break;
                        }
                        keyPart = currentSeed;
                        target = buffer;
                        position = currentSeed;
                    }
                }
            }
        }
    }

    /**
     * Order matters: fixed rows first, then session-dependent rows and preferences, and initialize
     * last, so the StartupTask sees fully populated lists; a ServiceException from the session
     * aborts construction.
     */
    public OptionsTabPanel(MenuTreePanel session) throws ServiceException {
        super(session.model);
        this.knownNames = new ArrayList();
        this.primaryRows = new TResult();
        this.optionalRows = null;
        this.retryCount = 0;
        this.selectedNames = new ArrayList();
        this.flagsByIndex = new HashMap();
        this.titleText = stringTable[55];
        this.statusText = stringTable[79];
        this.mappingRows = new TResult();
        this.choiceRows = new TResult();
        this.versionCode = 119985;
        this.session = session;
        this.createdAt = this.baseSession.getDateTime(true);
        this.knownNames.addAll(this.baseSession.getKnownNames());
        String[] localNames = stringTable;
        // Entries in primaryRows and choiceRows use an empty key; only mappingRows pairs a real
        // key with a value.
        this.primaryRows.add(new TObject().putString("", localNames[20]));
        this.primaryRows.add(new TObject().putString("", localNames[82]));
        this.primaryRows.add(new TObject().putString("", localNames[4]));
        this.primaryRows.add(new TObject().putString("", localNames[50]));
        this.primaryRows.add(new TObject().putString("", localNames[64]));
        this.mappingRows.add(new TObject().putString(localNames[135], localNames[49]));
        this.mappingRows.add(new TObject().putString(localNames[76], localNames[103]));
        this.mappingRows.add(new TObject().putString(localNames[104], localNames[26]));
        this.mappingRows.add(new TObject().putString(localNames[57], localNames[10]));
        this.mappingRows.add(new TObject().putString(localNames[60], localNames[8]));
        this.mappingRows.add(new TObject().putString(localNames[32], localNames[120]));
        this.mappingRows.add(new TObject().putString(localNames[97], localNames[51]));
        this.mappingRows.add(new TObject().putString(localNames[18], localNames[106]));
        this.choiceRows.add(new TObject().putString("", localNames[17]));
        this.choiceRows.add(new TObject().putString("", localNames[121]));
        this.choiceRows.add(new TObject().putString("", localNames[77]));
        if (this.baseSession.isEnabled(localNames[56])) {
            this.primaryRows.add(new TObject().putString("", localNames[88]));
        }
        if (this.baseSession.isEnabled(stringTable[27])) {
            this.optionalRows = this.baseSession.getOptionalRows(true);
        }
        // Preselects the names saved under the preference key stringTable[9].
        this.selectedNames.addAll(this.baseSession.getPreferences().values(stringTable[9]));
        this.sharedRows = this.baseSession.getSharedRows(true);
        this.summaryRows = this.baseSession.getSummaryRows();
        this.initialize();
    }

    /**
     * Adds a single tab to the folder; its control is the main page built and wired by
     * buildMainPage.
     */
    public void createContent(Composite parent) {
        TabFolder folderComp = new TabFolder(parent, SWT.NONE);
        TabItem optionsItem = new TabItem(folderComp, SWT.NONE);
        optionsItem.setText(stringTable[40]);
        optionsItem.setControl(this.buildMainPage(folderComp));
    }

    final void initialize() {
        new StartupTask(this).execute();
    }

    /**
     * The timer gets this dialog as its owner, which gives it a way back to refreshOnTimer.
     */
    public void startBackgroundLoad() {
        String versionInfo = stringTable[22];
        int versionsKey = 119985;
        int versionFlag = 119985;
        RefreshTimer thread = new RefreshTimer(this, versionInfo, versionsKey, versionFlag);
        thread.start();
    }

    @Override
    public boolean refreshOnTimer() {
        // Returns false without touching the tree once its table widget is disposed; otherwise it
        // reloads the tree and returns true.
        if (this.session.treeRoot.getTable().isDisposed()) {
            return false;
        }
        this.session.treeRoot.reload(true);
        return true;
    }

    /**
     * session.treeRoot must be assigned before startBackgroundLoad runs, because refreshOnTimer
     * dereferences it.
     */
    private Composite buildMainPage(TabFolder tabFolder) {
        final Composite composite = Widgets.createGrid(tabFolder, 1);
        String[] handlerLabels = new String[]{stringTable[24], stringTable[5], stringTable[59], stringTable[86], stringTable[93], stringTable[113], stringTable[98], stringTable[118], stringTable[2], stringTable[100], stringTable[21], stringTable[6], stringTable[72], stringTable[11], stringTable[31], stringTable[70]};
        // The sixth entry is built at run time by joining two table strings around a translated
        // one.
        String[] macroDefs = new String[]{stringTable[73], stringTable[36], stringTable[23], stringTable[68], stringTable[108], stringTable[13] + SessionState.translate(stringTable[96]) + stringTable[95], stringTable[102], stringTable[34], stringTable[92], stringTable[0], stringTable[39], stringTable[91], stringTable[134], stringTable[44], stringTable[53], stringTable[133], stringTable[83], stringTable[25], stringTable[1], stringTable[71], stringTable[45], stringTable[114], stringTable[99], stringTable[116], stringTable[129], stringTable[58], stringTable[61], stringTable[128], stringTable[14], stringTable[41]};
        // Unlike buildOptionsPage, this context also enables T_MARKUP_ENABLED alongside T_CFG.
        PageContext context = PageContext.create(stringTable[7], macroDefs, handlerLabels).withFlags(EnumSet.of(HashAlgorithm.T_CFG, HashAlgorithm.T_MARKUP_ENABLED));
        context.setRows(this.detailRows);
        context.setName(stringTable[46]);
        this.session.treeRoot = new ScheduleScreen(this, composite, context, tabFolder);
        this.startBackgroundLoad();
        return composite;
    }

    /**
     * Passes its arguments through unchanged to a new ActivityQuery and opens it.
     */
    final void showEditor(String label, int paramA, int paramB, String paramC) {
        new ActivityQuery(this, label, paramA, paramB, paramC).open();
    }

    /**
     * Resolves the record through DateFormats, keeps its status field in statusText, and marks
     * dataTab only when the count field is above zero; for example, a count of 0 leaves the tab
     * unmarked.
     */
    Composite buildDetailPage(TabFolder tabFolder, TObject itemMeta) {
        Composite parent = Widgets.createPage(tabFolder, 1);
        TObject item = DateFormats.resolve(this.baseSession, itemMeta);
        this.statusText = item.get(stringTable[89]);
        boolean hasEntries = itemMeta.getInt(stringTable[112]) > 0;
        Widgets.markTab(this.dataTab, hasEntries);
        String[] labels = new String[]{stringTable[35], stringTable[90], stringTable[43]};
        PageContext context = PageContext.createSimple(stringTable[29], labels);
        // The page starts with no rows; SettingsPage2 receives both the resolved item and the raw
        // metadata.
        context.setRows(TResult.EMPTY);
        new SettingsPage2(this, parent, context, item, itemMeta);
        return parent;
    }

    private void refreshNameField(TObject meta) {
        // Re-resolves the record on every call, so text changed after validation shows up; the tab
        // is marked only when the text is non-empty.
        String nameValue = DateFormats.resolve(this.baseSession, meta).get(stringTable[69]);
        this.nameField.setText(nameValue);
        Widgets.markTab(this.nameTab, !nameValue.isEmpty());
    }

    final Composite buildNamePage(TabFolder tabWidget, TObject requestRecord) {
        Composite pageComp = Widgets.createPage(tabWidget, 1);
        ButtonBar buttonBar = new ButtonBar(pageComp);
        String btnText = stringTable[80];
        var btn = Widgets.createButton(buttonBar.container, btnText);
        // The button re-runs ValueValidator with false and refreshes the field only when
        // validation passes, so a failed check leaves the old text on screen.
        btn.addListener(SWT.Selection, (Listener & Serializable) event -> {
            ValueValidator validator = new ValueValidator(this.baseSession, requestRecord, false);
            if (validator.validate()) {
                this.refreshNameField(requestRecord);
            }
        });
        // The text widget is created before the first refreshNameField call, which writes into it.
        this.nameField = new Text(pageComp, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        this.nameField.setLayoutData(new GridData(GridData.FILL_BOTH));
        this.refreshNameField(requestRecord);
        Widgets.setTextHeight(this.nameField, 2);
        Widgets.setTextIndent(this.nameField, 0);
        return pageComp;
    }

    private void refreshValueField(TObject meta) {
        // Unlike the name page, the resolved value is first expanded through AppBootstrap.settings
        // before it is shown.
        String setting = AppBootstrap.settings.expand(DateFormats.resolve(this.baseSession, meta).get(stringTable[122]));
        this.valueField.setText(setting);
        boolean hasValue = !setting.isEmpty();
        Widgets.markTab(this.valueTab, hasValue);
    }

    final Composite buildValuePage(TabFolder tabWidget, TObject logRecord) {
        Composite pageComp = Widgets.createPage(tabWidget, 1);
        ButtonBar buttonBar = new ButtonBar(pageComp);
        String buttonText = stringTable[80];
        var button1 = Widgets.createButton(buttonBar.container, buttonText);
        // Same flow as the name page, but the validator gets true instead of false.
        button1.addListener(SWT.Selection, (Listener & Serializable) event -> {
            ValueValidator validator = new ValueValidator(this.baseSession, logRecord, true);
            if (validator.validate()) {
                this.refreshValueField(logRecord);
            }
        });
        this.valueField = new Text(pageComp, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        this.valueField.setLayoutData(new GridData(GridData.FILL_BOTH));
        this.refreshValueField(logRecord);
        Widgets.setTextHeight(this.valueField, 2);
        Widgets.setTextIndent(this.valueField, 0);
        return pageComp;
    }

    /**
     * If the upper-cased field contains stringTable[132] it returns the full list; otherwise
     * ViewState decides, and hasPrimary or hasSecondary both give the seven-entry basic list,
     * while neither gives the eight-entry list that adds stringTable[47].
     */
    private String[] choicesFor(TObject item) {
        String[] allChoices = new String[]{stringTable[73], stringTable[62], stringTable[105], stringTable[126], stringTable[66], stringTable[109], stringTable[63], stringTable[101]};
        String[] basicChoices = new String[]{stringTable[73], stringTable[111], stringTable[123], stringTable[16], stringTable[38], stringTable[119], stringTable[52]};
        String[] limitedChoices = new String[]{stringTable[73], stringTable[111], stringTable[123], stringTable[16], stringTable[38], stringTable[47], stringTable[119], stringTable[52]};
        String suffix = stringTable[94];
        String codeValue = item.get(suffix);
        String upper = codeValue.toUpperCase();
        String needle = stringTable[132];
        if (upper.contains(needle)) {
            return allChoices;
        } else {
            ViewState state = new ViewState(item);
            if (state.hasPrimary) {
                return basicChoices;
            } else {
                if (state.hasSecondary) {
                    return basicChoices;
                } else {
                    return limitedChoices;
                }
            }
        }
    }

    /**
     * Follows the same decision order as choicesFor but tests for stringTable[124] instead of
     * stringTable[132], so a record can get the full choice list while its kind comes from the
     * ViewState branches.
     */
    private String kindFor(TObject item) {
        String rules = stringTable[94];

        String codeValue = item.get(rules);
        String upper = codeValue.toUpperCase();
        String needle = stringTable[124];
        if (upper.contains(needle)) {
            return stringTable[74];
        }

        ViewState state = new ViewState(item);
        if (state.hasPrimary) {
            return stringTable[3];
        } else {
            if (state.hasSecondary) {
                return stringTable[3];
            } else {
                return stringTable[54];
            }
        }
    }

    /**
     * The context name comes from kindFor and the handler labels from choicesFor; only T_CFG is
     * set here.
     */
    Composite buildOptionsPage(Composite composite, TObject metaData) {
        Composite actionBar = Widgets.createPage(composite, 1);
        String[] contextUris = new String[]{stringTable[73], stringTable[30], stringTable[81], stringTable[28], stringTable[127], stringTable[130] + SessionState.translate(stringTable[37]) + stringTable[33], stringTable[78], stringTable[131], stringTable[110], stringTable[19], stringTable[48]};
        String contextTab = this.kindFor(metaData);
        String[] handlerUris = this.choicesFor(metaData);
        PageContext localCtx = PageContext.create(contextTab, contextUris, handlerUris).withFlags(EnumSet.of(HashAlgorithm.T_CFG));
        new ActionPage3(this, actionBar, localCtx, metaData);
        return actionBar;
    }

    /**
     * Appends the separator after every value, the last one too, so rows a and b give a, sep, b,
     * sep, and a query with no rows gives an empty string.
     */
    private String joinValues(String keyField) {
        final StringBuilder sb = new StringBuilder();
        String fKeyName = stringTable[84];
        String sep = stringTable[75];

        TResult results = this.baseSession.queryRows(keyField);
        results.forEach(obj -> {
            String fieldKey = obj.get(fKeyName);
            sb.append(fieldKey).append(sep);
        });
        return sb.toString();
    }

    /**
     * Replaces the shared static handler array for all instances; the static initializer calls it
     * with null.
     */
    public static void setHandlers(Counter[] counters) {
        handlers = counters;
    }

    public static Counter[] getHandlers() {
        return handlers;
    }
}
