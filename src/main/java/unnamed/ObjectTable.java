/*
 * Asks each server in the current session list, in turn, for an empty record of a table and
 * returns the first non-empty one. Callers get the table's columns without opening a session of
 * their own.
 */
package unnamed;

import app.dialog.SessionState;
import tobject.TObject;

/**
 * Empty records of the backup servers' tables, for the pages that show rows of a table without
 * holding a session of their own: the columns are read from the first server of the user's
 * session that answers.
 */
public final class ObjectTable {

    private ObjectTable() {
    }

    /** A record of the server table with every column empty; an empty record when no server knows the table. */
    public static TObject create(String table) {
        for (TObject server : SessionState.getInstance().getResults()) {
            // A server that fails or returns an empty record is skipped; with no servers, or none
            // that answer, the result is an empty record.
            try {
                TObject record = new Session2(server).newObject(table);
                if (!record.isEmpty()) {
                    return record;
                }
            } catch (ServiceException e) {
                // try the next server
            }
        }
        return new TObject();
    }

    public static TObject newObject(String table) {
        return create(table);
    }
}
