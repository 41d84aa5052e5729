/*
 * Splits the dialog into the library list above and a tab folder below, and builds DetailPage3
 * over this dialog. The build methods each take the folder and a library row and return the
 * control for one tab. The volumes page writes the scratch count into countField.
 */
package unnamed;


import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BaseDialog;
import shop.LabelField2;
import shop.Widgets;
import tobject.TObject;

/**
 * The libraries of a backup server (DetailPage3) and, in tabs under the list, the drives
 * (ConnectionPage), the volumes (ToolbarPage) and all values of the selected library.
 */
public class ProjectContext extends BaseDialog {

    /** The tabs of the selected library. */
    TabFolder folder;
    TabItem dataTab;
    TabItem firstTab;
    TabItem linkTab;
    /** The number of scratch volumes of the library (set by the volumes page). */
    LabelField2 countField;

    public ProjectContext(Session2 session) {
        super(session);
    }

    @Override
    public void createContent(Composite parent) {
        final SashForm sash = new SashForm(parent, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final Composite top = Widgets.createFillComposite(sash, 1);
        folder = new TabFolder(sash, SWT.NONE);
        // Libraries are opened in the service before the list page is built over it.
        service.openLibraries(DriveType.LIBRARIES);
        new DetailPage3(this, top, new String[] { "LIBRARY_NAME", "LIBRARY_TYPE", "SHARED", "PRIMARY_LIB_MANAGER",
                "AUTOLABEL", "RESETDRIVES", "LAST_UPDATE_BY", "LAST_UPDATE" });
        // Set after both children exist, because SashForm needs one weight per child; the list and
        // the tabs get equal height.
        sash.setWeights(new int[] { 50, 50 });
    }

    /** The drives of the library. */
    Control buildMainPage(TabFolder tabs, TObject library) {
        final Composite page = Widgets.createFillComposite(tabs, 1);
        new ConnectionPage(this, page, new String[] { "DRIVE_NAME", "ONLINE", "DRIVE_STATE", "DEVICE_TYPE", "ELEMENT",
                "DRIVE_SERIAL", "VOLUME_NAME", "ALLOCATED_TO" }, library);
        return page;
    }

    /** The volumes in the library. */
    Control buildDetailPage(TabFolder tabs, TObject library) {
        final Composite page = Widgets.createFillComposite(tabs, 1);
        new ToolbarPage(this, page, new String[] { "VOLUME_NAME", "STATUS", "OWNER", "LAST_USE", "HOME_ELEMENT",
                "CLEANINGS_LEFT", "MEDIATYPE" }, library);
        return page;
    }

    /** All values of the library's record. */
    Control buildValuePage(TabFolder tabs, TObject library) {
        final Composite page = Widgets.createScrollArea(tabs, 2);
        ListTab.showValues(page, library);
        // The tab gets the grid's parent, not the grid itself.
        return page.getParent();
    }
}
