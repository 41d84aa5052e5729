/*
 * Asks whether to re-read the server list; true only when the user confirms.
 */
package unnamed;

import shop.Widgets;

/**
 * Asks before the server list (DetailView) is read again from the settings.
 */
public class ConfirmCheck {

    public boolean confirm() {
        return Widgets.confirm("Servers", "Read the list of servers again now?");
    }
}
