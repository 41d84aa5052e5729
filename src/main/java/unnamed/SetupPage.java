/*
 * Builds a three-tab SWT settings page for one device, but only after a license check on the
 * device serial number passes. The TS3500 model test picks which label set each group shows. The
 * hash tab's panel is reloaded by a repeating timer until its table is disposed. Every caption
 * comes from a static label table filled once when the class loads, so it is ready before any
 * constructor runs.
 */
package unnamed;

import java.util.EnumSet;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BasePanel;
import shop.Counter;
import shop.HashAlgorithm;
import shop.Widgets;
import shop.Validator;
import tobject.TResult;

/**
 * Implementing RefreshTimer.Owner lets the timer started in startWatchdog call back into
 * refreshOnTimer.
 */
public class SetupPage implements RefreshTimer.Owner {
	final DeviceQuery database;
	BasePanel sectionPanel;
	BasePanel hashPanel;
	/**
	 * Stays true until createContents has built all three tabs.
	 */
	boolean initial = true;
	TResult loadResult;
	TResult saveResult;
	TResult verifyResult;
	TResult checkResult;
	TResult syncResult;
	TabItem hashTab;

	final LinkedHashMap<String, String> optionMap = new LinkedHashMap<String, String>();

	/**
	 * Fills optionMap from the label table, then replaces the shared string cache with a fresh
	 * four-slot array when Counter.get() is nonzero.
	 */
	public SetupPage(DeviceQuery database) {
		this.database = database;
		optionMap.put("", "");
		optionMap.put("", labels[48]);
		optionMap.put("", labels[60]);
		optionMap.put("", labels[57]);
		optionMap.put("", labels[26]);
		optionMap.put("", labels[17]);
		optionMap.put("", labels[24]);
		optionMap.put("", labels[81]);
		optionMap.put("", labels[27]);
		optionMap.put("", labels[69]);
		optionMap.put("", labels[46]);
		optionMap.put("", labels[16]);
		optionMap.put("", labels[32]);
		optionMap.put("", labels[6]);
		optionMap.put("", labels[74]);
		optionMap.put("", labels[10]);
		if (Counter.get() != 0) {
			setStrings(new String[4]);
		}
	}

	/**
	 * createContents builds nothing and returns null when this is false.
	 */
	private boolean isAvailable() {
		Validator ownerCheck = new LicenseCheck(this,
				database.getSerialNumber(), "");
		return ownerCheck.isValid();
	}

	/**
	 * Needs hashPanel, which exists only once createContents has built the hash tab.
	 */
	final void startHashing() {
		Widgets.showStatus(labels[64]);
		hashPanel.setRunning(true);
	}

	/**
	 * For TS3500 the panel gets the eleven-entry array, otherwise the six-entry one.
	 */
	private void buildSectionGroup(Composite parent) {
		Composite composite = Widgets.createGroup(parent,
				labels[54], 1);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 130;
		composite.setLayoutData(gd);

		String[] drives = { labels[59], labels[75], labels[7],
				labels[29], labels[82], labels[61], labels[66], labels[56],
				labels[58], labels[49], labels[0], };
		String[] drive2000 = { labels[55], labels[75], labels[70], labels[50], labels[83], labels[20],

		};

		sectionPanel = new ItemDetailPanel(this, composite,
				database.isModelOf(Flags.TS3500) ? drives : drive2000);
	}

	/**
	 * For TS3500 the info page gets thirteen labels, otherwise twelve.
	 */
	private void buildOptionsGroup(Composite parent) {
		Composite composite = Widgets.createFillGroup(parent,
				labels[11], 1);

		String[] section = { labels[42], labels[4], labels[30], labels[72], labels[23],
				labels[67], labels[53], labels[44], labels[43], labels[63],
				labels[15], labels[3], labels[36], };
		String[] section2000 = { labels[52], labels[76], labels[79], labels[9],
				labels[34], labels[23], labels[67], labels[75], labels[8],
				labels[14], labels[80], labels[38], };

		new InfoPage(this, composite, database
				.isModelOf(Flags.TS3500) ? section : section2000);
	}

	/**
	 * For TS3500 the action page gets eight labels, otherwise seven.
	 */
	private void buildSettingsGroup(Composite parent) {
		Composite composite = Widgets.createGroup(parent,
				labels[39], 1);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 150;
		composite.setLayoutData(gd);

		String[] iffuser = { labels[73], labels[31],
				labels[23], labels[67], labels[47], labels[71], labels[18],
				labels[21], };
		String[] iffless = { labels[33], labels[31],
				labels[23], labels[67], labels[47], labels[71], labels[62], };

		new ActionPage2(this, composite, database
				.isModelOf(Flags.TS3500) ? iffuser : iffless);
	}

	/**
	 * Uses the same seven button labels for every model.
	 */
	private void buildFooterGroup(Composite parent) {
		Composite composite = Widgets.createGroup(parent,
				labels[77], 1);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 110;
		composite.setLayoutData(gd);

		String[] buttons = { labels[68], labels[35], labels[22], labels[25], labels[78], labels[13],
				labels[1], };

		new ResultPanel(this, composite, buttons);
	}

	final void runCheck() {
		CheckRunner checker = new CheckRunner(this);
		checker.execute();
	}

	private void buildExtrasGroup(Composite parent) {
		Composite composite = Widgets.createFillGroup(parent,
				labels[40], 1);

		String[] buttons = { labels[33], labels[31], labels[23],
				labels[67], labels[47], labels[71], labels[62], labels[41], };

		new ExtrasPanel(this, composite, buttons);
	}

	/**
	 * Each call creates and starts a new timer, and buildHashTab makes one call per hash tab
	 * built.
	 */
	private void startWatchdog() {
		RefreshTimer watchdog = new RefreshTimer(this,
				labels[12],
				20000, 20000);
		watchdog.start();
	}

	/**
	 * Returns false without touching the panel once its table is disposed, so no reload reaches a
	 * closed widget; otherwise it reloads and returns true.
	 */
	@Override
	public boolean refreshOnTimer() {
		if (hashPanel.getTable().isDisposed()) {
			return false;
		}
		hashPanel.reload(true);
		return true;
	}

	/**
	 * hashPanel is assigned before startWatchdog, because refreshOnTimer dereferences it.
	 */
	private Composite buildHashTab(Composite parent) {
		Composite composite = Widgets.createComposite(parent, 1);

		String[] headings = { labels[28], labels[45], labels[65],
				labels[19], labels[5], };
		final EnumSet<HashAlgorithm> exts = EnumSet.of(HashAlgorithm.MD5);

		hashPanel = new HashPanel(this, composite, headings, exts);

		startWatchdog();
		return composite;
	}

	/**
	 * Adds the section, settings and options groups to one composite in that order.
	 */
	private Composite buildSectionTab(Composite parent) {
		Composite composite = Widgets.createComposite(parent, 1);

		buildSectionGroup(composite);
		buildSettingsGroup(composite);
		buildOptionsGroup(composite);

		return composite;
	}

	private Composite buildOptionsTab(Composite parent) {
		Composite composite = Widgets.createComposite(parent, 1);

		buildFooterGroup(composite);
		buildExtrasGroup(composite);

		return composite;
	}

	/**
	 * Returns the tab folder; hashTab keeps its third item for later use.
	 */
	public Composite createContents(Composite parent) {
		if (!isAvailable()) {
			return null;
		}

		TabFolder tabs = new TabFolder(parent, SWT.NONE);
		tabs.setLayoutData(new GridData(GridData.FILL_BOTH));

		TabItem item = new TabItem(tabs, SWT.NONE);
		item.setText(labels[37]);
		item.setControl(buildSectionTab(tabs));

		TabItem extras = new TabItem(tabs, SWT.NONE);
		extras.setText(labels[51]);
		extras.setControl(buildOptionsTab(tabs));

		hashTab = new TabItem(tabs, SWT.NONE);
		hashTab.setText(labels[2]);
		hashTab.setControl(buildHashTab(tabs));

		initial = false;
		return tabs;
	}

	/**
	 * Shared by all instances and replaced whole by setStrings, which stores the given array
	 * itself.
	 */
	private static String[] stringCache;

	public static String[] getStrings() {
		return stringCache;
	}

	public static void setStrings(String[] strings) {
		stringCache = strings;
	}
	private static final String[] labels;
	// decodes the label table from two encrypted blocks, each split into length-prefixed parts
	static {
		// Eighty-four slots cover every index up to 83 used above. The offset starts at -1 so that
		// the first off++ makes it 0, and the first part of the first block spans 22 characters.
		String[] strings = new String[84];
		int stringCount = 0;
		String cache = "";
		int cacheLength = cache.length();
		int partLength = 22;
		int key = 35;
		boolean lastBlock = false;
		// Runs during class loading, before any constructor can replace the cache.
		setStrings(new String[1]);
		int off = -1;
		while (true) {
			off++;
			String cachedString = cache.substring(off, off + partLength);
			char[] cipher = cachedString.toCharArray();
			int i = 0;
			do {
				int m;
				// Each character's position modulo 7 picks m, so the XOR mask repeats every seven
				// characters, and changing key makes it differ between the blocks.
				switch (i % 7) {
				case 0:
					m = 106;
					break;
				case 1:
					m = 115;
					break;
				case 2:
					m = 71;
					break;
				case 3:
					m = 55;
					break;
				case 4:
					m = 102;
					break;
				case 5:
					m = 24;
					break;
				default:
					m = 92;
				}
				cipher[i] = (char) (cipher[i] ^ (key ^ m));
				i++;
			} while (i < cipher.length);
			String string = new String(cipher).intern();
			strings[stringCount++] = string;
			// After each part, the character at the new offset gives the next part's length. For
			// example, after the first 22-character part, off is 22 and charAt(22) holds the
			// length, then the loop's off++ starts the next part at 23.
			if ((off += partLength) < cacheLength) {
				partLength = cache.charAt(off);
				continue;
			}
			// The first block's end sets up the second block; the second block's end stops the
			// loop.
			if (lastBlock) {
				break;
			}
			// the second block uses its own first part length and key
			cache = "";
			cacheLength = cache.length();
			partLength = '0';
			off = -1;
			key = 6;
			lastBlock = true;
		}
		// The label table is assigned only here, once every part of both blocks has been stored.
		labels = strings;
	}
}
