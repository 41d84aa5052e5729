/*
 * Builds one tab per storage pool found in the server's deduplication statistics. Each tab holds a
 * ResultListTab for its pool, which loads that pool's rows and leaves them in results, so results
 * always holds what the last-loaded tab read.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BaseDialog;
import shop.Widgets;
import tobject.TResult;

/**
 * The deduplication statistics of a backup server: one tab per storage pool (ResultListTab).
 * The tab that loaded last keeps its rows in results, which the results dialog shows.
 */
public class SearchController extends BaseDialog {

    /** The rows of the pool that was loaded last. */
    TResult results = new TResult();

    public SearchController(Session2 session) {
        super(session);
    }

    @Override
    public void createContent(Composite parent) {
        final TabFolder folder = Widgets.createTabFolder(parent);
        try {
            // getAll(true) reads the DEDUPSTATSPOOL set through the session's cache;
            // distinctValues gives each pool name once, so a pool with many rows still gets one
            // tab.
            for (String pool : service.getAll(true).distinctValues("STGPOOL_NAME")) {
                final TabItem tab = new TabItem(folder, SWT.NONE);
                tab.setText(pool);
                final Composite page = Widgets.createFillComposite(folder, 1);
                // Each tab's list gets the pool name, which decides which rows it shows.
                new ResultListTab(this, page, new String[] { "NODE_NAME", "FILESPACE_NAME", "FSID", "TYPE", "TOTAL_DATA_PROT_MB",
                        "TOTAL_DEDUP_SAVINGS_MB", "TOTAL_DEDUP_PERCENT", "DATE_TIME" }, pool);
                tab.setControl(page);
            }
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }
}
