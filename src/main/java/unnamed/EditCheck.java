/*
 * Asks the user whether to read the named server again; confirm returns the answer, true for yes.
 */
package unnamed;

import shop.Widgets;
import tobject.TObject;

/**
 * Asks before a server of the list is read again from the settings.
 */
public class EditCheck {

    private final TObject server;

    public EditCheck(TObject server) {
        this.server = server;
    }

    public boolean confirm() {
        return Widgets.confirm("Servers", "Read the server " + server.get(Session2.NAME) + " again now?");
    }
}
