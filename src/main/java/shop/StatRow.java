/*
 * Builds one summary card: a bordered white composite whose grid has the requested number of
 * columns, with a title label across the whole first row. Callers put their content into body
 * after construction, so it flows into the cells below the title.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Карточка сводной страницы: рамка с заголовком сверху; содержимое вызывающий кладёт в body
 * (сетка из заданного числа столбцов, заголовок занимает всю её ширину).
 */
public class StatRow
{
    /** Тело карточки: ячейка сетки родителя, в которую добавляется содержимое. */
    public final Composite body;

    /**
     * Kept so getHeader can return the title label; it is the first child of body and so always
     * occupies the top row.
     */
    private final Label header;

    public StatRow(Composite parent, String title, int columns) {
        body = new Composite(parent, SWT.BORDER);
        // A column count of zero or less still gives a one-column grid, and the header span below
        // uses this clamped value rather than the argument.
        GridLayout layout = new GridLayout(Math.max(columns, 1), false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        body.setLayout(layout);
        // Grid data that grabs space both ways, so the card stretches in its cell; this assumes
        // the parent lays out with a GridLayout.
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        body.setBackground(Colors.WHITE.getColor());

        header = new Label(body, SWT.NONE);
        // A null title becomes an empty label, so the header row is still there and keeps the
        // grid's cell order unchanged.
        header.setText(title == null ? "" : title);
        header.setFont(Fonts.TITLE3.getFont());
        header.setBackground(Colors.HEADERBG.getColor());
        // The span equals layout.numColumns, so the title fills the whole first row and the
        // caller's first control starts at the left of row two.
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, layout.numColumns, 1));
    }

    /** Заголовок карточки. */
    public Control getHeader() {
        return header;
    }

    /** Строка «подпись — значение» в сетке из двух столбцов. */
    public static LabelField addRow(Composite parent, String label, String value) {
        // Adds nothing to the card's own grid beyond what the LabelField constructor creates in
        // parent.
        return new LabelField(parent, label, value);
    }
}
