/*
 * A form with one choice among the server's library names, read when the form is built; store
 * deletes the chosen library and resets the session's library table.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

/**
 * Deletes a library of the server, chosen in the form.
 */
class DeleteAction extends ObjectForm {

	private static final long serialVersionUID = 1L;

	private final ArrayList<String> libraries = new ArrayList<>();

	DeleteAction(Session2 session) throws ServiceException {
		super("Delete library", session, new TObject());
		// A failed read throws from the constructor, so the form is not created.
		libraries.addAll(session.fetchAll().values("LIBRARY_NAME"));
		setDescription("The library is deleted from the server.");
		// OK is disabled when the server has no libraries to choose from.
		setOkEnabled(!libraries.isEmpty());
	}

	@Override
	protected void createContents(Composite parent) {
		combo(grid(parent), "Library", "LIBRARY_NAME", null, libraries);
	}

	@Override
	TResult store() throws ServiceException {
		final TResult done = session.deleteObject("library", new TObject(), record.get("LIBRARY_NAME"));
		session.reset(DriveType.LIBRARIES);
		return done;
	}
}
