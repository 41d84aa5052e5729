/*
 * Checks whether the server still knows a node, after first dropping the session's stored copy of
 * the short node list.
 */
package unnamed;

import tobject.TObject;

/**
 * Reads a node anew: forgets the session's copy of the node list and asks the server for the
 * node's record.
 */
class ObjectFetcher {

    private final String node;
    private final Session2 session;

    ObjectFetcher(String node, Session2 session) {
        this.node = node;
        this.session = session;
    }

    /** True when the server knows the node (its pages are then read again). */
    boolean execute() throws ServiceException {
        // The reset runs before the lookup, so the lookup does not read the copy being discarded.
        session.reset(DriveType.NODESSHORT);
        final TObject record = session.findObject(node);
        return !record.isEmpty();
    }
}
