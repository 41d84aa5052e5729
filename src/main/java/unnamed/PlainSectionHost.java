/*
 * Reads the objects of the item from the view's rest client when constructed and shows them
 * through PlainTableSection. That section builds inputField and calls openItem or selectItem for
 * its rows, and both forward to the view. On OK the trimmed restore key is written to the view.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.BaseEditor;
import shop.HashAlgorithm;
import shop.TextField;

import tobject.TObject;
import tobject.TResult;

/**
 * An object of the file view opened (SyncTabsView.openItem): the objects that the node holds for
 * it, one table row each, with a button that opens the object in turn. The field above the table
 * takes the restore key that the view sends with the next objects staged for a restore; OK keeps it.
 * <p>
 * The host of the two sections: PlainTableSection (open the objects) here, BasicTableSection
 * (choose the objects) in SummaryView.
 */
class PlainSectionHost extends BaseEditor {

	private static final long serialVersionUID = 1L;

	final SyncTabsView view;
	final TObject item;
	/** The objects of the item, the rows of the section. */
	TResult result;
	/** The field of the restore key (built by PlainTableSection). */
	TextField inputField;
	/** What the buttons of the section's rows call. */
	final PlainSectionHost controller = this;

	PlainSectionHost(SyncTabsView view, TObject item) {
		super(SyncTable.titleOf(item));
		this.view = view;
		this.item = item;
		// The objects are read once, here, from a clone of the item.
		this.result = SyncTable.objectsOf(view.restClient.getBackupObject(item.clone()));
		setResizable(true);
		setWidth(900);
	}

	/** The section that shows the objects. */
	BasePanel createSection(Composite parent) {
		// The table's columns are taken from the objects read rather than fixed.
		return new PlainTableSection(this, parent, SyncTable.keysOf(result), EnumSet.of(HashAlgorithm.T_NOMENU, HashAlgorithm.T_NOREFRESHICON));
	}

	@Override
	protected void createContents(Composite parent) {
		createSection(parent);
	}

	/** Opens the object in turn. */
	void openItem(TObject object) {
		view.openItem(object);
	}

	/** Stages the object for a restore. */
	void selectItem(TObject object) {
		view.addArchiveItem(object);
	}

	@Override
	protected boolean apply() {
		if (inputField != null) {
			// Skipped when the section built no field, so the view's key stays as it was; OK
			// always closes the dialog.
			view.restoreKey = inputField.getText().trim();
		}
		return true;
	}
}
