/*
 * For each server row, opens a Session2, reads its events and its node items, and appends to the
 * owner's eventResults and statResults only the rows whose NODE_NAME is in that server's list of
 * names. Servers with no listed names are skipped before any session is made. Each kept row is
 * tagged with the session's id and name. A ServiceException on one server is logged, and the loop
 * goes on, so the results hold whatever the answering servers gave.
 */
package app.dialog;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import app.AppLogger;
import tobject.TObject;
import tobject.TResult;
import unnamed.ServiceException;
import unnamed.Session2;

/**
 * Reads the rows of the client view (SummaryPanel) from the user's servers: for each server, the
 * schedule events of the last day and the nodes, both only of the nodes assigned to the user on
 * that server. Each row gets the number and name of its server.
 */
class ResultTable {

    /** The columns of the rows that this class reads and adds. */
    static final String NODE_NAME = "NODE_NAME";
    static final String SERVER_ID = "SERVER_ID";
    static final String SERVER_NAME = "SERVER_NAME";

    private final SummaryPanel owner;
    private final String title;
    private final String message;
    private final TResult servers;
    private final Map<Integer, List<String>> nodesByServer;

    /**
     * @param owner         the view whose eventResults and statResults are filled
     * @param title         the title of the log lines about servers that could not be read
     * @param message       the text put before the error of such a server
     * @param servers       the server rows to read
     * @param nodesByServer the node names assigned to the user, by server number
     */
    ResultTable(final SummaryPanel owner, final String title, final String message, final TResult servers,
            final Map<Integer, List<String>> nodesByServer) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.servers = servers;
        this.nodesByServer = nodesByServer;
    }

    /** Reads the rows of every server into the owner's results. */
    void show() {
        for (final TObject server : servers) {
            // The map is keyed by Integer, so the int server number is boxed for the lookup; a
            // server missing from the map gives null and is skipped.
            final List<String> nodes = nodesByServer.get(server.getInt(Session2.ID));
            if (nodes == null || nodes.isEmpty()) {
                continue;
            }
            // If getEvents fails, neither list gets rows from this server; if items fails, the
            // events already added stay.
            try {
                final Session2 session = new Session2(server);
                add(owner.eventResults, session.getEvents(false), nodes, session);
                add(owner.statResults, session.items(), nodes, session);
            } catch (ServiceException e) {
                // The line joins title, server name, message and the error text; message sits
                // right before the error with no separator of its own.
                AppLogger.LOGGER_MAIN.write(Level.WARNING, title + ": " + server.get(Session2.NAME) + ": " + message + e.getMessage());
            }
        }
    }

    /** Adds the rows of the nodes to the target, marked with their server. */
    private static void add(final TResult target, final TResult rows, final List<String> nodes, final Session2 session) {
        for (final TObject row : rows) {
            // Names are compared ignoring case, so a listed name matches a row in any case; a row
            // whose NODE_NAME is null matches nothing. Each row scans the whole name list.
            if (nodes.stream().anyMatch(node -> node.equalsIgnoreCase(row.get(NODE_NAME)))) {
                final TObject copy = row.clone();
                // SERVER_ID and SERVER_NAME come from the session; ExecutorTask shows them and
                // HistoryDialog reads SERVER_ID back to find the server.
                copy.put(SERVER_ID, session.id);
                copy.put(SERVER_NAME, session.name);
                target.add(copy);
            }
        }
    }
}
