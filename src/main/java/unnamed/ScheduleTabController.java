/*
 * Shows a table of schedule entries for the record in params, loaded through the main context of
 * the owning screen. Loading goes through startBackgroundLoad and loadResult, which also writes
 * the row count into owner.main.rowCount; the validator tool later passes that count to the tab
 * item. A lookup tool selects a matching row, while the validator tool, row selection and deletion
 * each end in a reload. formatValue turns stored field values into display text per column, with
 * every column name and label read from the decoded strings table by index.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolItem;

import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

/**
 * Schedule nodes
 */
class ScheduleTabController extends shop.BasePanel
{
    /**
     * Owning screen; its main.context serves every query, and its main.rowCount is shared state
     * written by loadResult.
     */
    final ScheduleScreen owner;
    final TabItem tabItem;
    /**
     * Record whose fields key the schedule query and the node lookup.
     */
    final TObject params;

    /**
     * Decoded text table of 44 entries; the column names, labels and messages below are read from
     * it by fixed index, so reordering entries changes every lookup.
     */
    private static final String[] strings;
    static
    {
        // Decodes the packed string table: every part is preceded by its length
        // and masked with a block key and a rotating seven-entry mask
        int[] masks = { 39, 119, 17, 93, 127, 88, 24 };
        String[] decoded = new String[44];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 'T';
        int position = -1;
        int key = 104;
        boolean lastBlock = false;

        while (true)
        {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do
            {
                // The mask for each character is the block key XORed with masks[index % 7], so the
                // mask pattern repeats every seven characters within a part.
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += partLength;
            if (position < dataLength)
            {
                // The character just after a part holds the length of the next part; the next loop
                // pass increments position past it.
                partLength = data.charAt(position);
                continue;
            }
            // The table is built from two blocks: once the second block runs out the loop ends,
            // otherwise it switches to the second block with its own key and first part length.
            if (lastBlock)
                break;

            data = "";
            dataLength = data.length();
            partLength = '\b';
            position = -1;
            key = 76;
            lastBlock = true;
        }
        strings = decoded;
    }

    ScheduleTabController(ScheduleScreen s, Composite shell, shop.PageContext pageContext, TObject rec, TabItem tabItem2)
    {
        super(shell, pageContext);
        this.owner = s;
        this.params = rec;
        this.tabItem = tabItem2;
    }

    @Override
    public void onNew()
    {
    }

    @Override
    protected void createDetails(Composite c, TObject rec)
    {
    }

    @Override
    protected void init()
    {
        ToolItem pTool;
        setVisibleRows(7);

        pTool = addToolItem(strings[34]);
        pTool.addListener(SWT.Selection, (Listener & Serializable) event ->
        {
            NodeLookup dlgLkUp;

            try
            {
                // The lookup is scoped by a value from params; when the dialog is confirmed, the
                // row whose key column matches the chosen node's key is selected.
                dlgLkUp = new NodeLookup(owner.main.context, params.get(strings[22]));
                if (dlgLkUp.open())
                    selectRow(strings[39], dlgLkUp.getSelected().get(strings[33]));
            }
            catch(ServiceException e)
            {
                shop.Widgets.showError(e.getMessage());
            }
        });

        pTool = addToolItem(strings[31]);
        pTool.addListener(SWT.Selection, (Listener & Serializable) event ->
        {
            boolean bres;

            try
            {
                // The validator's result decides whether the table reloads, and the tab item is
                // refreshed only on true, using the row count last stored by loadResult.
                bres = new NodeValidator(owner.main.context, params).open();
                reload(bres);

                // repaint icons
                if (bres) shop.Widgets.updateTabItem(tabItem, owner.main.rowCount );
            }
            catch(ServiceException e)
            {
                shop.Widgets.showError(e.getMessage());
            }
        });

        getTable().setData(strings[43], Boolean.TRUE);
    }

    @Override
    protected void clearState()
    {
        // Clearing the panel's state opens the node schedule screen through the context.
        owner.main.context.openScreen(DriveType.NODESSCHEDULE);
    }

    @Override
    protected TResult loadResult()
    {
        TResult pResult;

        try
        {
            // Reset first so that a failed query leaves the count at zero rather than the previous
            // size.
            owner.main.rowCount = 0;
            pResult = owner.main.context.querySchedule(params.get(strings[17]), params.get(strings[37]) );
            owner.main.rowCount = pResult.size();
            return pResult;
        }
        catch(ServiceException e)
        {
            shop.Widgets.showError(e.getMessage());
            // On failure the error is shown and null is returned in place of a result.
            return null;
        }
    }

    @Override
    protected void startBackgroundLoad()
    {
        // Loading runs through an ActionRunner bound to this panel and the owner's context.
        new shop.ActionRunner(this, owner.main.context).start();
    }

    @Override
    protected boolean accepts(TObject rec)
    {
        // Every record is accepted, so no row is filtered out.
        return true;
    }

    @Override
    public void onSelect(TObject rec)
    {
        ShopSettingsPage info;

        try
        {
            // The full schedule is loaded by the row's two key fields before the settings page
            // opens, and the page's open result decides whether to reload.
            info = new ShopSettingsPage(owner.main.context, owner.main.context.loadSchedule(rec.get(strings[37]), rec.get(strings[33])));
            reload( info.open() );
        }
        catch (ServiceException e)
        {
            ;
        }
    }

    @Override
    public void onDelete(TObject rec)
    {
        String id, lang;
        ServiceException cause;

        id = rec.getAsText(strings[33]);
        lang = rec.get(strings[37]);

        // Deletion happens only if the user confirms a message built from the row's id and its
        // second key.
        if (!shop.Widgets.confirm( strings[18] + id + strings[19] +
                      lang + ""))
            return;

        try
        {
            owner.main.context .
                deleteSchedule(rec.get(strings[37]), rec.get(strings[33]));
            // Returning inside the try means the error display below is reached only when
            // deleteSchedule or reload throws.
            reload(true);
            return;
        }
        catch(ServiceException e) { cause = e; }

        shop.Widgets.showError(cause.getMessage());
    }

    /**
     * Format column data
     */
    @Override
    protected String formatValue(TObject rec, String name)
    {

        // Column names are compared case-insensitively in this order and the first matching branch
        // wins; a column with no branch shows its raw value.
        if (name.equalsIgnoreCase(strings[40]))
        {
            if (rec.equalsAny(name, new String[]{strings[38]}))
                return strings[15];
            else
                return strings[30];
        }

        // Only values starting with '@' get a suffix; others continue to the checks below.
        if (name.equalsIgnoreCase(strings[33]))
        {
            if (rec.get(strings[33]).charAt(0) == '@' )
                return rec.get(name) + strings[12];
        }

        // Shows the value, a space, then the lowercased value of a companion field, as the last
        // named branch also does.
        if (name.equalsIgnoreCase(strings[32]))
            return rec.get(name) + " " + rec.get(strings[42]).toLowerCase();

        if (name.equalsIgnoreCase(strings[28]))
        {
            // When the field strings[24] equals strings[14], the field strings[29] is shown in
            // place of the date-formatted value.
            if (rec.equalsAny( strings[24], new String[]{strings[14]} ) )
                return rec.get(strings[29]);
            else
                return shop.DateFormats.format(rec.get(name));
        }

        if (name.equalsIgnoreCase(strings[8]))
            return rec.getGrouped(name);

        if (name.equalsIgnoreCase(strings[5]))
            return MyShop.subString(rec.get(name), 5);

        if (name.equalsIgnoreCase(strings[3]))
            return shop.func.ValueFormatter.format(rec.get(name));

        if (name.equalsIgnoreCase( strings[1]))
        {
            // A fixed label replaces the text when the field strings[16] matches strings[9]
            // ignoring case; otherwise the value goes through formatText.
            if (rec.get(strings[16]).
                    equalsIgnoreCase(strings[9]))
                return strings[10];
            else
                return formatText( rec.get(name) );
        }

        if (name.equalsIgnoreCase(strings[27]))
            return rec.get( strings[4] ) + " " + rec.get( strings[20] ).toLowerCase();
    
        return rec.get(name);
    }
    }
