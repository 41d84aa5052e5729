/*
 * Builds the server definitions dialog: it points the entries at the servers list and places a
 * page with a fixed set of server columns in the content.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BaseDialog;

/**
 * The server definitions of a backup server (the other servers it knows, for example for
 * enterprise configuration and virtual volumes).
 */
public class PageContext extends BaseDialog {

    /** The name of the server the session runs on (read when the list is loaded). */
    String selected = "";

    public PageContext(Session2 session) {
        super(session);
    }

    @Override
    public void createContent(Composite parent) {
        // The entries are switched to the servers list before the page is built.
        entries.show(DriveType.SERVERS);
        new ServerInfoPage(this, parent, new String[] { "SERVER_NAME", "HL_ADDRESS", "LL_ADDRESS", "DESCRIPTION",
                "LASTSESS_SENT", "LASTSESS_RECVD", "LAST_ACCESS" });
    }
}
