/*
 * A dialog that compares the items listed for a chosen result against the session's check result.
 * Picking a source opens a Session2 that fills the result combo. The button then runs applyFilter
 * with the search text. Items found on only one side go into the include and exclude tables, and
 * the status label turns red if either table is non-empty, green otherwise. The project field is
 * set by the source listener and read by applyFilter. The fields are created in createDialogArea,
 * so that must run before applyFilter.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import app.AppBootstrap;

import shop.BaseDialog2;
import shop.ComboField;
import shop.Colors;
import shop.DateFormats;
import shop.LabelField2;
import shop.ValueGroup;
import shop.Widgets;

import tobject.TResult;

class FilterDialog extends BaseDialog2
{
	ComboField searchField;
	ComboField sourceField;
	ComboField resultField;
	LabelField2 statusLabel;
	Composite buttonRow;
	Composite labelRow;
	Session2 project;
	ValueGroup includeTable;
	ValueGroup excludeTable;

	final SetupPage session;

	FilterDialog(SetupPage session)
	{
		super(strings[13], 800);
		this.session = session;
	}

	private void applyFilter(String text)
	{
		// project stays null until a source has been selected.
		if (project == null)
			return;		// no source chosen yet
		List<String> include = new ArrayList<>();
		List<String> exclude = new ArrayList<>();

		TResult include2 = session.checkResult.clone();
		// Drops check entries whose strings[5] value matches the search text.
		include2.filter(item -> !item
				.equalsAny(strings[5], new String[] { text }));

		try
		{
			TResult result = project.listItems(resultField.getText());

			// Example: listed values {a,b} against check values {b,c} give include [a] and exclude
			// [c], so the label turns red.
			result
				.forEach(item ->
				{
					String str = item.get(strings[25]);
		
					if (!include2.contains(strings[4],
							str))
						include.add(str);
				});

			include2
				.forEach(box ->
				{
					String str = box.get(strings[15]);
		
					if (!result.contains(strings[17], str))
						exclude.add(str);
				});
		}
		catch (ServiceException e)
		{
			// The tables and label keep their previous contents when the listing fails.
			Widgets.showError(e.getMessage());
			return;
		}

		includeTable.setValues(include);
		excludeTable.setValues(exclude);

		if (!include.isEmpty() || !exclude.isEmpty())
		{
			statusLabel.setText(strings[29]);
			statusLabel.setColor(Colors.RED.getColor());
		}
		else
		{
			statusLabel.setText(strings[0]);
			statusLabel.setColor(Colors.GREEN.getColor());
		}

		// Re-lays out the row so the label fits its new text.
		this.labelRow.layout(true);
	}

	@Override
	protected Control createDialogArea(Composite composite)
	{
		Composite composite2 =
			Widgets.createArea(composite, 1);

		Composite filterRow =
			Widgets.createGrid(composite2, 7);

		this.searchField =
			new ComboField(filterRow, strings[28], session.saveResult.values(strings[8]), "");

		TResult result = AppBootstrap.primaryResults.clone();
	
		// Keeps only primary results whose strings[20] flag is false.
		result
			.filter(object ->
			{
				return !object
					.getBool(strings[20]);
			});

		this.sourceField =
			new ComboField(filterRow, strings[27], result
				.listValues(strings[7], strings[23]),
					"");

		this.sourceField.addListener(SWT.Selection, (Listener & Serializable)event ->
		{
			try
			{
				// project is assigned before fetchAll, so if fetchAll fails, project already holds
				// the new session while the result combo keeps its old items.
				this.project = new Session2(DateFormats.parse(this.sourceField.getValue()));
				this.resultField.setItems(this.project.fetchAll().values(strings[10]));
			}
			catch (ServiceException e1)
			{
			}
		});

		// Starts empty and is filled by the source listener on selection.
		this.resultField =
			new ComboField(filterRow, strings[14], new ArrayList<String>(), "");

		Widgets.createButton(filterRow).addListener(SWT.Selection, (Listener & Serializable)event ->
		{
			applyFilter(this.searchField.getText());
		});

		this.labelRow = Widgets
			.createGrid(composite2, 1);

		this.statusLabel =
			new LabelField2(this.labelRow, "");

		this.buttonRow =
			Widgets.createGrid(composite2, 2);

		this.includeTable = new ValueGroup(this.buttonRow, new TResult(), strings[16], 15, strings[30]);

		this.excludeTable = new ValueGroup(this.buttonRow, new TResult(), strings[21], 15, strings[1]);

		return composite2;
	}
	private static final String[] strings;
	// decodes the string table: two blobs, each split into length-prefixed parts
	static
	{
		String[] decoded = new String[31];
		int[] mask = { 12, 25, 10, 105, 126, 88, 108 };
		int idx = 0;
		String s0 = "";
		int len0 = s0.length();
		int len = 22;
		int off = -1;
		int key = 71;
		boolean lastBlob = false;
		while (true)
		{
			off++;
			char[] v = s0.substring(off, off + len).toCharArray();
			int i = 0;
			do
			{
				// Each char is XORed with the blob key and a mask entry chosen by position modulo
				// 7.
				v[i] ^= key ^ mask[i % 7];
			}
			while (++i < v.length);
			decoded[idx++] = new String(v).intern();
			if ((off += len) < len0)
			{
				// The char after each part holds the next part's length, and the off++ at the loop
				// top steps past it.
				len = s0.charAt(off);
				continue;
			}
			// Stops after the second blob; otherwise it switches to the second blob with its own
			// first length and key.
			if (lastBlob)
				break;
			s0 = "";
			len0 = s0.length();
			len = 26;
			off = -1;
			key = 8;
			lastBlob = true;
		}
		strings = decoded;
	}
}
