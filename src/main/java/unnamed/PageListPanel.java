package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.BaseEditor;
import shop.ComboField;
import shop.Counter;
import shop.NumberField;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;

public class PageListPanel extends BaseEditor {
	private final TObject sourceObject;
	private final ArrayList<String> pageNames = new ArrayList<>();
	private final ArrayList<String> pageTypes = new ArrayList<>(List.of(""));
	private final ArrayList<String> defaultNames;
	private final ArrayList<String> optionNames;
	private ComboField nameCombo;
	private ComboField pageNameCombo;
	private ComboField pageTypeCombo;
	private NumberField pageSpinner;
	private ComboField optionCombo;
	private static final String[] STRINGS;

	// Decodes the string table
	static {
		String[] decoded = new String[37];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0006';
		int position = -1;
		outer: while (true) {
			int seed = 110;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				int mode = phase;
				int modeCopy = phase;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int key = seed;
				int decoding;
				if (charCount <= 1) {
					decoding = 0;
				} else {
					decoding = 1;
				}
				while (true) {
					if (decoding != 0) {
						int currentLimit = limit;
						char[] currentBuffer = buffer;
						int currentKey = key;
						limit = currentLimit;
						if (currentLimit <= index) {
							String text = new String(buffer).intern();
							int finalLimit = limit;
							switch (mode) {
								case 0:
									decoded[count++] = text;
									if ((position += chunkLength) < dataLength) {
										chunkLength = data.charAt(position);
										break;
									}
									STRINGS = decoded;
									break outer;
								default:
									decoded[count++] = text;
									if ((position += chunkLength) < dataLength) {
										chunkLength = data.charAt(position);
										continue outer;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\u0007';
									position = -1;
									break;
							}
							seed = 88;
							position++;
							chunk = data.substring(position, position + chunkLength);
							phase = 0;
							break;
						}
						decoding = 0;
						continue;
					}
					int keyValue = key;
					char[] target = buffer;
					int offset = index;
					while (true) {
						char[] output = target;
						int outputIndex = offset;
						int xorKey = keyValue;
						char original = target[offset];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 125;
								break;
							case 1:
								mask = 27;
								break;
							case 2:
								mask = 16;
								break;
							case 3:
								mask = 53;
								break;
							case 4:
								mask = 84;
								break;
							case 5:
								mask = 5;
								break;
							default:
								mask = 58;
								break;
						}
						output[outputIndex] = (char) (original ^ (xorKey ^ mask));
						index++;
						if (key != 0) {
							decoding = 1;
							break;
						}
						keyValue = key;
						target = buffer;
						offset = key;
					}
				}
			}
		}
	}

	public PageListPanel(Session2 session, TObject sourceObject) throws ServiceException {
		super(session);
		this.defaultNames = new ArrayList<>(Arrays.asList(STRINGS[22], STRINGS[35], STRINGS[21]));
		this.optionNames = new ArrayList<>(Arrays.asList("", STRINGS[13], STRINGS[26]));
		this.sourceObject = sourceObject;
		boolean flowFlag = FlowState.flag();
		loadLists();
		setTitle(STRINGS[16]);
		setMessage(STRINGS[34]);
		setResizable(true);

		if (Counter.get() == 0) {
			return;
		}

		FlowState.setFlag(!flowFlag);
	}

	private void loadLists() throws ServiceException {
		boolean loopFlag = FlowState.loopFlag();

		for(Object entry : session.getPageTypes(true)) {
			TObject pageTypeObj = (TObject) entry;
			String poid = pageTypeObj.get(STRINGS[31]);

			if(poid.equalsIgnoreCase(STRINGS[30]) || poid.equalsIgnoreCase(STRINGS[14])) {
				pageTypes.add(pageTypeObj.get(STRINGS[15]));
			}

			if(loopFlag) {
				break;
			}
		}

		for(TObject pageObj : session.getPages(sourceObject.get(STRINGS[7]), sourceObject.get(STRINGS[25]))) {
			String poid = pageObj.get(STRINGS[1]);
			TObject pageOptionsObject = session.getPageOptions(poid);
			String pageClassMode = pageOptionsObject.get(STRINGS[17]);
			String printerName = pageOptionsObject.get(STRINGS[27]);

			if(!pageClassMode.equalsIgnoreCase(STRINGS[2]) &&
				(printerName.equalsIgnoreCase(STRINGS[0])
					|| printerName.equalsIgnoreCase(STRINGS[23]))) {
				pageNames.add(poid);
			}

			if(loopFlag) {
				break;
			}
		}
	}

	@Override
	public void createContents(Composite parent) {
		Composite grp = Widgets.createGrid(parent, 2);
		boolean flowFlag = FlowState.flag();

		new TextField(grp, STRINGS[32], sourceObject.get(STRINGS[25]));
		new TextField(grp, STRINGS[6], sourceObject.get(STRINGS[9]));
		new TextField(grp, STRINGS[29], sourceObject.get(STRINGS[7]));

		pageNameCombo = new ComboField(grp, STRINGS[33], pageNames, "");
		pageTypeCombo = new ComboField(grp, STRINGS[5], pageTypes, "");
		nameCombo     = new ComboField(grp, STRINGS[11], defaultNames, STRINGS[10]);
		pageSpinner = new NumberField(grp, STRINGS[19], 1, 1, 999);
		optionCombo = new ComboField(grp, STRINGS[20], optionNames, "");

		if (!flowFlag) {
			int counter = Counter.get();
			counter++;
			Counter.set(counter);
		}
	}

	@Override
	protected boolean writeTo(TObject p) {
		p.put(STRINGS[28], sourceObject.get(STRINGS[25]));

		if (!validate(pageNameCombo)) {
			return false;
		}

		p.put(STRINGS[3], pageNameCombo.getValue());
		p.put(STRINGS[4], pageTypeCombo.getValue());
		p.put(STRINGS[8], pageSpinner.getValue());
		p.put(STRINGS[36], nameCombo.getValue());
		p.put(STRINGS[12], sourceObject.get(STRINGS[24]));
		p.put(STRINGS[18], optionCombo.getValue());

		return true;
	}

	@Override
	protected boolean apply() {
		if (!fillObject(editObject)) {
			return false;
		}

		try {
			setResult(session.savePageList(editObject));

			return true;
		} catch (ServiceException ex) {
			Widgets.showError(ex.getMessage());
			return false;
		}
	}
}
