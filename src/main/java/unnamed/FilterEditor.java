package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;

import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.Counter;
import shop.TextField;
import shop.Widgets;
import shop.ValueGroup;

import tobject.TObject;

/**
 * Editor dialog that fills a {@link TObject} from one of two sets of input fields.
 * <p>
 * A mode selector decides which set of fields is shown. Available entries are
 * read from the {@link DataReader}.
 */
public class FilterEditor extends BaseEditor
{
	/** Encoded string table, decoded once when the class is loaded */
	private static final String[] strings;

	static
	{
		String[] decoded = new String[56];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 13;
		boolean secondPart = false;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 3;
						break;
					case 4:
						mask = 90;
						break;
					case 5:
						mask = 37;
						break;
					default:
						mask = 31;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart)
			{
				strings = decoded;
				break;
			}
			// continue with the second encoded block
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u001e';
			position = -1;
			key = 101;
			secondPart = true;
		}
	}

	/** Values offered by the list selector */
	private final ArrayList<String> choices = new ArrayList<>();
	
	/** Codes offered by the value selector */
	private final ArrayList<String> codes;
	
	/** Keys matching the entries of codes, used to load the selection */
	private final ArrayList<String> labels;
	
	/** Values loaded for the current value selection */
	private final ArrayList<String> selected;
	
	/** Options of the type selector */
	private final ArrayList<String> modes;
	
	/** Options of the extra selector */
	private final ArrayList<String> extraItems;
	
	/** Options of the mode selector */
	private final ArrayList<String> sortOptions;

	/** Dropdown field that switches between the two field sets */
	private ComboField modeSelector;
	
	/** Dropdown field whose selection decides which values are loaded */
	private ComboField valueSelector;
	
	/** Field showing the loaded values */
	private ValueGroup valueList;
	
	/** Field for choosing from the available values */
	private ValueGroup listSelector;
	
	/** Values passed in by the caller for the list selector */
	private final ArrayList<String> sourceItems;
	
	/** Checkbox that disables the value selector when checked */
	private CheckBoxField optionCheck;
	
	/** Checkbox that also decides which loaded values are kept */
	private CheckBoxField showCheck;
	
	/** Dropdown field for selecting the type */
	private ComboField typeSelector;
	
	/** Dropdown field for selecting an extra option */
	private ComboField extraSelector;
	
	/** Checkbox of the extra field set */
	private CheckBoxField reportCheck;
	
	/** Checkbox of the extra field set */
	private CheckBoxField verboseCheck;
	
	/** Text input field */
	private TextField textInput;

	/**
	 * Constructs a FilterEditor dialog.
	 * <p>
	 * Initializes the lists used by the selectors and the dialog texts.
	 *
	 * @param context The application context used to obtain data.
	 * @param targets The values added to the list selector.
	 * @throws ServiceException If an error occurs during initialization.
	 */
	public FilterEditor(Session2 context, ArrayList<String> targets) throws ServiceException
	{
		super(context);
		String[] flags = Flags.current();
		codes = new ArrayList<>(List.of(""));
		labels = new ArrayList<>(List.of(""));
		selected = new ArrayList<>();
		modes = new ArrayList<>(Arrays.asList(strings[15], strings[0]));
		extraItems = new ArrayList<>(List.of(""));
		sortOptions = new ArrayList<>(Arrays.asList(strings[22], strings[45]));
		sourceItems = targets;
		choices.addAll(context.getData().values(strings[23]));
		setTitle(strings[30]);
		setMessage(strings[34]);
		setResizable(true);
		
		if (flags == null)
		{ int g = Counter.get(); g++; Counter.set(g); }
	}
	
	/**
	 * Collects the codes and their keys from the {@link DataReader}.
	 * <p>
	 * Entries matching certain predefined values are skipped.
	 *
	 * @throws ServiceException If an error occurs during data retrieval.
	 */
	private void collectValues() throws ServiceException
	{
		String[] flags = Flags.current();
		for (TObject r : DataReader.listSources())
		{
			String code = r.get(strings[52]);
			String lang = r.get(strings[33]);
			
			if (!code.equalsIgnoreCase(strings[18])
					&& !lang.equalsIgnoreCase(strings[17])
					&& !lang.equalsIgnoreCase(strings[14]))
			{
				codes.add(code);
				labels.add(r.get(strings[50]));
			}
			if (flags == null) break;
		}
	}
	
	/**
	 * Loads the values for the current value selection.
	 * <p>
	 * Some entries are only kept while the show checkbox is checked.
	 *
	 * @throws ServiceException If an error occurs while retrieving data.
	 */
	private void loadSelection() throws ServiceException
	{
		String[] flags = Flags.current();
		String lang = labels.get(valueSelector.getSelectionIndex());
		
		selected.clear();
		for (TObject r : DataReader.listEntries(lang))
		{
			if (!(r.equalsAny(strings[49], new String[] {strings[36]}) && !showCheck.isChecked()))
				selected.add(r.get(strings[19]));
			if (flags == null) break;
		}
	}

	/**
	 * Creates the UI controls for the editor.
	 *
	 * @param parent The parent composite to which controls are added.
	 */
	@Override
	public void createContents(Composite parent)
	{
		Composite amounts = Widgets.createRow(parent, 2);
		amounts.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		
		modeSelector = new ComboField(amounts, strings[44], sortOptions, strings[48]);
		modeSelector.setWidth(250);
		
		Composite stats = Widgets.createGrid(parent, 2);
		modeSelector.addListener(SWT.Selection, (Listener & Serializable) event ->
		{
			String[] flags = Flags.current();
			Widgets.clear(stats);
			if (modeSelector.getSelectionIndex() == 0)
			{
				createFields(stats);
				if (flags == null) createExtraFields(stats);
			}
			else createExtraFields(stats);
			stats.layout(true);
			initializeBounds();
		});
		modeSelector.fireSelection();
	}
	
	/**
	 * Enables the value list only while neither checkbox is checked.
	 */
	private void updateListState()
	{
		valueList.setEnabled(!(showCheck.isChecked() || optionCheck.isChecked()));
	}
	
	/**
	 * Creates the UI fields of the first mode.
	 *
	 * @param parent The parent composite.
	 */
	private void createFields(Composite parent)
	{
		try {
		collectValues();
		
		listSelector = new ValueGroup(parent, choices, strings[31], 7);
		listSelector.addAll(sourceItems);
		listSelector.setHorizontalSpan(2);
		
		optionCheck = new CheckBoxField(parent, strings[16], false);
		optionCheck.addListener(SWT.Selection, (Listener & Serializable) evt ->
		{ valueSelector.setEnabled(!optionCheck.isChecked()); updateListState(); });
		
		showCheck = new CheckBoxField(parent, strings[11], true);
		showCheck.addListener(SWT.Selection, (Listener & Serializable) evt ->
		{ updateListState(); });
		
		valueSelector = new ComboField(parent, strings[53], codes, "");
		valueSelector.addListener(SWT.Selection, (Listener & Serializable) event ->
		{ try { loadSelection();
		valueList.setValues(selected);
		updateListState(); } catch (
				ServiceException e) { Widgets.showError(e.getMessage()); } });
		
		valueList = new ValueGroup(parent, selected, strings[1], 5);
		valueList.setHorizontalSpan(2);
		textInput = new TextField(parent, strings[38], "", 250);
		typeSelector = new ComboField(parent, strings[55], modes, strings[15]);
		} catch (ServiceException e) { Widgets.showError(e.getMessage()); }
	}

	/**
	 * Creates the UI fields of the second mode.
	 *
	 * @param parent The parent composite.
	 */
	private void createExtraFields(Composite parent)
	{
		try {
		extraItems.addAll(DataReader.loadExtras().values(strings[43]));
		listSelector = new ValueGroup(parent, choices, strings[10], 10);
		listSelector.setHorizontalSpan(2);
		listSelector.addAll(sourceItems);
		
		extraSelector = new ComboField(parent, strings[20], extraItems, "");
		verboseCheck = new CheckBoxField(parent, strings[29], false);
		reportCheck = new CheckBoxField(parent, strings[40], false);
		typeSelector = new ComboField(parent, strings[4], modes, strings[26]);
		} catch (ServiceException e) { Widgets.showError(e.getMessage()); }
	}

	/**
	 * Saves the current field values to a {@link TObject}.
	 *
	 * @param object The object to store the data.
	 * @return Always true.
	 */
	@Override
	protected boolean writeTo(TObject object)
	{
		String selections = listSelector.isValid() ? listSelector.getText() : "";
		object.put(strings[35], selections);
		if (isPresent(optionCheck))
			object.put(strings[39], optionCheck.formatValue(Answer.YES_NO));
		if (isPresent(verboseCheck))
			object.put(strings[42], verboseCheck.formatValue(Answer.YES_NO));
		if (isPresent(valueSelector))
			object.put(strings[9], valueSelector.getValue());
		if (isPresent(showCheck))
			object.put(strings[21], showCheck.formatValue(Answer.YES_NO));
		if (isPresent(valueList))
			object.put(strings[27], valueList.getText());
		object.put(strings[7], typeSelector.getValue());
		if (isPresent(extraSelector))
			object.put(strings[47], extraSelector.getValue());
		if (isPresent(reportCheck))
			object.put(strings[51], reportCheck.formatValue(Answer.YES_NO));
		if (isPresent(textInput))
			object.put(strings[37], textInput.getText());
		return true;
	}

	/**
	 * Applies the changes made in the dialog.
	 * <p>
	 * Saves the edited object through the {@link DataReader}.
	 *
	 * @return True if the changes were successfully applied, otherwise the result of showing the error.
	 */
	@Override
	protected boolean apply()
	{
		try
		{
			if (!saveToObject(editedObject)) return false;
			setResult(DataReader.save(editedObject));
			return true;
		} catch (ServiceException e)
		{ return Widgets.showError(e.getMessage()); }
	}
}
