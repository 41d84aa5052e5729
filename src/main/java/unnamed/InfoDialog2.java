/*
 * Fills a two-column grid of labels with values read from AppBootstrap when the dialog area is
 * built. The labels show the host name and address, the web and REST ports, Java and the system,
 * the program's folders, and the count of primaryResults.
 */
package unnamed;

import java.net.InetAddress;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.AppBootstrap;
import shop.BaseDialog2;
import shop.LabelField;
import shop.Widgets;

/**
 * Where the program runs: its host, ports, Java and system, folders and the number of servers
 * it knows (shown beside the server list).
 */
public class InfoDialog2 extends BaseDialog2 {

    private static final long serialVersionUID = 1L;

    public InfoDialog2() {
        super("Information", 640);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite grid = Widgets.createComposite(area, 2);
        // The values are read each time the area is built, not when the dialog is constructed.
        final InetAddress address = AppBootstrap.getExternalAddress();
        new LabelField(grid, "Host", AppBootstrap.getHostName());
        // A null external address shows as an empty field instead of failing on getHostAddress.
        new LabelField(grid, "Address", address == null ? "" : address.getHostAddress());
        new LabelField(grid, "Web port", String.valueOf(AppBootstrap.environment.getUiPort()));
        new LabelField(grid, "REST port", String.valueOf(AppBootstrap.environment.getPort()));
        new LabelField(grid, "Java", AppBootstrap.javaVersion);
        new LabelField(grid, "System", AppBootstrap.environment.getOsName());
        new LabelField(grid, "Folder", AppBootstrap.appHome);
        new LabelField(grid, "Work folder", AppBootstrap.workDir);
        new LabelField(grid, "Log folder", AppBootstrap.logDir);
        new LabelField(grid, "Servers", String.valueOf(AppBootstrap.primaryResults.size()));
        return area;
    }
}
