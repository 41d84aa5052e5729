/*
 * Names the five kinds of closable top-level tab; the enum has no state or behaviour of its own.
 */
package unnamed;

/**
 * The kind of a closable top-level tab of the main view (see BaseTab2): the server console, a
 * dashboard, a connection to a backup server, the list of servers, and a view of the program (ViewTab).
 */
public enum Feature {
    CONSOLE,
    DASHBOARD,
    TSM,
    SERVERS,
    VIEW
}
