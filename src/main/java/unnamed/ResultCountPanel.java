/*
 * Builds a flat table from the nested result of every data-source row, filters and tallies it, and
 * shows a summary, per-cell styling and a details view. loadResult clones each row's nested
 * result, copies two parent fields onto it as columns, appends it and sorts the whole. accepts
 * filters rows using the two check boxes and the combo that init creates on viewHolder, so init
 * must run before any refresh. updateSummary refills the shared counts map from the visible rows
 * before it reads it to build two count labels.
 */
package unnamed;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.ActionRunner;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.Colors;
import shop.ComboField2;
import shop.DateFormats;
import shop.EventColors;
import shop.LabelField;
import shop.PageContext;
import shop.QueryBuilder;
import shop.Widgets;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class ResultCountPanel extends BasePanel {
	
	/**
	 * Maps each upper-cased status to an Integer tally; it is supplied by the caller and is
	 * cleared and refilled on every summary update.
	 */
	final LinkedHashMap counts;
	/**
	 * Holds the filter widgets created in init and the data source that loadResult, accepts and
	 * updateSummary read.
	 */
	final ViewHolder viewHolder;
		 	  	

	ResultCountPanel(ViewHolder viewHolder, Composite parent, PageContext pageContext, LinkedHashMap counts) {
		 this.viewHolder = viewHolder;
		 this.counts = counts;
		super(parent, pageContext);
	}


	@Override
	protected void init() {

		// Both boxes start checked, so no status is hidden at first; every selection change calls
		// refresh so the filters are applied again.
		viewHolder.firstCheck = new CheckBoxField(DisplayHolder.filterArea, lookupStrings[33], true);
		viewHolder.firstCheck.addListener(SWT.Selection, (Listener & Serializable) (event) -> refresh());

		  viewHolder.secondCheck = new CheckBoxField(DisplayHolder.filterArea, lookupStrings[8], true);
		  viewHolder.secondCheck.addListener(SWT.Selection, (Listener & Serializable) (event) -> refresh());
		  
		  addFilterSpacer();
		  
		  // The combo's choices come from a query on the data source's database.
		  viewHolder.comboField = new ComboField2(DisplayHolder.filterArea, new QueryBuilder(viewHolder.dataSource.database).load(lookupStrings[7]));
		  viewHolder.comboField.addListener(SWT.Selection, (Listener & Serializable) (event) ->  refresh());
		  
		  layoutBar();

          // Refreshes on its own with the interval 240000.
          enableAutoRefresh(lookupStrings[11], 240000);

	}

	




    /**
     * Clears the map, then adds one per row under its upper-cased status, so values that differ
     * only in case merge: statuses a, A, b give A=2, B=1, with keys kept in first-seen order.
     */
    private void tallyResults(TResult result) {
        counts.clear();

        for (Object object : result) {
            TObject r = (TObject)object;
            String stat = r.get(lookupStrings[27]).toUpperCase();
            int value = 1;
            // A status seen for the first time starts from zero.
            int count = counts.containsKey(stat) ? ((Integer)counts.get(stat)).intValue() : 0;
            counts.put(stat, count + value);
        }



    }

	 @Override
    protected TResult loadResult() {
        final TResult result = new TResult();
        for (TObject row : viewHolder.dataSource.rows) {
            final TResult clone = row.getResult(lookupStrings[47]).clone();
            clone.addColumn(lookupStrings[23], row.get(lookupStrings[37]));
            clone.addColumn(lookupStrings[3], row.get(lookupStrings[30]));
            result.append(clone);
        }
        result.sortBy(lookupStrings[14]);
        return result;
    }

	@Override
	protected void updateSummary() {
		tallyResults(getVisibleResult());
		Widgets.clear(DisplayHolder.summaryArea);
		// A status with no rows shows empty text rather than 0.
		String eventMissed = counts.containsKey(lookupStrings[10]) ? String.valueOf (counts.get(lookupStrings[10])) : "";
		Widgets.addCountLabel(DisplayHolder.summaryArea, lookupStrings[43], EventColors.EVENT_MISSED.getColor(), eventMissed);
		String eventCancelled = counts.containsKey(lookupStrings[25]) ? String.valueOf(counts.get(lookupStrings[25])) : "";
		Widgets.addCountLabel(DisplayHolder.summaryArea, lookupStrings[42], EventColors.EVENT_FAILED.getColor(), eventCancelled);
		DisplayHolder.summaryArea.layout();
        // The status line shows the number of visible rows.
        viewHolder.dataSource.setStatus(lookupStrings[13], viewHolder.dataSource.countRows(getViewer().getVisibleResult()));

	}




    @Override
    protected boolean accepts(TObject r) {
        final String status = r.get(lookupStrings[27]).toUpperCase();
        if (!viewHolder.firstCheck.isChecked() && status.equals(lookupStrings[49]))
            return false;
        if (!viewHolder.secondCheck.isChecked() && status.equals(lookupStrings[38]))
            return false;
        if (!DateFormats.matches(viewHolder.comboField, r))
            return false;
        if (!matchesAny(r, lookupStrings[5], lookupStrings[41], lookupStrings[39], lookupStrings[18]))
            return false;
        return true;
    }

    @Override
    protected void startBackgroundLoad() {
        new ActionRunner(this, lookupStrings[24]).start();
    }




	  @Override
	  protected Color getForeground(TObject o, String propName) {
	    // Only one column gets a colour, taken from the row's status; null keeps the default.
	    if (propName.equalsIgnoreCase(lookupStrings[39])) {
	      return DateFormats.statusColor(o.get(lookupStrings[27]));
	    }

	    return null;
	  }

	  @Override
	  protected Color getBackground(TObject o, String propName) {
		    // The first matching column wins: white for one and the highlight colour for the
		    // other.
		    if (propName.equalsIgnoreCase(lookupStrings[0])) {
		        return Colors.WHITE.getColor();
		      }
		  
	    if (propName.equalsIgnoreCase(lookupStrings[45])) {
	      return Theme.highlight;
	    }

	    return null;
	  }
	  
	  @Override
	  protected Font getFont(TObject o, String propName) {
	    // Uses a case-sensitive regular-expression match, unlike the equalsIgnoreCase checks
	    // nearby.
	    if (propName.matches(lookupStrings[39])) {
	      return boldFont;
	    }

	    return null;
	  }
	  

	  @Override
	  public String formatValue(TObject o, String propName) {
	   // The checks run in order and the first match returns; any other column shows its raw
	   // value.
	   if (propName.equalsIgnoreCase(lookupStrings[17])) {
	      return ValueFormatter.format(o.get(propName));
	    }
	    if (propName.equalsIgnoreCase(lookupStrings[35])) {

	      // This column is blank whenever another field of the row is blank.
	      if (o.isBlank(lookupStrings[15]))  {
	    	  return "";
	      }
	      else {
	    	 return ValueFormatter.format(o.get(propName));
	      }

	    }
	    if (propName.matches(lookupStrings[22])) {
	      return ValueFormatter.format(o.get(propName));
	    }

		  if (propName.equalsIgnoreCase(lookupStrings[1])) {
			  return o.get(propName) + lookupStrings[6];
			  }
		  // This is the column that loadResult copies from the parent row, shown in upper case.
		  if (propName.equalsIgnoreCase(lookupStrings[23])) {
		      return o.get(propName).toUpperCase();
		    }
		  return o.get(propName);

	  }

	  //TODO currently not implemented
	  @Override
	  public void onSelect(TObject r) {
	    
	  }

	  //TODO currently not implemented
	  @Override
	  public void onDelete(TObject r) {

	  }

	  //TODO currently not implemented
	  @Override
	  public void onNew() {}

	 @Override
	    protected void createDetails(Composite parent, TObject r) {
	        // The left column shows the data source's details; the right one shows a session
	        // section, three labelled fields and a wrapped text box.
	        final Composite comp = createColumns(1);

	        final Composite left = Widgets.createComposite(comp, 1);
	        final Composite right = Widgets.createComposite(comp, 2);
	        
	        viewHolder.dataSource.showDetails(left, r);
	        
	        try {
	        // If the session cannot be loaded, only that section is left out and the rest of the
	        // details still render.
	        DateFormats.render(new Session2(DateFormats.lookup(Integer.valueOf(r.getInt(lookupStrings[52])))), right, r.get(lookupStrings[48]));
	        } catch (ServiceException ex) {
	            // the session section is left out when it cannot be loaded
	        }   

	        
	        new LabelField(right, lookupStrings[2], r.get(lookupStrings[12]));
	        new LabelField(right, lookupStrings[40], r.get(lookupStrings[44]));
	        new LabelField(right,lookupStrings[28], r.get(lookupStrings[26]));


	        Widgets.addHeading(right, lookupStrings[9]);
	        Text text = new Text(right, SWT.MULTI | SWT.WRAP | SWT.BORDER);
	        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	        text.setText(DateFormats.format(r.get(lookupStrings[20])));
	        Widgets.setHeight(text, 45);
	    }







	private static final String[] lookupStrings;

	// decodes the lookup strings from two packed blocks of length-prefixed chunks
	static {
	// Fills 53 slots with chunks read in turn from two packed blocks.
	String[] s = new String[53];
	int i = 0;
	String s2 = "";
	int j = "".length();
	char c = '\r';
	int d = -1;
	int key = 18;
	boolean secondBlock = false;
	while (true) {
	d++;
	// d points just past a length character and c holds the chunk length.
	char[] cArray = s2.substring(d, d + c).toCharArray();
	int i2 = 0;
	do {
	int n;
		switch (i2 % 7) {
		case 0: n = 68;
		break;
		case 1: n = 119;
		break;
		case 2: n = 5;
		break;
		case 3: n= 62;
		break;
		case 4: n = 78;
		break;
		case 5: n = 87;
		break;
		default: n = 127;
		}
	// Each character is XORed with key ^ n, where n cycles through seven constants by position mod
	// 7.
	cArray[i2] = (char) (cArray[i2] ^ (key ^ n));
	i2++;
	} while (i2 < cArray.length);
	s[i++] = new String(cArray).intern();
	// Steps past the chunk; while the block has more, the next length character is read here and
	// the next d++ skips it.
	if ((d += c) < j) {
	c = s2.charAt(d);
	continue;
	}
	// The second block running out ends the loop; the first switches to the second block with a
	// new starting length and key.
	if (secondBlock) {
	break;
	}
	secondBlock = true;
	s2 = "";
	j = "".length();
	c = '\u0016';
	d = -1;
	key = 28;
	}
	lookupStrings = s;
	}
}
