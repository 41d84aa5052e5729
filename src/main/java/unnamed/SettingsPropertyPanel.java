/*
 * Shows an existing client option set: its name as an emphasized label, its description as an
 * editable field and a two-column list of its options. On store only the description is updated.
 * The options are read once, in the constructor, so the list shows them as they were when the form
 * was made.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

/**
 * Changes the description of a client option set and shows the options it holds.
 */
class SettingsPropertyPanel extends ObjectForm {

    private static final long serialVersionUID = 1L;

    private final TResult options;

    SettingsPropertyPanel(Session2 session, TObject optionSet) {
        super("Client option set " + optionSet.get("OPTIONSET_NAME"), session, optionSet);
        this.options = session.queryRows(optionSet.get("OPTIONSET_NAME"));
        setDescription("Change the description of the client option set.");
        setResizable(true);
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, record.getTypeName("OPTIONSET_NAME"), record.get("OPTIONSET_NAME")).emphasize();
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
        // The option list goes on parent, not inside grid, so it sits below the name and
        // description; each row shows OPTION_NAME as the label and OPTION_VALUE as the value.
        final Composite list = Widgets.createGrid(parent, 2);
        for (TObject option : options) {
            new LabelField(list, option.get("OPTION_NAME"), option.get("OPTION_VALUE"));
        }
    }

    @Override
    TResult store() throws ServiceException {
        // Only DESCRIPTION is sent, keyed by OPTIONSET_NAME, since the name is shown as a label
        // and cannot change here.
        final TResult done = session.updateObject("cloptset", new TObject().put("DESCRIPTION", record.get("DESCRIPTION")),
                record.get("OPTIONSET_NAME"));
        session.getOptionalRows(false);
        return done;
    }
}
