/*
 * run removes the entry for serverId from AppBootstrap.settings and writes an INFO line naming the
 * user of the owner's session.
 */
package unnamed;

import java.util.logging.Level;

import app.AppBootstrap;
import app.AppLogger;

/**
 * Removes a server from the settings store: the delete action of the server list (DetailView),
 * which then has the list read again.
 */
class StepRunner implements Runnable {

    private final DetailView owner;
    private final int serverId;

    StepRunner(DetailView owner, int serverId) {
        this.owner = owner;
        this.serverId = serverId;
    }

    @Override
    public void run() {
        // Removal comes first, so the log line is written only when remove returns without
        // throwing.
        AppBootstrap.settings.remove(serverId);
        AppLogger.LOGGER_MAIN.write(Level.INFO, "server " + serverId + " removed by "
                + owner.state.session.getUser().get("NAME"));
    }
}
