package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import rest.RestSPClient;

import shop.BasePanel;
import shop.ComboField2;
import shop.Fonts;
import shop.HashAlgorithm;
import shop.IconCache;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * Tabbed view over the local, backup and archive file system records.
 */
public class SyncTabsView implements RefreshTimer.Owner {

    private final String tagKey = lookupStrings[31];
    final RestSPClient   restClient;
    private String       separator     = "";
    private final Integer refreshPeriod = 15000;
    BasePanel            localTable;
    TResult              localResults;
    String               localFilter   = "";
    String               backupFilter  = "";
    ComboField2          localPanel;
    TResult              localItems;
    TResult              pendingItems;
    TabItem              localTab;
    private BasePanel    backupTable;
    TResult              backupResults;
    String               remoteFilter  = "";
    String               stagingFilter = "";
    String               archiveFilter = "";
    TResult              backupItems;
    TResult              staleItems;
    TabItem              stagingTab;
    BasePanel            stagingTable;
    TResult                stagingItems;
    ComboField2            stagingPanel;
    String                 restoreKey  = "";
    String                 sourceName;
    String                 targetName;
    String                 sourceLabel;
    String                 targetLabel;
    TResult                archiveItems;
    TResult                archiveResults;
    ComboField2            archivePanel;
    TabItem                archiveTab;
    private BasePanel      recentTable;
    TResult                recentResults;
    int                    depth      = 0;
    String                 searchText = "";
    boolean                autoRefresh = true;
    TabItem                checksumTab;
    private final int      batchSize   = 250;

    /**
     * Initialize the view class.
     * @param client remote client providing access to the file systems
     */
    public SyncTabsView(RestSPClient client) {
        restClient = client;
        loadItems();
    }

    /**
     * Load item records from the local, backup and archive file systems.
     */
    final void loadItems() {
        TObject fsLocal = restClient.getFSLocal();
        localItems = fsLocal.getResult(lookupStrings[61]);
        localItems.filter((object) -> {
            return object.get(lookupStrings[47]).toUpperCase().contains(lookupStrings[16]);
        });
        localItems.sortBy(lookupStrings[19]);
        backupItems = restClient.getFSBackup().getResult(lookupStrings[45]);
        backupItems.sortBy(lookupStrings[52]);
        archiveItems = restClient.getFSArchive().getResult(lookupStrings[57]);
        archiveItems.sortBy(lookupStrings[3]);
        if (!localItems.isEmpty()) {
            separator  = localItems.get(0).get(lookupStrings[18]);
        }
    }

    /**
     * Apply margins to a panel and to a field.
     * @param panel panel to be dimensioned
     * @param list field to be dimensioned
     */
    private void applyMargins(Composite panel, ComboField2 list) {
        Widgets.setMargins(panel, 2);
        list.setMargins(2);
    }

    /**
     * Apply margins to a panel.
     * @param panel panel to be dimensioned
     */
    private void applyMarginsOnly(Composite panel) {
        Widgets.setMargins(panel, 2);
    }

    /**
     * Create the tab folder with all tabs of the view.
     * @param page parent composite
     */
    public Composite createTabs(Composite page) {
        Composite panel = Widgets.createGrid(page, 1);
        TabFolder view = new TabFolder(panel, 0);
        view.setLayoutData(new GridData(GridData.FILL_BOTH));
        Font font = Fonts.TITLE2.getFont();
        view.setFont(font);
        TabItem item = new TabItem(view, 0);
        item.setText(lookupStrings[26]);
        item.setControl(createRemoteTab(view));
        item.setImage(IconCache.getImage(lookupStrings[12]));
        localTab = new TabItem(view, 0);
        localTab.setText(lookupStrings[4]);
        localTab.setControl(createLocalTab(view));
        localTab.setImage(IconCache.getImage(lookupStrings[39]));
        item = new TabItem(view, 0);
        item.setText(lookupStrings[28]);
        item.setControl(createHistoryTab(view));
        item.setImage(IconCache.getImage(lookupStrings[20]));
        stagingTab = new TabItem(view, 0);
        stagingTab.setText(lookupStrings[44]);
        stagingTab.setControl(createStagingTab(view));
        stagingTab.setImage(IconCache.getImage(lookupStrings[49]));
        item = new TabItem(view, 0);
        item.setText(lookupStrings[40]);
        item.setControl(createNotesTab(view));
        item.setImage(IconCache.getImage(lookupStrings[35]));
        archiveTab = new TabItem(view, 0);
        archiveTab.setText(lookupStrings[59]);
        archiveTab.setControl(createRecentTab(view));
        archiveTab.setImage(IconCache.getImage(lookupStrings[62]));
        checksumTab = new TabItem(view, 0);
        checksumTab.setText(lookupStrings[32]);
        checksumTab.setControl(createChecksumTab(view));
        checksumTab.setImage(IconCache.getImage(lookupStrings[11]));
        return panel;
    }

    /**
     * Trim the name at the last occurrence of the separator.
     * @param name string to trim
     * @return beginning of the original string, or original if it's too short
     */
    private String trimToSeparator(String name) {
        return (name.length() < 3)? name : name.substring(0, name.lastIndexOf(separator));
    }

    /**
     * Return the status icon for the given state.
     * @param state state to show
     * @return image to display to the user
     */
    private Image statusIcon(boolean state) {
        return IconCache.getImage(state? lookupStrings[34] : lookupStrings[8]);
    }

    /**
     * Determine whether an item is a duplicate of an entry in the table and
     * the dialog shown for it was not confirmed.
     * @param table table currently displaying records
     * @param item record to be checked for duplication
     * @return true if a duplicate exists and the dialog was not confirmed
     */
    private boolean isDuplicate(TResult table, TObject item) {
        int[] codes = getCodeTable();
        final String lookupKey = lookupStrings[58];
        if (table.containsMatch(item, lookupStrings[41], lookupStrings[22])) {
            return !Widgets.showMessage(lookupKey);
        }
        for(TObject row : table) {
            if (row.getBool(lookupStrings[46]) || row.getBool(lookupStrings[24])) {
                if ((row.get(lookupStrings[41]) + row.get(lookupStrings[22]))
                        .equalsIgnoreCase(item.get(lookupStrings[41]))) {
                    return !Widgets.showMessage(lookupKey);
                }
            }
            if (codes != null) {
                break;
            }
        }
        return false;
    }

    /**
     * Add an item to the backup table unless it is a rejected duplicate.
     * @param item backup object being added
     */
    public void addBackupItem(TObject item) {
        backupResults = backupTable.allRows();
        if (isDuplicate(backupResults, item)) {
            return;
        }
        backupResults.add(item);
        backupTable.reload(true);
    }

    final SyncTabsView getSelf() {
        return this;
    }

    /**
     * Start a data refresh timer.
     */
    private void startRefreshTimer() {
        new RefreshTimer(getSelf(), lookupStrings[55], refreshPeriod, 1000).start();
    }

    /**
     * Reload the item records while automatic refresh is on.
     */
    @Override
    public void reloadOnTimer() {
        if (autoRefresh) {
            loadItems();
        }
    }

    /**
     * Refresh the checksum table while automatic refresh is on.
     * @return false once the table is disposed
     */
    @Override
    public boolean refreshOnTimer() {
        if (localTable.getTable().isDisposed()) {
            return false;
        }
        if (autoRefresh) {
            localTable.reload(true);
        }
        return true;
    }

    /**
     * Create the checksum tab and start the refresh timer.
     * @param page parent composite
     */
    protected Composite createChecksumTab(Composite page) {
        Composite panel = Widgets.createGrid(page, 1);
        String[] headings = {
                lookupStrings[50], lookupStrings[10], lookupStrings[63],
                lookupStrings[53], lookupStrings[14], lookupStrings[1],
                lookupStrings[0]
        };
        EnumSet<HashAlgorithm> flags = EnumSet.of(HashAlgorithm.T_NOREFRESHICON, HashAlgorithm.MD5);
        localTable = new ChecksumTable(getSelf(), panel, headings, flags);
        startRefreshTimer();
        return panel;
    }

    /**
     * Open an editor for the given record.
     * @param item item record selected in the currently displayed tab
     */
    void openRecord(TObject item) {
        new RecordEditor(getSelf(), item).open();
    }

    /**
     * Create the remote tab.
     * @param page parent composite
     */
    protected Composite createRemoteTab(Composite page) {
        Composite panel = Widgets.createGrid(page, 1);
        String[] headings = {
                lookupStrings[48], lookupStrings[51], lookupStrings[13],
                lookupStrings[9]
        };
        EnumSet<HashAlgorithm> flags = EnumSet.of(HashAlgorithm.T_NOMENU, HashAlgorithm.T_NOREFRESHICON, HashAlgorithm.NO_DETAILS, HashAlgorithm.T_MARKUP_ENABLED);
        new RemoteTable(getSelf(), panel, headings, flags);
        return panel;
    }

    /**
     * Create the local tab holding the backup table.
     * @param page parent composite
     */
    protected Composite createLocalTab(Composite page) {
        Composite panel = Widgets.createGrid(page, 1);
        String[] headings = {
                lookupStrings[25], lookupStrings[17], lookupStrings[38],
                lookupStrings[42]
        };
        EnumSet<HashAlgorithm> flags = EnumSet.of(HashAlgorithm.T_NOMENU, HashAlgorithm.T_NOREFRESHICON, HashAlgorithm.NO_DETAILS);
        backupTable = new BackupTable(getSelf(), panel, headings, flags);
        return panel;
    }

    /**
     * Add the backup object of an item to the staging table unless it is
     * already listed.
     * @param item object being added
     */
    public void addArchiveItem(TObject item) {
        stagingItems = stagingTable.allRows();
        if (stagingItems.containsMatch(item, lookupStrings[7], lookupStrings[5])) {
            Widgets.showMessage(lookupStrings[21]);
            return;
        }
        TObject backupObject = restClient.getBackupObject(item.put(lookupStrings[37], restoreKey))
                .getResult(lookupStrings[6]).first();
        stagingItems.add(backupObject.put(lookupStrings[2], restoreKey));
        stagingTable.reload(true);
    }

    /**
     * Open the selected item.
     * @param item record pointing to the target
     */
    void openItem(TObject item) {
        new PlainSectionHost(getSelf(), item).open();
    }

    /**
     * Create the history tab.
     * @param page parent composite
     */
    protected Composite createHistoryTab(Composite page) {
        Composite panel = Widgets.createGrid(page, 1);
        String[] headings = {
                lookupStrings[33], lookupStrings[60], lookupStrings[23]
        };
        EnumSet<HashAlgorithm> flags = EnumSet.of(HashAlgorithm.T_NOMENU, HashAlgorithm.T_NOREFRESHICON, HashAlgorithm.T_MARKUP_ENABLED);
        new HistoryTable(getSelf(), panel, headings, flags);
        return panel;
    }

    /**
     * Show a panel with details from the current selection.
     * @param panel parent panel to receive display details
     * @param item item details to display
     */
    void createDetailPane(Composite panel, TObject item) {
        String[] nameList = { lookupStrings[48], lookupStrings[43], lookupStrings[30], lookupStrings[54] };
        EnumSet<HashAlgorithm> flag = EnumSet.of(HashAlgorithm.T_NOMENU, HashAlgorithm.NO_HEADER, HashAlgorithm.NO_DETAILS);
        new DetailPane(getSelf(), panel, nameList, flag, item);
    }

    /**
     * Create the staging tab.
     * @param page parent composite
     */
    protected Composite createStagingTab(Composite page) {
        Composite panel = Widgets.createGrid(page, 1);
        String[] headerList = {
                lookupStrings[36], lookupStrings[15], lookupStrings[27], lookupStrings[9]
        };
        EnumSet<HashAlgorithm> flags = EnumSet.of(HashAlgorithm.T_NOMENU, HashAlgorithm.T_NOREFRESHICON, HashAlgorithm.NO_DETAILS);
        stagingTable = new StagingTable(getSelf(), panel, headerList, flags);
        return panel;
    }

    /**
     * Add an item to the recent table unless it is a rejected duplicate.
     * @param item object being added
     */
    public void restoreObject(TObject item) {
        recentResults = recentTable.allRows();
        if (!isDuplicate(recentResults, item)) {
            recentResults.add(item.put(lookupStrings[2], searchText));
            recentTable.reload(true);
        }
    }

    /**
     * Update the depth counter and show the summary or the detail view.
     * @param item object at the top of the stack
     */
    void adjustCount(TObject item) {
        int[] codes = getCodeTable();
        if (item.isSet(lookupStrings[56])) {
            depth--;
            if (codes != null) {
                depth++;
            }
        } else {
            depth++;
        }
        if (depth == 0) {
            showSummary(item);
            if (codes == null) return;
        }
        showDetail(item);
    }

    /**
     * Show the summary view for an item.
     * @param item item selected to show information
     */
    private void showSummary(TObject item) {
        new SummaryView(getSelf(), item).open();
    }

    /**
     * Show the detail view for an item.
     * @param item object at the top of the stack
     */
    private void showDetail(TObject item) {
        new DetailsView(getSelf(), item).open();
    }

    /**
     * Create the notes tab.
     * @param page parent composite
     */
    protected Composite createNotesTab(Composite page) {
        Composite panel = Widgets.createGrid(page, 1);
        String[] headings = {
                lookupStrings[48], lookupStrings[27], lookupStrings[29]
        };
        EnumSet<HashAlgorithm> flags = EnumSet.of(HashAlgorithm.T_NOMENU, HashAlgorithm.T_NOREFRESHICON, HashAlgorithm.T_MARKUP_ENABLED);
        new NotesTable(getSelf(), panel, headings, flags);
        return panel;
    }

    /**
     * Create the recent tab.
     * @param page parent composite
     */
    protected Composite createRecentTab(Composite page) {
        Composite panel = Widgets.createGrid(page, 1);
        String[] headings = {
                lookupStrings[36], lookupStrings[15], lookupStrings[13], lookupStrings[9]
        };
        EnumSet<HashAlgorithm> flags = EnumSet.of(HashAlgorithm.T_NOMENU, HashAlgorithm.T_NOREFRESHICON, HashAlgorithm.NO_DETAILS);
        recentTable = new RecentTable(getSelf(), panel, headings, flags);
        return panel;
    }

    /**
     * Code table, cleared during class initialization.
     */
    private static int[] codeTable;

    /**
     * Sets the code table to the value provided
     * @param table value for the table
     */
    public static void setCodeTable(int[] table) {
        codeTable = table;
    }

    /**
     * Accesses the value of the code table
     * @return current table value
     */
    public static int[] getCodeTable() {
        return codeTable;
    }

    public static int[] getFlags() { return getCodeTable(); }

    /**
     * Strings decoded during class initialization.
     */
    private static final String[] lookupStrings;

    static {
        String[] decoded = new String[64];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        setCodeTable(null);
        char segmentLength = ' ';
        int position = -1;
        // Each segment is preceded by its length; the first table uses key 66, the second key 53.
        decoding:
        while (true) {
            int keyBase = 66;
            position++;
            String segment = encoded.substring(position, position + segmentLength);
            int phase = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                int index = 0;
                do {
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 92;
                            break;
                        case 1:
                            key = 39;
                            break;
                        case 2:
                            key = 111;
                            break;
                        case 3:
                            key = 42;
                            break;
                        case 4:
                            key = 27;
                            break;
                        case 5:
                            key = 87;
                            break;
                        default:
                            key = 23;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (keyBase ^ key));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                decoded[count++] = value;
                if (phase == 0) {
                    if ((position += segmentLength) >= encodedLength) {
                        lookupStrings = decoded;
                        break decoding;
                    }
                    segmentLength = encoded.charAt(position);
                } else {
                    if ((position += segmentLength) < encodedLength) {
                        segmentLength = encoded.charAt(position);
                        continue decoding;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    segmentLength = '\r';
                    position = -1;
                }
                keyBase = 53;
                position++;
                segment = encoded.substring(position, position + segmentLength);
                phase = 0;
            }
        }
    }
}
