/*
 * A form that shows the volume name fixed and edits its status, private or scratch, and its owner,
 * up to 64 characters. store updates the volume, identified by its library and volume names, with
 * the form's parameters. Unlike the other forms here, it resets no session table.
 */
package unnamed;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

/**
 * Changes a volume of a library: its status (scratch or private) and its owner.
 */
class CreateItemAction extends ObjectForm {

	private static final long serialVersionUID = 1L;

	CreateItemAction(Session2 session, TObject volume) {
		super("Library volume " + volume.get("VOLUME_NAME"), session, volume);
		setDescription("Change the status of the volume in the library " + volume.get("LIBRARY_NAME") + ".");
	}

	@Override
	protected void createContents(Composite parent) {
		final Composite grid = grid(parent);
		new LabelField(grid, record.getTypeName("VOLUME_NAME"), record.get("VOLUME_NAME")).emphasize();
		combo(grid, record.getTypeName("STATUS"), "STATUS", "STATUS", List.of("PRIVATE", "SCRATCH"));
		text(grid, record.getTypeName("OWNER"), "OWNER", "OWNER", 64);
	}

	@Override
	TResult store() throws ServiceException {
		return session.updateObject("libvolume", parameters(), record.get("LIBRARY_NAME"), record.get("VOLUME_NAME"));
	}
}
