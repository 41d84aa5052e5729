/*
 * Sends one replication validation for a node, or for every node, and reports whether the server
 * accepted it.
 */
package unnamed;

import shop.Counter;

/**
 * Validates the replication of a node, or of every node, on the server and reports the server's
 * answer.
 */
class ValidateRequest {

	private final Session2 session;
	private final String node;

	/** The node to validate; "" for every node. */
	ValidateRequest(Session2 session, String node) {
		this.session = session;
		// A null node is treated as "", that is, every node.
		this.node = node == null ? "" : node;
	}

	/** Runs the validation; true when the server accepted it. */
	boolean execute() throws ServiceException {
		return Counter.check(session.validateReplication(node));
	}
}
