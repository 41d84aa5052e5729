/*
 * Edits a server script's description and, optionally, its command lines. The constructor reads
 * the current lines once, sorted by line number, and the form shows them one command per line.
 * store sends the description update when hasParameters reports any, then rewrites the lines in
 * order: the i-th edited line takes the i-th existing number, extra lines continue in steps of
 * NewItemAction.LINE_STEP, and surplus existing lines are deleted. The session's script and line
 * data are reset at the end.
 */
package unnamed;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import shop.TextField;
import tobject.TObject;
import tobject.TResult;

/**
 * Changes a server script: its description and, when asked for, its command lines (the lines
 * keep their numbers in order; further lines are added after the last one, surplus lines are
 * deleted).
 */
class SaveItemAction extends ObjectForm {

    private static final long serialVersionUID = 1L;

    private final boolean withLines;
    private final TResult current;
    private TextField linesField;

    SaveItemAction(Session2 session, TObject script, boolean withLines) throws ServiceException {
        super("Script " + script.get("NAME"), session, script);
        this.withLines = withLines;
        // Reading the lines can throw from the constructor, so the dialog is never built without
        // them.
        this.current = session.getScriptLines(script.get("NAME")).sortBy("LINE");
        setDescription(withLines ? "Change the description and the commands of the script." : "Change the description of the script.");
        setResizable(true);
    }

    @Override
    protected void createContents(Composite parent) {
        final Composite grid = grid(parent);
        new LabelField(grid, record.getTypeName("NAME"), record.get("NAME")).emphasize();
        text(grid, record.getTypeName("DESCRIPTION"), "DESCRIPTION", "DESCRIPTION", 255);
        if (withLines) {
            final StringBuilder text = new StringBuilder();
            for (TObject line : current) {
                // Each command is trimmed and ends with a newline, so the text lists one command
                // per line in line-number order.
                text.append(line.get("COMMAND").trim()).append('\n');
            }
            linesField = new TextField(grid, "Commands", text.toString(), 1200);
            linesField.multiline();
        }
    }

    @Override
    TResult store() throws ServiceException {
        final String script = record.get("NAME");
        // done starts as the outcome of the description update; each later call overwrites it, so
        // the result of the last call is returned.
        TResult done = hasParameters() ? session.updateObject("script", parameters(), script) : new TResult();
        if (withLines) {
            final List<String> lines = NewItemAction.lines(linesField);
            int number = 0;
            for (int i = 0; i < lines.size(); i++) {
                number = i < current.size() ? current.get(i).getInt("LINE") : number + NewItemAction.LINE_STEP;
                done = session.updateObject("script", new TObject().put("LINE", String.valueOf(number)), script, lines.get(i));
            }
            // Existing lines beyond the edited count are deleted by their numbers: with two edited
            // lines and three existing, the third existing number is deleted.
            for (int i = lines.size(); i < current.size(); i++) {
                done = session.deleteObject("script", new TObject().put("LINE", current.get(i).get("LINE")), script);
            }
        }
        // Reset even when only the description was edited.
        session.reset(DriveType.LINES);
        session.reset(DriveType.SCRIPTS);
        return done;
    }
}
