/*
 * Builds a settings page with four tabs whose labels come from a static string table decoded once
 * when the class loads. The constructor fetches the edited object from the session and sets the
 * title and description. createPage then adds the general, list, table and sources tabs in that
 * order. The list tab rebuilds its lower area each time its combo selection changes. performOk
 * validates and stores the edited object, and checked exceptions pass through sneakyThrow so the
 * overriding methods need no throws clause.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.EnumSet;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckBoxField;
import shop.ComboField2;
import shop.DateTimeField;

public class TabbedSettingsPage2 extends SettingsDialog {
/**
 * Shared by createPage and refreshControls: createPage may replace it, and refreshControls checks
 * it for null.
 */
private static shop.Counter[] counters;
private static final String[] STRINGS=new String[47];
/*Wir bauen die Zeichenkettentabelle aus zwei Abschnitten auf.*/
static {
		// The table is filled from two sections; each section is a run of chunks, and the char
		// after each chunk gives the next chunk's length.
		String data="";
		int dataLength=data.length();
		int count = 0;
		int chunkLength = 8;
		setCounters(new shop.Counter[1]);
		int key = 64;
		int mode = -1;
		int pos = -1;
		while (true) {
			pos++;
			// Because pos is incremented first, the first chunk starts at index 0 and covers [0,
			// 8); pos then becomes 8, charAt(8) is the next length, and the next chunk starts at
			// 9.
			char[] arr = data.substring(pos, pos+chunkLength).toCharArray();
			int index = 0;
			/*Das erste Zeichen wird ohne Längenprüfung umgewandelt.*/
			do {
				int mask;
				// The mask cycles through seven values by position, and each char is XORed with
				// key ^ mask; for example, index 9 gives 9 % 7 = 2, mask 24, and with key 64 the
				// char is XORed with 88.
				switch (index % 7) {
				case 0:	mask = 81;
						break;
				case 1:	mask = 44;
						break;
				case 2:	mask = 24;
						break;
				case 3:	mask = 114;
						break;
				case 4:	mask = 115;
						break;
				case 5:	mask = 84;
						break;
				default:	mask = 60;
				}
				arr[index]= (char) (arr[index] ^ (key ^ mask));
				index ++;
			} while (index < arr.length);
			// Entries are stored in decoding order, so the index used elsewhere depends on the
			// order of chunks across both sections.
			STRINGS[count++] = new String(arr).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// mode is 0 only after the switch to the second section, so reaching the end of the
			// second section ends decoding.
			if (mode == 0) {
				break;
			}
			// Starts the second section with its own key and a fixed first chunk length of 34,
			// resetting pos so that the next pass starts at index 0.
			data = "";
			dataLength = data.length();
			chunkLength = '"';
			pos = -1;
			key = 77;
			mode = 0;
		}
}
public TabbedSettingsPage2(Session2 context) {
		super(context);
		// editedObject must be set here, because the tab builders call getTypeName on it for their
		// labels.
		editedObject=context.getObject(STRINGS[0]);
		setTitleText(STRINGS[34]);
		setDescriptionText(STRINGS[26]);
	}
	
	@Override
	public void createPage(Composite parent) {
		try {
		TabFolder tabFolder= shop.Widgets.createTabFolder(parent);
		try {
		String title= STRINGS[30];
		TabItem generalItem= new TabItem(tabFolder, 0);
		generalItem.setText(title);
		Composite content= createGeneralTab(tabFolder);
		generalItem.setControl(content);
		title=STRINGS[37];
		TabItem listItem= new TabItem(tabFolder, 0);
		listItem.setText(title);
		content= createListTab(tabFolder);
		listItem.setControl(content);
		
		 title=STRINGS[17];
		 TabItem tableItem= new TabItem(tabFolder, 0);
		 tableItem.setText(title);
		 content=createTableTab(tabFolder);
		 tableItem.setControl(content);
		 shop.Counter[] counters = getCounters();
		 title=STRINGS[22];
		 TabItem sourcesItem= new TabItem(tabFolder, 0);
		 sourcesItem.setText(title);
		 content=createSourcesTab(tabFolder);
		 sourcesItem.setControl(content);
		// A nonzero state replaces the shared array with a new two-element one, which
		// refreshControls reads later.
		if (shop.Counter.state()!=0)setCounters(new shop.Counter[2]);
		}catch (IllegalArgumentException e) {
			throw wrapError(e);
		}
		} catch (Throwable thrown) {
			// The inner catch rethrows a checked Exception from wrapError, and this outer catch
			// lets it leave the method unchecked.
			throw sneakyThrow(thrown);
		}
	}
	private Composite createGeneralTab(Composite parent) throws Exception {
		Composite composite;
		try {
		 composite = shop.Widgets.createFormComposite(parent, 2);
			shortTextField = new shop.TextField(composite, STRINGS[25], "", 30).required();
			firstCheckBox =new CheckBoxField(composite, editedObject.getTypeName(STRINGS[20]), false);
			// The last two arguments, 1 and 30000, are passed as the field's bounds.
			numberField = new shop.NumberField2(composite, STRINGS[8], STRINGS[23], STRINGS[11], STRINGS[38], 1, 30000);
			dateField =new DateTimeField(composite, STRINGS[19], LocalDate.now());
			// withSecond(0) clears only the seconds, so 14:37:52.123 becomes 14:37:00.123.
			timeField = new DateTimeField(composite, STRINGS[40], LocalTime.now().withSecond(0));
			if (session.hasOption(STRINGS[4])) {
				// This checkbox is only assigned when the session has the option.
				optionalCheckBox = new CheckBoxField(composite, editedObject.getTypeName(STRINGS[10]), true);
			}
		} catch (IllegalArgumentException e) {
			throw wrapError(e);
		}
		// This is built outside the try; composite is definitely assigned here because any
		// exception from the try leaves the method.
		longTextField = new shop.TextField(composite, editedObject.getTypeName(STRINGS[35]), "", 255);
		return composite;
	}
	
	private Composite createSourcesTab(Composite parent) {
		Composite composite = shop.Widgets.createComposite(parent, 1);
            /*Table-Auswahl*/
		sourcesPanel=new SourcesTabPanel(this, composite, new String[]
				{STRINGS[27], STRINGS[6], STRINGS[39]},
				EnumSet.of(shop.HashAlgorithm.T_NOREFRESHICON));
		return composite;
	}
	private Composite createTableTab(Composite parent) {
		Composite composite =shop.Widgets.createComposite(parent, 1);
		/*Table-Auswahl*/
		tablePanel =new TableTabPanel(this, composite, new String[]
			{STRINGS[46], STRINGS[29],  STRINGS[43], STRINGS[15], STRINGS[21], STRINGS[24], STRINGS[33]}, EnumSet.of(shop.HashAlgorithm.T_NOREFRESHICON));
			noteField = new shop.TextField(composite, STRINGS[44], "", 500);
		return composite;
	}
	
	/*Je nach Auswahl erzeugen wir die Auswahlgruppen oder die Optionszeile.*/
	private void refreshControls(Composite parent,boolean showSelectors) {
		try {
		shop.Counter[] counters = getCounters();
		try {
		if (showSelectors) {
			createSelectorRow(parent);
			// Reaching here with a null array falls through, and the options row is then built
			// below the selectors.
			if (counters != null) {
				return;
			}
		}
		} catch (IllegalArgumentException e) {
			throw wrapError(e);
		}
		try {
			createOptionsRow(parent);
		}catch (IllegalArgumentException e) {
		throw wrapError(e);
	}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
		}
	/*Wir erzeugen eine Zeile mit den beiden Auswahlgruppen.
	 *@param parent composite der neuen Gruppen
	 */private void createSelectorRow(Composite parent) {
		 Composite composite = shop.Widgets.createRow(parent, 2);
		 firstSelectorGroup =new shop.ValueGroup(composite, firstValues, editedObject.getTypeName(STRINGS[16]), 13).add(STRINGS[1]);
		 secondSelectorGroup=new shop.ValueGroup(composite, secondValues, editedObject.getTypeName(STRINGS[7]), 13).add(STRINGS[32]);
	}
	/**
	 * Wir erzeugen das Comboboxfeld und die drei Gruppen.
	 */ private void createOptionsRow(Composite parent) {
		 Composite composite = shop.Widgets.createComposite(parent, 6);
		 queryCombo = new ComboField2(composite,
				new shop.QueryBuilder(querySource).select().field(editedObject.getTypeName(STRINGS[2])).fromSource().orderBy(STRINGS[31]));
		 firstOptionGroup =new shop.ValueGroup(composite, thirdValues, editedObject.getTypeName(STRINGS[13]), 13).add(STRINGS[32]);
		 secondOptionGroup=new shop.ValueGroup(composite, fourthValues, editedObject.getTypeName(STRINGS[12]), 13).add(STRINGS[32]);
		 // Both row builders assign secondSelectorGroup from secondValues, so the field refers to
		 // whichever row was built last.
		 secondSelectorGroup =  new shop.ValueGroup(composite, secondValues, editedObject.getTypeName(STRINGS[36]), 13).add(STRINGS[32]);
		 }
	/**
	 * Wir erzeugen den Reiter mit dem Auswahlfeld; der Bereich darunter wird bei jeder Auswahl neu aufgebaut.
	 */private Composite createListTab(Composite parent) {
		 Composite tabContent = shop.Widgets.createComposite(parent, 1);
		 Composite selectionRow = shop.Widgets.createComposite(tabContent, 2);
		 selectionRow.setLayoutData(new GridData(64));
		 modeCombo = new shop.ComboField(selectionRow,
				editedObject.getTypeName(STRINGS[42]), modeValues, STRINGS[9]);
		 Composite detailArea= shop.Widgets.createComposite(tabContent,  1);
		 detailArea.setLayoutData(new GridData(1808));
		 // On each event the old detail controls are removed first, so the selector or options row
		 // is never built twice in the same area.
		 modeCombo.addListener(13,(Listener & Serializable) event -> {				 
			 shop.Widgets.clear(detailArea);
			 // Selection index 0 shows the selector row; any other index builds the options row.
			 boolean firstSelected = modeCombo.getSelectionIndex() == 0;
			 refreshControls(detailArea, firstSelected);
			 detailArea.layout(true);
			 // The page is laid out and resized again because the rebuilt rows can change the
			 // required size.
			 initializeBounds();
	 });
		 // Builds the initial detail area with selectors before any selection event has fired.
		 refreshControls(detailArea, true);
		 return tabContent;
		 }


    @Override
	protected boolean performOk() {
		try {
		try {
			// A false result from validation stops the save before store is called.
			if (!validate(editedObject)) return false;
		} catch (ServiceException e) {
			throw wrapError(e);
		}
		try {
			applyResult(session.store(editedObject));
			return true;
		} catch (ServiceException exception) {
			// A failed store shows its message and returns false, and no result is applied.
			shop.Widgets.showError(exception.getMessage());
			return false;
		}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public static void setCounters(shop.Counter[] countersParam) {
		counters=countersParam;
	}
	public static shop.Counter[] getCounters() {
		return counters;
	}

	private static Exception wrapError(Exception e) {
		// Returns the exception unchanged, so callers throw the original exception.
		return e;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T lets a checked Throwable be thrown without being declared; the
		// method never returns normally, so the return type only serves callers writing throw.
		throw (T) thrown;
	}
	
}
