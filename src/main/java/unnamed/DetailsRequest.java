/*
 * Searches the archive entries for a name that is trimmed and compared without case, and keeps the
 * entry with the highest MILLIS. It then unpacks that entry's content into data when the entry is
 * marked packed.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.AppBootstrap;
import shop.Widgets;
import shop.func.MyShop;
import tobject.TObject;
import tobject.TResult;

/**
 * Reads the last report sent for a local report definition from the archive of the local store
 * (the newest entry of that name, reports first, then alerts); {@link #data} holds its HTML.
 */
public class DetailsRequest {

	/** Kinds of archive entries: sent reports and sent alerts. */
	private static final int REPORTS = 2;
	private static final int ALERTS = 1;

	private final String name;
	/** The content of the entry found (HTML). */
	public String data = "";

	public DetailsRequest(String name) {
		this.name = name == null ? "" : name.trim();
	}

	/** Finds the entry; false (with a message) when the report was never sent. */
	public boolean execute() {
		TObject newest = null;
		for (int type : new int[] { REPORTS, ALERTS }) {
			TResult entries = AppBootstrap.settings.getEntries(type, null, null);
			for (TObject entry : entries) {
				// Because the test is strictly greater, the first entry seen wins a tie: MILLIS
				// 500 replaces 400 but not another 500.
				if (entry.get("NAME").equalsIgnoreCase(name)
						&& (newest == null || entry.getLong("MILLIS") > newest.getLong("MILLIS"))) {
					newest = entry;
				}
			}
			// Alerts are searched only when no report of that name was found, so an alert never
			// replaces a report, however new the alert is.
			if (newest != null) {
				break;
			}
		}
		if (newest == null) {
			Widgets.showInfo("No report of " + name + " has been sent yet.");
			return false;
		}
		String content = newest.get("CONTENT");
		// A PACKED value above zero means the content is MIME Base64 of packed bytes, which are
		// decoded, unpacked and read as UTF-8; otherwise the content is used as it stands.
		data = newest.getInt("PACKED") > 0
				? new String(MyShop.unpack(Base64.getMimeDecoder().decode(content)), StandardCharsets.UTF_8)
				: content;
		return true;
	}
}
