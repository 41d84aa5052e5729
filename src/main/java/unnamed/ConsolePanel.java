/*
 * Runs commands on a session and shows each result as a table whose columns are gathered from its
 * rows. The full console has a command line above a sash, with the result area on the left and the
 * schedule list on the right. The second create shows only one command's result. run replaces the
 * previous result only after the command succeeded, and it records the command as title for the
 * result panel.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.HashAlgorithm;
import shop.Widgets;

import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * The command console of a server (the body of ConsoleTab): a command line; the result of each
 * command is shown as a table with a text filter (ResultDetailPanel), and the raw output of the
 * last command opens in ConsoleDialog. Beside the result, the server's administrative schedules
 * (ItemDetailTab) are listed, created, edited and deleted.
 */
public class ConsolePanel {

    /** The session the commands run on. */
    final Session2 db;

    /** The session as the context of the result table's load job. */
    final Session2 model;

    /** The command whose result is shown. */
    String title = "";

    private Composite resultArea;

    /** The columns of the administrative schedules. */
    private static final String[] SCHEDULE_COLUMNS = { "SCHEDULE_NAME", "DESCRIPTION", "COMMAND", "STARTTIME",
            "PERIOD", "PERUNITS", "ACTIVE" };

    public ConsolePanel(Session2 session) {
        this.db = session;
        this.model = session;
    }

    public Control create(Composite parent) {
        Composite content = Widgets.createFillComposite(parent, 1);
        Composite commandLine = Widgets.createComposite(content, 3);
        commandLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Text command = new Text(commandLine, SWT.BORDER | SWT.SINGLE);
        command.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        command.setMessage("Command");
        // One listener serves both Enter in the field and the Run button.
        Listener run = (Listener & Serializable) e -> run(command.getText());
        command.addListener(SWT.DefaultSelection, run);
        Widgets.createButton(commandLine, "Run").addListener(SWT.Selection, run);
        Widgets.createButton(commandLine, "Output").addListener(SWT.Selection,
                (Listener & Serializable) e -> new ConsoleDialog(db).open());
        SashForm sash = new SashForm(content, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The left pane of the sash; run clears and refills it with each new result.
        resultArea = Widgets.createFillComposite(sash, 1);
        db.show(DriveType.ADMINSCHEDULES);
        new ItemDetailTab(this, Widgets.createFillComposite(sash, 1), SCHEDULE_COLUMNS);
        return content;
    }

    /**
     * The result of one command without the command line: the tree's pages that show one of the
     * server's tables.
     */
    public Control create(Composite parent, String command) {
        // This form replaces resultArea with a new composite under the given parent, so run draws
        // into it.
        resultArea = Widgets.createFillComposite(parent, 1);
        run(command);
        return resultArea;
    }

    // runs the command and shows its rows in place of the last result
    private void run(String command) {
        // A blank command does nothing and keeps the previous result.
        if (command.isBlank()) {
            return;
        }
        TResult result;
        try {
            result = db.execute(command.trim());
        } catch (ServiceException e) {
            // On failure the error is shown, and both the title and the shown result stay as they
            // were.
            Widgets.showError(e.getMessage());
            return;
        }
        title = command.trim();
        // The old table is removed before the new panel is added, so only the latest result is
        // shown.
        Widgets.clear(resultArea);
        // The row count goes to the panel as text, e.g. "12" for twelve rows.
        new ResultDetailPanel(this, resultArea, columnsOf(result), EnumSet.of(HashAlgorithm.NO_DETAILS), result,
                String.valueOf(result.size()));
        // The area is laid out again, nested controls included, so the new table gets its size.
        resultArea.layout(true, true);
    }

    // the columns of the rows, in the order of their first appearance
    private static String[] columnsOf(TResult result) {
        // A LinkedHashSet drops repeated keys and keeps first-seen order: rows with keys A,B and
        // then B,C give columns A, B, C; an empty result gives no columns.
        LinkedHashSet<String> columns = new LinkedHashSet<>();
        for (TObject row : result) {
            for (Map.Entry<String, Property> value : row) {
                columns.add(value.getKey());
            }
        }
        return columns.toArray(new String[0]);
    }
}
