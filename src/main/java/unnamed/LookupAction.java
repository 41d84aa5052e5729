/*
 * Form with two combos, library and status. Its store asks the session to check in the chosen
 * library's volumes with the chosen status.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

/**
 * Checks the new volumes of a library in: the library searches its slots and reads the bar codes;
 * the volumes get the chosen status.
 */
class LookupAction extends ObjectForm {

	private static final long serialVersionUID = 1L;

	private final ArrayList<String> libraries = new ArrayList<>();

	LookupAction(Session2 session) throws ServiceException {
		super("Check in volumes", session, new TObject());
		// The library choices are the LIBRARY_NAME values that session.fetchAll() gives at
		// construction.
		libraries.addAll(session.fetchAll().values("LIBRARY_NAME"));
		setDescription("Search the library for new volumes and check them in.");
		// OK is disabled when there is no library to choose.
		setOkEnabled(!libraries.isEmpty());
	}

	@Override
	protected void createContents(Composite parent) {
		final Composite grid = grid(parent);
		combo(grid, "Library", "LIBRARY_NAME", null, libraries);
		combo(grid, "Status", "STATUS", null, List.of("SCRATCH", "PRIVATE"));
	}

	@Override
	TResult store() throws ServiceException {
		return session.checkinLibraryVolumes(record.get("LIBRARY_NAME"), record.get("STATUS"));
	}

	/** The library and status the volumes were checked in with. */
	TObject getSelected() {
		return getItem();
	}
}
