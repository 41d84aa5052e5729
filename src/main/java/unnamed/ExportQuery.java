/*
 * Builds a form for a new volume in one storage pool. The constructor seeds a VOLUMES record with
 * the pool, and createContents shows the pool and asks for the volume name and access mode. store
 * defines the volume through the session and then calls reset for DriveType.VOLUMES.
 */
package unnamed;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TResult;

/**
 * Defines a volume in a storage pool: its name and its access mode.
 */
class ExportQuery extends ObjectForm {

	private static final long serialVersionUID = 1L;

	static final List<String> ACCESS_MODES = List.of("READWRITE", "READONLY", "UNAVAILABLE", "DESTROYED", "OFFSITE");

	private final String pool;

	ExportQuery(Session2 session, String pool) {
		super("New volume", session, session.newObject("VOLUMES").put("STGPOOL_NAME", pool));
		this.pool = pool;
		setDescription("Define a volume in the storage pool " + pool + ".");
	}

	@Override
	protected void createContents(Composite parent) {
		final Composite grid = grid(parent);
		new LabelField(grid, record.getTypeName("STGPOOL_NAME"), pool).emphasize();
		name(grid, record.getTypeName("VOLUME_NAME"), "VOLUME_NAME");
		// Only the first three modes are offered: subList(0, 3) gives READWRITE, READONLY and
		// UNAVAILABLE.
		combo(grid, record.getTypeName("ACCESS"), "ACCESS", "ACCESS", ACCESS_MODES.subList(0, 3));
	}

	@Override
	TResult store() throws ServiceException {
		final TResult done = session.defineObject("volume", parameters(), pool, record.get("VOLUME_NAME"));
		session.reset(DriveType.VOLUMES);
		return done;
	}
}
