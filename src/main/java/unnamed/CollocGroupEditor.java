/*
 * A form for one collocation group: the name is a fixed label, and only the description, up to 255
 * characters, can be edited. store updates the group by name, sending just the description, and
 * then resets the session's collocation group table.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

/**
 * Changes the description of a collocation group.
 */
class CollocGroupEditor extends ObjectForm {

    private static final long serialVersionUID = 1L;

    CollocGroupEditor(Session2 session, TObject group) {
        super("Collocation group " + group.get("COLLOCGROUP_NAME"), session, group);
        setDescription("Change the description of the collocation group.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, record.getTypeName("COLLOCGROUP_NAME"), record.get("COLLOCGROUP_NAME")).emphasize();
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
    }

    @Override
    TResult store() throws ServiceException {
        final TResult done = session.updateObject("collocgroup", new TObject().put("DESCRIPTION", record.get("DESCRIPTION")),
                record.get("COLLOCGROUP_NAME"));
        // The reset comes after the update, so the group table is not left with the old
        // description.
        session.reset(DriveType.COLLOCGROUP);
        return done;
    }
}
