/*
 * Script definition form. A multiline text holds the commands, and lines() turns it into trimmed,
 * non-empty lines. writeTo refuses an empty script and upper-cases the name. store defines the
 * script with its first line, adds every further line with a numbered LINE, and then resets LINES
 * and SCRIPTS on the session.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.TextField;
import tobject.TObject;
import tobject.TResult;

/**
 * Defines a server script: name, description and its command lines (one command per line).
 */
class NewItemAction extends ObjectForm {

    private static final long serialVersionUID = 1L;

    /** The step between the numbers of the script's lines. */
    static final int LINE_STEP = 5;

    private TextField linesField;

    NewItemAction(Session2 session) {
        super("New script", session, session.newObject("SCRIPT_NAMES"));
        setDescription("Define a script; each line of the text is one command.");
        setResizable(true);
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        name(grid, record.getTypeName("NAME"), "NAME");
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
        linesField = new TextField(grid, "Commands", "", 1200);
        linesField.multiline();
    }

    /** The non-empty lines of the text. */
    static List<String> lines(TextField field) {
        final List<String> lines = new ArrayList<>();
        // \R matches any line break, so LF and CRLF text give the same lines; blank and
        // whitespace-only lines are dropped.
        for (String line : field.getValue().split("\\R")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    @Override
    protected boolean writeTo(TObject target) {
        if (!super.writeTo(target)) {
            return false;
        }
        // Checked here so that store can rely on lines.get(0) existing.
        if (lines(linesField).isEmpty()) {
            markInvalid(linesField.getControl(), "A script needs at least one command.");
            return false;
        }
        target.put("NAME", target.get("NAME").toUpperCase());
        return true;
    }

    @Override
    TResult store() throws ServiceException {
        final String script = record.get("NAME");
        final List<String> lines = lines(linesField);
        TResult done = session.defineObject("script", parameters(), script, lines.get(0));
        for (int i = 1; i < lines.size(); i++) {
            // Line i gets the number i * LINE_STEP, so the third line (i = 2) gets 10. The first
            // line is sent with the definition and carries no LINE value.
            done = session.updateObject("script", new TObject().put("LINE", String.valueOf(i * LINE_STEP)), script, lines.get(i));
        }
        // Both resets follow the last line, after all the lines have been sent.
        session.reset(DriveType.LINES);
        session.reset(DriveType.SCRIPTS);
        return done;
    }
}
