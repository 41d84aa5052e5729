/*
 * Holds a server's settings record and the session built from it. It fills a page by asking for a
 * login and, once logged in, adding the node's file tabs.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;

/**
 * What a server's page hands to its login dialog (LoginDialog): the server's record from the
 * settings and the session built from it.
 */
public class SettingsTabPage {

    /** The record of the server (name, address and the other connection settings). */
    public final TObject settings;

    /** The session of the server. */
    public final Session2 context;

    public SettingsTabPage(TObject settings) throws ServiceException {
        this.settings = settings;
        // The session is built in the constructor, so a ServiceException from Session2 leaves no
        // page object at all.
        this.context = new Session2(settings);
    }

    /**
     * Asks for the login to the REST service of the server's client node (LoginDialog); once logged
     * in, shows the node's file systems with the archive, restore and retrieve baskets (SyncTabsView).
     */
    public void createContent(Composite parent) {
        LoginDialog login = new LoginDialog(this);
        // Tabs are added only when the dialog returns true and has set a client; otherwise the
        // parent stays empty.
        if (login.open() && login.client != null) {
            new SyncTabsView(login.client).createTabs(parent);
        }
    }
}
