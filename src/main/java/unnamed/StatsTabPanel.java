/*
 * Builds a tab whose content area shows one of six views for a record picked from the session's
 * results. buildPanel creates two combo fields, a record selector and a view selector, whose
 * selection events both call refresh, then calls refresh once itself. refresh clears contentArea,
 * looks up the record by the selected value and builds the view chosen by index. refresh needs
 * buildPanel to have run first, since only buildPanel assigns selector, listSelector and
 * contentArea.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.dialog.SessionState;
import shop.ComboField;
import shop.Counter;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

public class StatsTabPanel
{
	private Composite contentArea;
	ComboField selector;
	ComboField listSelector;
	/**
	 * Taken once from SessionState and used both for the selector's values and for the record
	 * lookup in refresh.
	 */
	private final TResult searcher;
	/**
	 * Six labels whose positions 0 to 5 match the switch cases in refresh.
	 */
	private final ArrayList<String> options;
	private static final String[] strings;

	static
	{
		String[] decoded = new String[23];
		int count = decode("", 2, 5, decoded, 0);
		decode("", 11, 95, decoded, count);
		strings = decoded;
	}

	public StatsTabPanel()
	{
		this.searcher = SessionState.getInstance().getResults();
		this.options = new ArrayList<>(
										Arrays
										.asList(
												strings[3],
												strings[1],
												strings[6],
												strings[20],
												strings[17],
												strings[19]));
	}

	public void addTab(Composite parent)
	{
		TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
		TabItem tabFolderItem2 = new TabItem(tabFolder, SWT.NONE);
		tabFolderItem2.setText(strings[2]);
		tabFolderItem2.setControl(buildPanel(tabFolder));
	}

	public void refresh()
	{
		Counter[] rows = ReportChartPanel.getCurrentRows();
		Widgets.clear(contentArea);
		// Each view receives this record or an int field read from it.
		TObject data = searcher.searchObj(strings[15], selector.getValue());
		// while current rows exist, the views after the selected one are built as well
		switch(listSelector.getSelectionIndex())
		{
			case 0:
			new OrderTab(data).createPanel(contentArea);
			if(rows == null)
				break;
			case 1:
			new LineChartPanel(data.getInt(strings[9])).createPanel(contentArea);
			if(rows == null)
				break;
			case 2:
			new ReportPanel(data).build(contentArea);
			if(rows == null)
				break;
			case 3:
			new PeriodListPanel(data).createContent(contentArea);
			if(rows == null)
				break;
			case 4:
			// Cases 4 and 5 read the same field that fills the selector's values.
			new ReportChartPanel(data.getInt(strings[4])).createPanel(contentArea);
			if(rows == null)
				break;
			case 5:
			new CapacityChartPanel(data.getInt(strings[4])).createPanel(contentArea);
			break;
		}
		// Lays out the newly created children in the cleared area.
		contentArea.layout();
	}

	public Composite buildPanel(Composite parent)
	{
		Composite baseContent = Widgets.grid(parent, 1);
		Composite composite2 = Widgets.grid(baseContent, 4);
		GridData gd_composite2 = new GridData(SWT.CENTER, SWT.DEFAULT, false, false);
		composite2.setLayoutData(gd_composite2);
		selector = new ComboField(composite2, strings[10], searcher.listValues(strings[4], strings[5]));
		// The intersection cast makes the lambda both a Listener and Serializable.
		selector.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
		selector.setWidth(180);
		listSelector = new ComboField(composite2, "", options);
		listSelector.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
		listSelector.setWidth(180);
		contentArea = Widgets.createFillComposite(baseContent, 1);
		// Shows the view for the combos' initial selection, and an index outside 0 to 5 leaves the
		// area empty.
		refresh();
		return baseContent;
	}

	// Each entry is prefixed by its length, except the first one, whose length is given
	private static int decode(String packed, int firstLength, int key, String[] out, int count)
	{
		int length = firstLength;
		int pos = -1;
		while(true)
		{
			pos++;
			// Takes length chars from pos, with the length read as the char value preceding each
			// entry after the first.
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do
			{
				chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
				i++;
			}
			while(i < chars.length);
			// Interned strings fill out from count, and the returned count lets the second decode
			// call append.
			out[count++] = new String(chars).intern();
			pos += length;
			if(pos >= packed.length())
				return count;
			length = packed.charAt(pos);
		}
	}

	private static int mask(int index)
	{
		switch(index)
		{
			case 0:
			return 32;
			case 1:
			return 12;
			case 2:
			return 21;
			case 3:
			return 57;
			case 4:
			return 41;
			case 5:
			return 48;
			default:
			return 26;
		}
	}
}
