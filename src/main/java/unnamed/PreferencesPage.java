/*
 * Builds a tabbed preferences dialog on top of BaseDialog. The constructor reads two string lists
 * from the session's base and root results. createContent then adds the tabs in a fixed order,
 * with the page tab added only when an application setting is on. Each tab comes from a helper
 * that makes a one-column composite and hands it, with a set of caption strings from the static
 * labels table, to a panel class. The shortcut tab also shows a group of metrics in MB and keeps
 * its ShortcutPanel in the panel field.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.dialog.SessionState;
import shop.BaseDialog;
import shop.BasePanel;
import shop.ComboField;
import shop.ComboField2;
import shop.HashAlgorithm;
import shop.LabelField;
import shop.LabelField2;
import shop.Widgets;
import shop.func.Formatter;

import tobject.TObject;
import tobject.TResult;

public class PreferencesPage extends BaseDialog
{
	/**
	 * Base result fetched from the session in the constructor; keyList is filled from its values.
	 */
	final TResult baseResult;
	/**
	 * Filled once in the constructor from baseResult.
	 */
	final ArrayList<String> keyList = new ArrayList<String>();
	/**
	 * Filled once in the constructor from the child of rootResult held in gridResult.
	 */
	final ArrayList<String> valueList = new ArrayList<String>();
	ComboField editor;
	/**
	 * Assigned only in createShortcutTab; the local variables named panel in the other tab
	 * builders hide this field.
	 */
	BasePanel panel;
	TResult pending;
	ComboField2 filterOne;
	ComboField2 filterTwo;
	ComboField2 filterThree;
	ComboField2 filterFour;
	LabelField2 optionM;
	LabelField2 optionN;
	LabelField2 firstSizeLabel;
	LabelField2 secondSizeLabel;
	final TResult rootResult;
	final TResult gridResult;
	TResult tempResult;

	/**
	 * Caption and key strings, read by fixed index everywhere in the class.
	 */
	private static final String[] labels;
	static
	{
		String[] decoded = new String[72];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first chunk; later lengths are read from the text itself.
		char chunkLength = '\u001a';
		int key = 99;
		boolean secondBlock = false;
		// Starts at -1 because the loop advances pos before reading each chunk.
		int pos = -1;
		while (true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			// each character is xored with the key and a mask that repeats every seven positions
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 76;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 32;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 51;
					break;
				case 5:
					mask = 28;
					break;
				default:
					mask = 8;
					break;
				}
				// Combines the per-class key with the position mask, so each key gives a different
				// sequence.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			// Strings are stored in read order, so a label's index is its position across both
			// blocks.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength)
			{
				// the character after each chunk holds the length of the next chunk
				chunkLength = data.charAt(pos);
				continue;
			}
			// The second block ends the loop; the first block instead resets the state for the
			// second block.
			if (secondBlock)
			{
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\n';
			// The second block uses its own key and initial chunk length.
			key = 35;
			secondBlock = true;
			pos = -1;
		}
		labels = decoded;
	}
	
	/**
	 * gridResult must come after rootResult because it is a child of it.
	 */
	public PreferencesPage(Session2 baseSession) throws ServiceException
	{
		super(baseSession);
		baseResult = baseSession.getBaseResult(true);
		keyList.addAll(baseResult.values(labels[1]));
		rootResult = baseSession.getRootResult(true);
		gridResult = rootResult.getChild(labels[40]);
		valueList.addAll(gridResult.values(labels[26]));
	}

	public void createContent(Composite parent)
	{
		// Tabs appear in the order they are created here.
		TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
		TabItem item0 = new TabItem(tabFolder, SWT.NONE);
		item0.setText(labels[48]);
		item0.setControl(createReportTab(tabFolder));
		TabItem item1 = new TabItem(tabFolder, SWT.NONE);
		item1.setText(labels[55]);
		item1.setControl(createExportTab(tabFolder));
		TabItem item2 = new TabItem(tabFolder, SWT.NONE);
		item2.setText(labels[38]);
		item2.setControl(createFilterTab(tabFolder));
		TabItem item3 = new TabItem(tabFolder, SWT.NONE);
		item3.setText(labels[21]);
		item3.setControl(createToolsTab(tabFolder));
		// The optional page tab sits between the tools tab and the shortcut tab.
		if (AppSettings.isEnabled(labels[67]))
		{
			TabItem item7 = new TabItem(tabFolder, SWT.NONE);
			item7.setText(labels[36]);
			item7.setControl(createPageTab(tabFolder));
		}
		TabItem item4 = new TabItem(tabFolder, SWT.NONE);
		item4.setText(labels[58]);
		item4.setControl(createShortcutTab(tabFolder));
	}

	private Composite createReportTab(Composite parent)
	{
		Composite panel = Widgets.createComposite(parent, 1);
		new ReportPanel2(this, panel,
				new String[]
				{ labels[61], labels[59],
						labels[46], labels[6], labels[31],
						labels[27] + SessionState.translate(labels[9]) + labels[51], labels[11], labels[32] });
		return panel;
	}

	private Composite createToolsTab(Composite parent)
	{
		Composite panel = Widgets.createComposite(parent, 1);
		new ToolsPanel(this, panel,
				new String[]
				{ labels[0], labels[31],
						labels[27] + SessionState.translate(labels[9]) + labels[51], labels[18] });
		return panel;
	}

	private Composite createExportTab(Composite parent)
	{
		Composite panel = Widgets.createComposite(parent, 1);
		new ExportPanel(this, panel, new String[]
				{ labels[61], labels[64], labels[4] + SessionState.translate(labels[65]) + labels[71], labels[45] });
		return panel;
	}

	private Composite createPageTab(TabFolder tabFolder)
	{
		Composite panel = Widgets.createComposite(tabFolder, 1);
		new PageEditor(
				this,
				panel,
				new String[]
				{ labels[61], labels[14], labels[47], labels[57], labels[63],
						labels[53], labels[12], labels[50], labels[56], labels[34],
						labels[49], labels[42] });
		return panel;
	}

	private Composite createShortcutTab(Composite parent)
	{
		Composite tabPanel = Widgets.createComposite(parent, 1);

		try
		{
			// A ServiceException from here or any later read skips the rest of the metrics group.
			TObject conf = AppSettings.getMetrics();
			Composite statsPanel = Widgets.createGroup(tabPanel, labels[37], 4);
			// Each field pairs a type name with a value formatted as MB.
			new LabelField(statsPanel, conf.getTypeName(labels[66]),
					Formatter.format(conf.get(labels[22]), Formatter.MB));
			new LabelField(statsPanel, conf.getTypeName(labels[33]),
					Formatter.format(conf.get(labels[62]), Formatter.MB));
			new LabelField(statsPanel, conf.getTypeName(labels[7]),
					Formatter.format(conf.get(labels[43]), Formatter.MB));
			new LabelField(statsPanel, conf.getTypeName(labels[44]),
					Formatter.format(conf.get(labels[41]), Formatter.MB));
			new LabelField(statsPanel, conf.getTypeName(labels[29]),
					Formatter.format(conf.get(labels[60]), Formatter.MB));
			new LabelField(statsPanel, conf.getTypeName(labels[10]),
					Formatter.format(conf.get(labels[23]), Formatter.MB));
			new LabelField(statsPanel, conf.getTypeName(labels[70]),
					Formatter.format(conf.get(labels[13]), Formatter.MB));
			new LabelField(statsPanel, conf.getTypeName(labels[25]),
					Formatter.format(conf.get(labels[19]), Formatter.MB));
		}
		catch (ServiceException e1)
		{
			// the statistics are left out when they cannot be read
		}
		// The spacer is added whether or not the metrics group was built.
		Widgets.addSpacer(tabPanel, 5);
		// Kept in the field so the dialog can reach the shortcut panel after the tab is built.
		panel = new ShortcutPanel(this, tabPanel,
				new String[]
				{ labels[14], labels[8], labels[15], labels[5],
						labels[20], labels[24], labels[2], labels[54], labels[16] });
		return tabPanel;
	}

	private Composite createFilterTab(Composite parent)
	{
		Composite panel = Widgets.createComposite(parent, 1);
		new FilterPanel3(this, panel,
				new String[]
				{ labels[35], labels[17], labels[30],
						labels[28], labels[68], labels[39], labels[52],
						labels[69], labels[3] },
				EnumSet.of(HashAlgorithm.T_NOREFRESHICON));
		return panel;
	}
}
