package unnamed;

/**
 * The kind of a closable top-level tab of the main view (see BaseTab2): the server console, a
 * dashboard, a connection to a backup server, and the list of servers.
 */
public enum Feature {
    CONSOLE,
    DASHBOARD,
    TSM,
    SERVERS
}
