/*
 * A form that shows the container name as a fixed label and lets the user pick one of three
 * states. store sends the form's parameters for that container, then resets the session's tables.
 */
package unnamed;

import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

/**
 * Sets the state of a container of a directory-container storage pool.
 */
class ContainerStateDialog extends ObjectForm {

    private static final long serialVersionUID = 1L;

    ContainerStateDialog(Session2 session, TObject container) {
        super("Container", session, container);
        setDescription("Set the state of the container " + container.get("CONTAINER_NAME") + ".");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, record.getTypeName("CONTAINER_NAME"), record.get("CONTAINER_NAME")).emphasize();
        combo(grid, record.getTypeName("STATE"), "STATE", "STATE", Arrays.asList("AVAILABLE", "READONLY", "UNAVAILABLE"));
    }

    @Override
    TResult store() throws ServiceException {
        final TResult done = session.updateObject("container", parameters(), record.get("CONTAINER_NAME"));
        // Both the damaged-container and the all-container tables show the state, so both are
        // reset after a change.
        session.reset(DriveType.DAMAGECONT);
        session.reset(DriveType.ALLCONT);
        return done;
    }
}
