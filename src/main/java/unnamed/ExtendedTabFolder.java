/*
 * A CTabFolder that fills its grid parent. Whenever a selection lands on the first tab, it reloads
 * the owner's table view with reload(false).
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * The tab folder of the activity log (FilterPanel): it fills its parent, and when the first tab (the
 * messages collected by the searches) is chosen again, that table shows the messages added
 * meanwhile.
 */
class ExtendedTabFolder extends CTabFolder {

	private static final long serialVersionUID = 1L;

	ExtendedTabFolder(FilterPanel owner, Composite parent, int style) {
		super(parent, style);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		addListener(SWT.Selection, (Listener & Serializable) event -> {
			// The null check covers selections made before FilterPanel has built its table view;
			// such a selection does nothing.
			if (getSelectionIndex() == 0 && owner.tableView != null) {
				owner.tableView.reload(false);
			}
		});
	}
}
