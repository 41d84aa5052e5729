/*
 * Single-choice node picker. nodesOf narrows the session's object list to one domain, and
 * nodeTable shows those rows in COLUMNS order with each row stored in its item. apply copies the
 * selected item's row into selected. NodeValidator reuses both static helpers with a check table.
 * A double-click or Enter on a row acts like the OK button.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import shop.BaseEditor;

import tobject.TObject;
import tobject.TResult;

/**
 * Finds a node of a policy domain for the nodes page of a client schedule
 * (ScheduleTabController): the nodes of the domain in a list; getSelected() is the node chosen
 * (its row, with NODE_NAME), which the page then selects.
 */
class NodeLookup extends BaseEditor
{
    private static final long serialVersionUID = 1L;

    static final String[] COLUMNS = { "NODE_NAME", "PLATFORM_NAME", "LASTACC_TIME", "LOCKED" };

    private final TResult nodes;
    private Table table;
    /**
     * Stays an empty row until apply succeeds, so getSelected after a cancel gives an empty row.
     */
    private TObject selected = new TObject();

    NodeLookup(Session2 session, String domain) throws ServiceException
    {
        super("Find a node", session);
        this.nodes = nodesOf(session, domain);
        setMessage("The nodes of the domain " + domain);
        setResizable(true);
    }

    /** The nodes of the domain, as the server lists them. */
    static TResult nodesOf(Session2 session, String domain) throws ServiceException
    {
        // The filter runs on the clone, not on the result that readObjects returned.
        TResult rows = session.readObjects(true).clone();
        // The domain match ignores case, so "standard" matches "STANDARD".
        rows.filter(row -> row.get("DOMAIN_NAME").equalsIgnoreCase(domain));
        return rows;
    }

    /** A table of the nodes with the columns above. */
    static Table nodeTable(Composite parent, TResult nodes, int style)
    {
        Table table = new Table(parent, style | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 300;
        table.setLayoutData(data);
        for (String column : COLUMNS)
        {
            TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(tobject.Property.typeNameOf(column));
            tableColumn.setWidth(140);
        }
        for (TObject node : nodes)
        {
            TableItem item = new TableItem(table, SWT.NONE);
            // Cell i shows the value of COLUMNS[i], in the same order as the headers created
            // above.
            for (int i = 0; i < COLUMNS.length; i++)
                item.setText(i, node.get(COLUMNS[i]));
            // The row itself is kept as item data, so apply and NodeValidator read it back without
            // looking it up by name.
            item.setData(node);
        }
        return table;
    }

    @Override
    protected void createContents(Composite parent)
    {
        table = nodeTable(parent, nodes, SWT.SINGLE);
        // DefaultSelection, fired by a double-click or Enter, presses OK just as the button would.
        table.addListener(SWT.DefaultSelection, (Listener & Serializable) event -> buttonPressed(org.eclipse.jface.dialogs.IDialogConstants.OK_ID));
    }

    @Override
    protected boolean apply()
    {
        // The index is -1 when no row is selected; apply then returns false with an error message.
        int index = table.getSelectionIndex();
        if (index < 0)
        {
            setErrorMessage("Choose a node.");
            return false;
        }
        selected = (TObject) table.getItem(index).getData();
        return true;
    }

    TObject getSelected()
    {
        return selected;
    }
}
