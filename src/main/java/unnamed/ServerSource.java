/*
 * Holds the server rows that a cross-server view reads and the helpers its pages share. The
 * constructor takes every server the session (or, without a session, the bootstrap results)
 * provides as available, and entries starts as all of them; select narrows entries and names to
 * the chosen ones. attach stamps each result row with its server's number and name, and with the
 * stored tag for client rows; setTag and tagName keep and name those tags in the settings store.
 * The status helpers write to statusLabel once createStatus has made it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.AppBootstrap;
import app.dialog.SessionState;
import shop.DateFormats;
import shop.LabelField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * The backup servers that a cross-server overview reads (SearchResultsView, ResultCountPanel,
 * ResultsPanel): the rows of the servers the user reaches, as the user's session holds them (with
 * what the program has collected of each server), and their names; and what the pages share:
 * marking rows with their server (and a client row with the tag the user gave it), the server part
 * of a row's details, and the status line of the view.
 * <p>
 * The tags of clients are kept in the program's store as server settings of the kind "TAG" (name:
 * the client node, value: the tag number); the names of the tags are the settings "TAG1".."TAG5".
 */
public class ServerSource {

    /**
     * attach writes this column (the server's number in the settings store); setTag and createView
     * read it back.
     */
    public static final String SERVER_ID = "SERVER_ID";
    /**
     * attach writes the server's name here; summarize counts the distinct values of this column.
     */
    public static final String SERVER_NAME = "SERVER_NAME";
    /** The column of a client row that holds its tag. */
    public static final String TAG = "TAG";
    /** The column of a client row that holds the client's node name. */
    public static final String NODE_NAME = "NODE_NAME";
    /** The tags a client can have (0: none). */
    public static final int TAGS = 5;

    /** The rows of the servers (the pages name it entries, rows or objects). */
    public final TResult entries;
    /**
     * rows and objects are the same TResult as entries, under other names.
     */
    public final TResult rows;
    public final TResult objects;
    /** The names of the servers (the pages name it names or database). */
    public final ArrayList<String> names = new ArrayList<>();
    /**
     * database is the same list object as names.
     */
    public final ArrayList<String> database = names;
    /** All servers the user reaches; the entries are those of them the view reads. */
    public final TResult available;
    /** Values that the pages leave for the view. */
    public final TObject values = new TObject();
    /**
     * Null until createStatus; until then showStatus does nothing.
     */
    private Label statusLabel;

    public ServerSource() {
        final SessionState session = SessionState.getInstance();
        // Without a SessionState instance the server rows come from a clone of
        // AppBootstrap.primaryResults.
        final TResult servers = session != null ? session.getResults() : AppBootstrap.primaryResults.clone();
        // Only rows for which DateFormats.isValid holds are kept, so available and entries never
        // contain the others.
        servers.filter(DateFormats::isValid);
        this.available = servers;
        // entries starts with every available server; select narrows it.
        this.entries = servers.clone();
        this.rows = entries;
        this.objects = entries;
        for (TObject server : entries) {
            names.add(server.get(Session2.NAME));
        }
    }

    /** The view reads only the servers of these names (of the available ones). */
    public void select(Collection<String> chosen) {
        // entries and names are rebuilt together, in the order of available, so that they stay
        // aligned.
        entries.reset();
        names.clear();
        for (TObject server : available) {
            // Names are compared exactly; a chosen name that no available server has is ignored,
            // and an empty choice leaves both lists empty.
            if (chosen.contains(server.get(Session2.NAME))) {
                entries.add(server);
                names.add(server.get(Session2.NAME));
            }
        }
    }

    /** The status line of the view, under the page. */
    public void createStatus(Composite parent) {
        statusLabel = new Label(parent, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /** Marks the rows read from the server with the server's number and name and the clients' tags. */
    public void attach(TResult result, TObject server) {
        // The server's ID is the key of its settings; it is also stored in every row as SERVER_ID.
        final Integer serverId = Integer.valueOf(server.getInt(Session2.ID));
        // The TAG settings of this server are read once per call, not once per row.
        final TResult tags = AppBootstrap.settings.getConfig(serverId, TAG);
        for (TObject row : result) {
            row.put(SERVER_ID, serverId);
            row.put(SERVER_NAME, server.get(Session2.NAME));
            // Only rows that have a NODE_NAME column get a TAG value; other rows get only the
            // server columns.
            if (row.hasKey(NODE_NAME)) {
                // The tag is the VALUE of the setting whose NAME is the row's node.
                row.put(TAG, tags.searchObj("NAME", row.get(NODE_NAME)).getInt("VALUE"));
            }
        }
    }

    /** Stores the tag of a client row (0 removes it). */
    public static void setTag(TObject row, int tag) {
        final Integer serverId = Integer.valueOf(row.getInt(SERVER_ID));
        final String node = row.get(NODE_NAME);
        // The old setting is always cleared first, so a node has at most one TAG setting; a tag of
        // 0 only clears it.
        AppBootstrap.settings.clearConfig(serverId, TAG, node);
        if (tag != 0) {
            AppBootstrap.settings.saveConfig(serverId, TAG, node, Integer.valueOf(tag));
        }
        // The row is updated as well, so the view shows the new tag without reading the settings
        // again.
        row.put(TAG, tag);
    }

    /** The name of a tag: its setting, or "Tag n". */
    public static String tagName(TObject config, int tag) {
        final String name = config.get(TAG + tag);
        // TAG3 empty gives "Tag 3"; for tag 0 the key TAG0 is still looked up first, and only an
        // empty value gives "No tag".
        return name.isEmpty() ? (tag == 0 ? "No tag" : "Tag " + tag) : name;
    }

    /** The server of the row in its details: name and address. */
    public Control createView(Composite parent, TObject row) {
        final Composite area = Widgets.createComposite(parent, 2);
        // The server is looked up by the row's SERVER_ID; when nothing is found the name stored in
        // the row is shown instead.
        final TObject server = DateFormats.lookup(Integer.valueOf(row.getInt(SERVER_ID)));
        new LabelField(area, "Server", server.isEmpty() ? row.get(SERVER_NAME) : server.get(Session2.NAME));
        new LabelField(area, "Address", server.get(Session2.ADDRESS));
        return area;
    }

    public void showDetails(Composite parent, TObject row) {
        createView(parent, row);
    }

    /** The number of rows shown. */
    public int countRows(TResult shown) {
        return shown.size();
    }

    /** Shows the text and the number in the status line. */
    public void setStatus(String text, int count) {
        // setStatus("Nodes", 12) shows "Nodes 12".
        showStatus(text + " " + count);
    }

    /** The rows and the servers they come from. */
    public String summarize(TResult selected) {
        // A LinkedHashSet counts each server name once: rows from A, A and B give "3 rows of 2
        // servers".
        final Set<String> servers = new LinkedHashSet<>();
        for (TObject row : selected) {
            servers.add(row.get(SERVER_NAME));
        }
        return selected.size() + " rows of " + servers.size() + " servers";
    }

    /** Keeps a value for the view and shows it in the status line. */
    public void put(String key, Object value) {
        // The value is kept under its key for the view and its text is shown in the status line.
        values.put(key, value);
        showStatus(String.valueOf(value));
    }

    private void showStatus(String text) {
        // Calls before createStatus, or after the label is disposed, change nothing.
        if (statusLabel != null && !statusLabel.isDisposed()) {
            statusLabel.setText(text);
            // layout(true) on the parent lets the label take the size of its new text.
            statusLabel.getParent().layout(true);
        }
    }
}
