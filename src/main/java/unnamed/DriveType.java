/*
 * Each constant pairs the SQL select that reads a data set with the command that removes one
 * object of that set. In the commands, the question mark marks where the object's name goes, and a
 * null command marks a set with no delete. Some sets read one table in different shapes, for
 * example DEDUPSTATS unsorted, ordered by pool, or limited to virtual machine file spaces.
 */
package unnamed;

/**
 * The data sets of the backup server that a Session2 reads and keeps in its cache.
 * Pages name the set they show before they load it (reset, reload, show, invalidate...):
 * that forgets the cached copy and makes the set the session's active one, which
 * loadAll/queryAll/listAll/query() read and delete(String) deletes from.
 */
public enum DriveType {
    ADMINS("select * from ADMINS", "remove admin ?"),
    ADMINSCHEDULES("select * from ADMIN_SCHEDULES", "delete schedule ? type=administrative"),
    ALLCONT("select * from CONTAINERS", "delete container ?"),
    COLLOCGROUP("select * from COLLOCGROUP", "delete collocgroup ?"),
    DAMAGECONT("select * from DAMAGED_CONTAINERS", "delete container ?"),
    DEDUPSTATS("select * from DEDUPSTATS", null),
    DEDUPSTATSPOOL("select * from DEDUPSTATS order by STGPOOL_NAME", null),
    /**
     * The backslash is doubled for Java, so the SQL pattern is \VMFULL-% and matches the file
     * spaces whose names begin with \VMFULL-.
     */
    DEDUPSTATVM("select * from DEDUPSTATS where FILESPACE_NAME like '\\VMFULL-%'", null),
    DEVCLASSES("select * from DEVCLASSES", "delete devclass ?"),
    DOMAINS("select * from DOMAINS", "delete domain ?"),
    DRIVES("select * from DRIVES", null),
    /**
     * Keeps only the events whose scheduled start lies in the last 24 hours, counted from the
     * server's current time.
     */
    EVENTS("select * from EVENTS where SCHEDULED_START>current_timestamp - 24 hours", null),
    LIBRARIES("select * from LIBRARIES", "delete library ?"),
    LINES("select * from SCRIPTS order by NAME, LINE", null),
    NODESSCHEDULE("select * from ASSOCIATIONS", null),
    /**
     * Reads only five node columns; this is the set whose delete removes a node.
     */
    NODESSHORT("select NODE_NAME, DOMAIN_NAME, PLATFORM_NAME, LASTACC_TIME, LOCKED from NODES", "remove node ?"),
    /**
     * Sums the file count and logical size per node and virtual machine file space. The sums keep
     * the names NUM_FILES and LOGICAL_MB, so they are read under the same names as the plain
     * columns.
     */
    OCCSUMVM("select NODE_NAME, FILESPACE_NAME, sum(NUM_FILES) as NUM_FILES, sum(LOGICAL_MB) as LOGICAL_MB"
            + " from OCCUPANCY where FILESPACE_NAME like '\\VMFULL-%' group by NODE_NAME, FILESPACE_NAME", null),
    PROXYNODE("select * from PROXYNODE", null),
    RETENTIONSET("select * from RETSETS", "delete retset ?"),
    RULEMEMBERS("select * from RETRULE_MEMBERS", null),
    SCRIPTS("select * from SCRIPT_NAMES", "delete script ?"),
    SERVERGROUP("select * from SERVER_GROUP", "delete servergroup ?"),
    SERVERS("select * from SERVERS", "delete server ?"),
    STGPOOLDIRS("select * from STGPOOLDIRS", null),
    VOLUMES("select * from VOLUMES", "delete volume ?");

    /** The select statement that reads the set. */
    final String select;
    /** The command that deletes one object by its name (null: the set has none). */
    final String delete;

    DriveType(String select, String delete) {
        this.select = select;
        this.delete = delete;
    }
}
