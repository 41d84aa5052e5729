/*
 * Builds a dialog that lists, for each backup server assigned to a program user, either the user's
 * chosen nodes or one row for the whole server. createContent places an ActionPage over the SERVER
 * and NODE columns. apply rebuilds the rows from the local settings store and replaces
 * panel.result, which the page reads. The list is rebuilt whole on every call, so rows never pile
 * up across calls.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import shop.BaseDialog2;
import shop.BasePanel;
import shop.HashAlgorithm;
import shop.Widgets;
import shop.func.MyShop;
import tobject.TObject;
import tobject.TResult;

/**
 * The nodes that one program user sees: for each backup server assigned to the user (the
 * userentries of the local store), the nodes chosen for the user on it, or the whole server
 * when none are chosen. The list is an ActionPage, whose tool item opens the node choice
 * (ItemSelectionPanel) and which reads the list again through {@link #apply(TObject)}.
 */
public class ActionView extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	/** Columns of the rows of the list. */
	public static final String SERVER_ID = "SERVER_ID";
	public static final String SERVER = "SERVER";
	public static final String NODE = "NODE";
	/** The server is enabled in the settings (a disabled one is shown in red). */
	public static final String ENABLED = "ENABLED";
	/** Only the nodes chosen are visible (otherwise the whole server is). */
	public static final String CHOSEN = "CHOSEN";

	/** The list of the user's nodes: the table that shows them and the rows it shows. */
	public static final class NodeList {
		public BasePanel table;
		/**
		 * Starts empty, so the table has rows to read before apply first runs.
		 */
		public TResult result = new TResult();
	}

	final NodeList panel = new NodeList();
	private final TObject user;

	public ActionView(TObject user) {
		super("Visible nodes: " + user.get("NAME"), 720, 520);
		this.user = user;
	}

	/** Builds the list of the user's nodes into the parent. */
	public Composite createContent(Composite parent) {
		final Composite content = Widgets.createComposite(parent, 1);
		panel.table = new ActionPage(this, content, new String[] { SERVER, NODE }, EnumSet.noneOf(HashAlgorithm.class), user);
		return content;
	}

	/** Reads the nodes of the user from the local store into the list's rows. */
	void apply(TObject source) {
		final TResult rows = new TResult();
		final int userId = source.getInt("ID");
		for (TObject entry : AppBootstrap.settings.getEntries(userId)) {
			final int serverId = entry.getInt(SERVER_ID);
			final TObject server = AppBootstrap.settings.getContext(serverId);
			// A server missing from the store is treated as disabled and named by its id. For
			// example, an entry for a server 7 that no longer exists shows as "7".
			final boolean enabled = !server.isEmpty() && server.getBool(ENABLED);
			final String serverName = server.isEmpty() ? String.valueOf(serverId) : server.get("NAME");
			final String values = entry.get("VALUES");
			// A blank VALUES means no nodes were chosen. One row with an empty node and CHOSEN 0
			// then stands for the whole server.
			if (values.trim().isEmpty()) {
				rows.add(row(serverId, serverName, "", enabled, false));
				continue;
			}
			// Blank items are skipped and the rest are trimmed and upper-cased, so " nodea"
			// becomes the row NODEA.
			for (String node : MyShop.toList(values)) {
				if (!node.trim().isEmpty()) {
					rows.add(row(serverId, serverName, node.trim().toUpperCase(), enabled, true));
				}
			}
		}
		// Assigned only after the loop, so the page never sees a half-filled list.
		panel.result = rows;
	}

	private static TObject row(int serverId, String server, String node, boolean enabled, boolean chosen) {
		// The two flags are stored as 1 or 0.
		return new TObject().put(SERVER_ID, serverId).put(SERVER, server).put(NODE, node)
				.put(ENABLED, enabled ? 1 : 0).put(CHOSEN, chosen ? 1 : 0);
	}
}
