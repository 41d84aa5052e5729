/*
 * Builds the tape health dialog. A Store for the session's server reads the stored records once
 * before the page is built, so the filter choices are ready when the page opens. Store keeps the
 * volume names as filter choices and an options object with the server ID, read time and row
 * count. It also writes module settings under keys prefixed with the module name.
 */
package unnamed;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import app.Module;
import shop.BaseDialog;
import shop.ComboField2;
import shop.HashAlgorithm;
import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * The tape health of a backup server: the tape records that the statistics collector keeps in
 * the program's store for the server (until the tapes are gone), refreshed every few minutes.
 */
public class PageHost extends BaseDialog {

    /** The filter of the page: one of the values in the rows. */
    ComboField2 filterCombo;
    /** The stored rows of this server and the page's options. */
    final Store service;

    public PageHost(Session2 session) {
        super(session);
        // The store stays tied to this session's server ID for the life of the dialog.
        this.service = new Store(session.getId());
    }

    @Override
    public void createContent(Composite parent) {
        // The records are read before the page is made, so source already holds the volumes.
        service.query();
        new TapeHealthPage(this, parent, new String[] { "VOLUME_NAME", "TYPE", "DATE_TIME", "DEVCLASS", "LOCATION", "COMMAND" },
                EnumSet.noneOf(HashAlgorithm.class));
    }

    /**
     * The tape-health records of one server in the program's store, with the choices of the
     * page's filter (the volumes of the records) and the page's options, which are stored as a
     * setting of the server when the page is refreshed.
     */
    static final class Store {

        /**
         * Read times are formatted to the second.
         */
        private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        private final int serverId;
        /** The filter's choices: the volumes of the records read last. */
        final ArrayList<String> source = new ArrayList<>();
        /** The page's options: the server and when the records were read last. */
        final TObject options = new TObject();

        Store(int serverId) {
            this.serverId = serverId;
            // options always carries the server's ID first, before READ and COUNT.
            options.put("SERVER_ID", serverId);
        }

        /** The server's records (newest first as stored); the filter's choices follow them. */
        TResult query() {
            final TResult rows = AppBootstrap.settings.loadStored(Integer.valueOf(serverId));
            source.clear();
            // An empty first choice comes before the volumes, so the filter has a blank entry.
            source.add("");
            source.addAll(rows.distinctValues("VOLUME_NAME"));
            // Each query overwrites READ and COUNT; for example, 12 rows give COUNT=12.
            options.put("READ", LocalDateTime.now().format(TIME)).put("COUNT", rows.size());
            return rows;
        }

        /** Stores a setting of the server for this module, replacing its earlier value. */
        void save(String name, String value) {
            // Clearing first keeps a single stored value per name. The key is the module name, a
            // slash and the setting name, so name X gives TAPEHEALTH/X.
            AppBootstrap.settings.clearConfig(Integer.valueOf(serverId), Module.TAPEHEALTH.name() + "/" + name);
            AppBootstrap.settings.saveConfig(Integer.valueOf(serverId), Module.TAPEHEALTH.name() + "/" + name, name, value);
        }

        /** The options as one line: NAME=value separated by semicolons. */
        String encode(TObject values) {
            final StringBuilder text = new StringBuilder();
            for (Map.Entry<String, Property> entry : values) {
                // Separators go only between pairs, so two values give A=1;B=2 with no trailing
                // semicolon.
                if (text.length() > 0) {
                    text.append(';');
                }
                text.append(entry.getKey()).append('=').append(values.get(entry.getKey()));
            }
            return text.toString();
        }
    }
}
