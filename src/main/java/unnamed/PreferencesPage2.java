/*
 * Builds a tabbed editing form over a TObject settings record and writes the edits back in apply.
 * The constructor stores the record and its labels, then createContents builds five tabs in a
 * fixed order, each seeding its fields or sub-tables from settings. Every label and key is looked
 * up by index in the static strings3 table, which the static initializer fills before any instance
 * exists. The columns and options tables are cross-linked so that a selection in either copies a
 * field into the other, and apply validates, merges and conditionally saves the record.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckBoxField;
import shop.ComboField2;
import shop.Counter;
import shop.HashAlgorithm;
import shop.NumberField2;
import shop.TextField;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;

public class PreferencesPage2 extends AbstractItemForm {

    /**
     * The title and grid width are fixed here, and strings3 is already filled because the static
     * initializer runs before any constructor.
     */
    public PreferencesPage2(TObject settings, Session2 _host) throws ServiceException  {
    	super(_host);
      String[] strings = strings3;
      this.title = strings[53];
      this.gridColumns = 12;
      this.settings = settings;
      setCaption(strings[62]);
      setHint(strings[75]);
    }

    @Override
    public void createContents(Composite parent) {
    	String[] strings = strings3;
        TabFolder tabFolder = Widgets.tabFolder(parent);
        // Style 0 is SWT.NONE; tabs appear in creation order, so moving these blocks reorders the
        // folder.
        TabItem tabItem = new TabItem(tabFolder, 0);
        tabItem.setText(strings[56]);
        tabItem.setControl(createGeneralTab(tabFolder));
        tabItem = new TabItem(tabFolder, 0);
        tabItem.setText(strings[73]);
        tabItem.setControl(createListTab(tabFolder));
        tabItem = new TabItem(tabFolder, 0);
        tabItem.setText(strings[23]);
        tabItem.setControl(createGroupTab(tabFolder));
        tabItem = new TabItem(tabFolder, 0);
        tabItem.setText(strings[74]);
        tabItem.setControl(createColumnsTab(tabFolder));
        tabItem = new TabItem(tabFolder, 0);
        tabItem.setText(strings[49]);
        tabItem.setControl(createOptionsTab(tabFolder));
        // The shared static pendingStrings is replaced with a one-element array whenever Counter
        // reports a non-zero count.
        if(Counter.getCount() != 0) {
            setStrings(new String[1]);
        }
    }

    private Composite createGeneralTab(Composite parent)
    {
    	try {
	    	String[] strings = strings3;
	        Composite panel = Widgets.grid(parent, 2);
	        primaryField = new TextField(panel, strings[12], settings.get(strings[25]), 64).build();
	        // When the flag key strings[22] is set, the code field starts empty instead of showing
	        // the stored value.
	        String currentCode = settings.isSet(strings[22]) ? "" : settings.get(strings[15]);
	        // The numeric field accepts values from 1 to 9999.
	        codeSelector = new NumberField2(panel, settings.getTypeName(strings[15]), currentCode, strings[52], "", 1, 9999, strings[2]);
	        statusField = new TextField(panel, settings.getTypeName(strings[46]), settings.get(strings[35]), 255);
	        // Optional fields are only built when their key exists, so noteField, the selectors
	        // and the later flags can stay null and must be null-checked elsewhere.
	        if(settings.hasKey(strings[4]))
	            noteField = new TextField(panel, settings.getTypeName(strings[72]), settings.get(strings[72]), 255);
	        activeFlag = new CheckBoxField(panel, strings[29], false);
	        addSeparator(panel);
	        lockedFlag = new CheckBoxField(panel, settings.getTypeName(strings[60]), settings.getBool(strings[32]));
	        archivedFlag = new CheckBoxField(panel, settings.getTypeName(strings[13]), settings.getBool(strings[63]));
	        addSeparator(panel);
	        visibleFlag = new CheckBoxField(panel, strings[19], settings.getBool(strings[51]));
	        if(settings.hasKey(strings[14]))
	        {
	            typeSelector = new ComboField2(panel, settings.getTypeName(strings[57]), dateKeys, settings.get(strings[57]));
	            if(settings.hasKey(strings[40]))
	                groupSelector = new ComboField2(panel, settings.getTypeName(strings[50]), amountKeys, settings.get(strings[50]));
	            if(settings.hasKey(strings[69]))
	                extraSelector = new ComboField2(panel, settings.getTypeName(strings[58]), primaryKeys, settings.get(strings[58]));
	        }
	        if(settings.hasKey(strings[55]))
	            yesNoOptional = new CheckBoxField(panel, strings[26], settings.getBool(strings[10]));
	        if(settings.hasKey(strings[8]))
	            optionalFlag = new CheckBoxField(panel, settings.getTypeName(strings[67]), settings.getBool(strings[67]));
	        if(settings.hasKey(strings[28]))
	        {
	            addSeparator(panel);
	            // The conditional flag starts checked unless the stored value equals strings[59],
	            // ignoring case.
	            boolean enabledValue = !settings.get(strings[42]).equalsIgnoreCase(strings[59]);
	            conditionalFlag = new CheckBoxField(panel, settings.getTypeName(strings[42]), enabledValue);
	            // Event type 13 is SWT.Selection; the intersection cast makes the lambda
	            // serializable, and it reads remarkField and enabledOption only when fired, after
	            // both are assigned below.
	            conditionalFlag.addListener(13, (Listener & Serializable) e -> {
                remarkField.setEnabled(conditionalFlag.isChecked());
                enabledOption.setEnabled(conditionalFlag.isChecked());
            });
	            remarkField = new TextField(panel, strings[71], "", 500);
	            // The dependent controls start in the same enabled state as the flag, so the
	            // listener keeps them in step from then on.
	            remarkField.setEnabled(enabledValue);
	            enabledOption = new CheckBoxField(panel, strings[0], false);
	            enabledOption.setEnabled(enabledValue);
	        }
	        return panel;
    	} catch (IllegalArgumentException locEx) {
    		// passThrough returns the exception unchanged so it can be rethrown with a throw
    		// statement, which lets the compiler see that this branch ends.
    		throw passThrough(locEx);
    	}
    }

    private Composite createListTab(Composite parent)
    {
        Composite panel = Widgets.panel(parent, 1);
        pendingSubTable = new ItemTable(this, panel, new String[] {
            strings3[33], strings3[30], strings3[7]
        }, EnumSet.of(HashAlgorithm.NO_TOOLBAR));
        // The second column's option comes from MyShop.resolve applied to a settings value and a
        // fixed table entry.
        pendingSubTable.setOption(strings3[30], MyShop.resolve(settings.get(strings3[70]), strings3[53]));
        return panel;
    }

    private Composite createGroupTab(Composite parent)
    {
        Composite panel = Widgets.panel(parent, 1);
        historySubTable = new FilterTable(this, panel, new String[] {
            strings3[33], strings3[1], strings3[21], strings3[37], strings3[39]
        }, EnumSet.of(HashAlgorithm.NO_TOOLBAR));
        historySubTable.setOption(strings3[16], MyShop.resolve(settings.get(strings3[44]), strings3[53]));
        return panel;
    }

    private Composite createColumnsTab(Composite parent)
    {
        Composite panel = Widgets.panel(parent, 1);
        detailSubTable = new ColumnTable(this, panel, new String[] {
            strings3[33], strings3[38], strings3[30], strings3[61], strings3[47]
        }, EnumSet.of(HashAlgorithm.NO_TOOLBAR));
        detailSubTable.setOption(strings3[38], MyShop.resolve(settings.get(strings3[65]), strings3[53]));
        // Selecting a row here copies a field into notesSubTable, which is only assigned when the
        // options tab is built later, so this listener depends on that tab existing before any
        // selection.
        detailSubTable.getTable().addListener(13, (Listener & Serializable) e -> {
        copyField(detailSubTable, notesSubTable);
    });
        return panel;
    }

    private Composite createOptionsTab(Composite parent)
    {
        Composite panel = Widgets.panel(parent, 1);
        notesSubTable = new ColumnTable(this, panel, new String[] {
            strings3[17], strings3[45], strings3[24], strings3[18], strings3[9]
        }, EnumSet.of(HashAlgorithm.NO_TOOLBAR));
        // Unlike the other tables, the default passed to MyShop.resolve here is strings3[36], not
        // strings3[53].
        notesSubTable.setOption(strings3[38], MyShop.resolve(settings.get(strings3[31]), strings3[36]));
        notesSubTable.getTable().addListener(13, (Listener & Serializable) e -> {
        copyField(notesSubTable, detailSubTable);
    });
        return panel;
    }

    @Override
    protected boolean apply()
    {
        try
        {
            // A failed record check stops apply before anything is merged or saved.
            if(!checkRecord(settings))
                return false;
            // The change is refused with a message when the target matches the view's current
            // record, ignoring case, and the edit would clear the strings3[32] flag that settings
            // still holds.
            if(target.get(strings3[77]).equalsIgnoreCase(view.getRecord().get(strings3[5])) && settings.getBool(strings3[32]) && !target.getBool(strings3[32]))
            {
                Widgets.showMessage(strings3[20]);
                return false;
            }
            // Merge, finish and save run in this order, so the save sees the record that finish
            // completed.
            fillRecord(view.merge(settings, target));
            view.finish(settings, target);
            // Saving only happens when the strings3[27] value in settings differs from the
            // target's.
            if(!settings.equalsAny(strings3[27], new String[] {
                target.get(strings3[27])
            }))
                view.save(target.get(strings3[77]), target.getBool(strings3[27]));
            return true;
        }
        catch(ServiceException sx)
        {
            // On a service failure the user sees the message, and apply returns whatever
            // showMessage returns.
            return Widgets.showMessage(sx.getMessage());
        }
    }

    private final String title;
    protected final int gridColumns;
    private static final String[] strings3;

    public static void setStrings(String strings[])
    {
        // pendingStrings is static, so every instance sees the last array set here.
        pendingStrings = strings;
    }

    public static String[] getStrings()
    {
        return pendingStrings;
    }

    private static <T extends Exception> T passThrough(T e)
    {
        return e;
    }

    private static String pendingStrings[];

    // decodes the string table: two data blocks, each split into length-prefixed
    // chunks whose characters are masked with a block salt and a 7-step key cycle
    static {
    	// The array holds 78 entries, and secret counts how many have been written so far.
    	String strings[] = new String[78];
    	int secret = 0;
    	setStrings(new String[2]);
        String data = "";
        int odd = data.length();
        // offsets is the length of the next chunk; the first chunk's length is fixed, and later
        // ones are read from the data.
        char offsets = '\023';
        int counter = -1;
        int in = 72;
        boolean last = false;
        do
        {
            counter++;
            // Each chunk starts one character past counter, skipping the length character that
            // introduces it.
            String psList = data.substring(counter, counter + offsets);
            char sl[] = psList.toCharArray();
            for(int j = 0; j < sl.length; j++)
            {
                int mask;
                // The key cycles with the character's position inside its chunk; at position 8,
                // for example, 8 % 7 is 1, so mask is 10.
                switch(j % 7)
                {
                case 0:
                    mask = 121;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 111;
                    break;
                case 4:
                    mask = 43;
                    break;
                case 5:
                    mask = 89;
                    break;
                default:
                    mask = 93;
                    break;
                }
                // Each character is XORed with the block salt combined with the position mask;
                // with in 72 and mask 10 the combined key is 72 ^ 10 = 66.
                sl[j] = (char)(sl[j] ^ (in ^ mask));
            }
            strings[secret++] = new String(sl).intern();
            // After a chunk, counter lands on the next length character; when it is still inside
            // the data, that character becomes the next chunk length.
            if((counter += offsets) < odd)
            {
                offsets = data.charAt(counter);
                continue;
            }
            // The loop ends once the second block is exhausted.
            if(last)
                break;
            // When the first block runs out, the second block starts with its own first chunk
            // length and salt 24.
            data = "";
            odd = data.length();
            offsets = '"';
            counter = -1;
            in = 24;
            last = true;
        } while(true);
        // The decoded array is published only after both blocks are processed, which is what keeps
        // strings3 a final field.
        strings3 = strings;
    }
}
