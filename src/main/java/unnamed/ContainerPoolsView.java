/*
 * Reads all storage pool directories and all containers of the session once. It then adds one
 * ReportTab per distinct pool name found among the directories, each with that pool's summary; the
 * pages use the two shared results.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

import shop.BaseDialog;
import shop.Widgets;
import tobject.TResult;

/**
 * The directory-container storage pools of a backup server: one tab per pool (ReportTab) with
 * its damaged containers. The directories and the containers of all pools are read once here
 * and again when a pool's page is refreshed; the pages join them to their rows.
 */
public class ContainerPoolsView extends BaseDialog {

    /** The storage pool directories (STGPOOLDIRS). */
    TResult directories = new TResult();
    /** All containers (CONTAINERS). */
    TResult contents = new TResult();

    public ContainerPoolsView(Session2 session) {
        super(session);
    }

    @Override
    public void createContent(Composite parent) {
        final TabFolder folder = Widgets.createTabFolder(parent);
        try {
            directories = service.loadDirectories();
            contents = service.loadContents();
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        // Distinct names give one tab per pool even when a pool has several directories; if
        // reading the directories failed, directories keeps its earlier, at first empty, value and
        // may add no tab.
        for (String pool : directories.distinctValues("STGPOOL_NAME")) {
            new ReportTab(this, folder, service.loadSummary(pool));
        }
    }
}
