/*
 * Holds what a path picker starts with: a base directory that is never null, and whether the paths
 * ignore case. The panel constructor takes the last key of the panel's pages as the directory. It
 * treats a PLATFORM_NAME that contains WIN in any case as ignoring case. recentPaths is static, so
 * every picker shares one list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Locale;

/**
 * What a path picker (PathPickerPage) is opened with: the directory it starts from and whether the
 * node's paths ignore case; the paths chosen lately are shared by all pickers.
 */
class DialogContext {

	/** How the node's paths compare. */
	static final class Localization {
		/** The paths ignore case: they are offered and searched in one case. */
		final boolean enabled;

		Localization(boolean enabled) {
			this.enabled = enabled;
		}
	}

	/** The paths chosen lately, the newest first. */
	static final ArrayList<String> recentPaths = new ArrayList<>();

	/** The directory the picker starts from. */
	final String baseName;
	final Localization localization;

	DialogContext(String baseName, boolean ignoreCase) {
		this.baseName = baseName == null ? "" : baseName;
		this.localization = new Localization(ignoreCase);
	}

	/**
	 * A picker for the file view: it starts from the directory shown last; the paths of a node on
	 * Windows ignore case.
	 */
	DialogContext(ResultTabsPanel panel) {
		// For example, the platform WinNT upper-cases to WINNT and so ignores case, while Linux
		// does not.
		this(lastPath(panel), panel.owner.getRecord(panel.key).get("PLATFORM_NAME").toUpperCase(Locale.ROOT).contains("WIN"));
	}

	private static String lastPath(ResultTabsPanel panel) {
		// Walks all the keys and keeps the last one that the map yields; with no pages the result
		// is the empty string.
		String last = "";
		for (String path : panel.pagesByKey.keySet()) {
			last = path;
		}
		return last;
	}
}
