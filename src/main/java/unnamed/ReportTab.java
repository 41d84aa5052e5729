/*
 * Adds a tab for one storage pool to the folder, titled with the pool's name, and fills it with a
 * ReportPanel3 of container columns for that pool. The panel receives this object, through which
 * it reaches the owning view and the pool record.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.HashAlgorithm;
import shop.Widgets;
import tobject.TObject;

/**
 * The tab of one directory-container storage pool: its damaged containers (ReportPanel3), with
 * the directories and containers that the view holds.
 */
class ReportTab {

    /** The view with the session, the directories and the containers. */
    final ContainerPoolsView owner;
    /** The storage pool's record. */
    final TObject pool;
    final TabItem tab;

    ReportTab(ContainerPoolsView owner, TabFolder folder, TObject pool) {
        this.owner = owner;
        this.pool = pool;
        this.tab = new TabItem(folder, SWT.NONE);
        tab.setText(pool.get("STGPOOL_NAME"));
        final Composite page = Widgets.createFillComposite(folder, 1);
        new ReportPanel3(this, page, new String[] { "CONTAINER_NAME", "STGPOOL_NAME", "TYPE", "STATE", "TOTAL_SPACE_MB",
                "FREE_SPACE_MB", "DIRECTORY" }, EnumSet.of(HashAlgorithm.T_MARKUP_ENABLED), pool);
        // The page is built on the folder first and only then attached as the tab's control, which
        // the tab shows when selected.
        tab.setControl(page);
    }
}
