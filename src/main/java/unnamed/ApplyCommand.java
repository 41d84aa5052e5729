/*
 * Form that shows a volume's name and pool and lets the user pick a new ACCESS value from
 * ExportQuery.ACCESS_MODES. store sends the form's parameters as an update of that volume.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

/**
 * Changes the access mode of a volume of a storage pool.
 */
class ApplyCommand extends ObjectForm {

	private static final long serialVersionUID = 1L;

	ApplyCommand(Session2 session, TObject volume) {
		super("Volume " + volume.get("VOLUME_NAME"), session, volume);
		setDescription("Change the access mode of the volume.");
	}

	@Override
	protected void createContents(Composite parent) {
		final Composite grid = grid(parent);
		new LabelField(grid, record.getTypeName("VOLUME_NAME"), record.get("VOLUME_NAME")).emphasize();
		new LabelField(grid, record.getTypeName("STGPOOL_NAME"), record.get("STGPOOL_NAME"));
		combo(grid, record.getTypeName("ACCESS"), "ACCESS", "ACCESS", ExportQuery.ACCESS_MODES);
	}

	@Override
	TResult store() throws ServiceException {
		final TResult done = session.updateObject("volume", parameters(), record.get("VOLUME_NAME"));
		// Reached only when the update returns; if it throws, the volume set is not reset.
		session.reset(DriveType.VOLUMES);
		return done;
	}
}
