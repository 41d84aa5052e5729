/*
 * Builds the form for a new client option set from a fresh CLOPTSETS record. On store it defines
 * the set on the server under its name, then asks the session for its optional rows again.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

/**
 * Defines a client option set: name and description.
 */
class SettingsEditor extends ObjectForm {

    private static final long serialVersionUID = 1L;

    SettingsEditor(Session2 session) {
        super("New client option set", session, session.createObject("CLOPTSETS"));
        setDescription("Define a client option set.");
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        name(grid, record.getTypeName("OPTIONSET_NAME"), "OPTIONSET_NAME");
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
    }

    @Override
    protected boolean writeTo(TObject target) {
        if (!super.writeTo(target)) {
            return false;
        }
        // The base writeTo fills the target first, and only then is the name raised to upper case,
        // so "daily" is kept and sent as "DAILY"; a failed base write returns false before this
        // step.
        target.put("OPTIONSET_NAME", target.get("OPTIONSET_NAME").toUpperCase());
        return true;
    }

    @Override
    TResult store() throws ServiceException {
        final TResult done = session.defineObject("cloptset", parameters(), record.get("OPTIONSET_NAME"));
        // Runs after the define, and the define's result is returned; a ServiceException from the
        // define skips this call.
        session.getOptionalRows(false);
        return done;
    }
}
