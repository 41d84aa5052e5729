package unnamed;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BasePanel;
import shop.Colors;
import shop.LabelField;
import shop.PageContext;
import shop.Widgets;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class ObjectInfoPanel extends BasePanel {
	final AppContext2 context;
	
	ObjectInfoPanel(AppContext2 appContext, Composite parent, PageContext pageContext) {
		super(parent, pageContext);
		
		this.context = appContext;
	}
	
	@Override
	protected void init() {
		createTable();
		refreshForm();
		createToolbar();
	}
	
	@Override
	protected TResult loadResult() {
		try {
			return context.service.query();
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
		}
		
		return null;
	}
	
	@Override
	protected TObject createTemplate() {
		return context.service.getObject(strings[13]);
	}
	
	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this, context.service).start();
	}

	@Override
	protected void clearState() {
		context.service.reload(DriveType.ADMINS);
	}
	
	@Override
	protected boolean accepts(TObject object) {
		return matchesAny(object, new String[]{strings[12], strings[34]});
	}
	
	@Override
	public String formatValue(TObject object, String name) {
		if (name.matches(strings[39])) {
			return ValueFormatter.format(object.get(name));
		} else if (name.equalsIgnoreCase(strings[32]) && object.isBlank(name) == false) {
			return object.equalsAny(name, new String[]{""}) ? strings[26] : object.get(name) + strings[19];
		} else if (name.equalsIgnoreCase(strings[0])) {
			return object.get(name).toUpperCase();
		}
		
		return super.formatValue(object, name);
	}
	
	@Override
	protected Color getForeground(TObject object, String name) {
		if (name.equalsIgnoreCase(strings[0]) && object.getBool(name)) {
			return Widgets.color(13);
		}
		
		return null;
	}
	
	@Override
	protected Color getBackground(TObject object, String name) {
		if (name.equalsIgnoreCase(strings[24]) && object.getBool(name)) {
			return Widgets.color(3);
		}
		
		return null;
	}
	
	@Override
	public void onNew() {
		try {
			TabbedSettingsPage settingsPage = new TabbedSettingsPage(context.service);
			if (settingsPage.open()) {
				selectRow(strings[12], settingsPage.getSelection().get(strings[12]));
			}
		} catch (ServiceException e1) {
			Widgets.showError(e1.getMessage());
		}
	}
	
	@Override
	public void onSelect(TObject object) {	
		try {
			applyResult(new PreferencesPage2(object, context.service).open());
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
		}
	}
	
	@Override
	public void onDelete(TObject object) {
		applyResult(new RecordDeleter(context.service, this).open());
	}
	
	@Override
	protected void createDetails(Composite parent, TObject object){
		Composite contentPane = createColumns(3);
		Composite leftPane = Widgets.createGrid(contentPane, 2);
		Composite middlePane = Widgets.createGrid(contentPane, 2);
		Composite rightPane = Widgets.createGrid(contentPane, 2);

		
		new LabelField(leftPane, object.getTypeName(strings[15]), object.get(strings[12]));
		new LabelField(leftPane, object.getTypeName(strings[40]), object.get(strings[34]));
		
		LabelField lfInvalid = new LabelField(leftPane, object.getTypeName(strings[11]), object.get(strings[11]));
		if (object.getBool(strings[11])) {
			lfInvalid.getControl().setForeground(Colors.RED.getColor());
		}
		
		new LabelField(leftPane, object.getTypeName(strings[36]), object.equalsAny(strings[32], new String[]{""}) ? strings[35] : object.get(strings[32]));
		new LabelField(leftPane, object.getTypeName(strings[22]), object.get(strings[18]));
		
		new LabelField(middlePane, object.getTypeName(strings[16]), object.get(strings[17]));
		
		if (object.hasKey(strings[23])) {
			new LabelField(middlePane, object.getTypeName(strings[30]), !object.equalsAny(strings[30], new String[]{strings[2]}));
		}
		if (object.hasKey(strings[5])) {
			new LabelField(middlePane, object.getTypeName(strings[21]), object.get(strings[21]));
		}
		if (object.hasKey(strings[1])) {
			new LabelField(middlePane, object.getTypeName(strings[38]), object.get(strings[38]));
		}
		if (object.hasKey(strings[4])) {
			new LabelField(middlePane, object.getTypeName(strings[27]), object.get(strings[27]));
		}
		
		if (object.hasKey(strings[33])) {
			new LabelField(rightPane, object.getTypeName(strings[28]), object.get(strings[28]));	
		}
		new LabelField(rightPane, object.getTypeName(strings[9]), object.getBool(strings[0]));
		if (object.hasKey(strings[3])) {
			new LabelField(rightPane, object.getTypeName(strings[6]), object.get(strings[6]));
		}
		new LabelField(rightPane, object.getTypeName(strings[31]), object.getBool(strings[14]));
		if (object.hasKey(strings[10])) {
			new LabelField(rightPane, object.getTypeName(strings[7]), object.getBool(strings[7]));
		} 
		

		Composite bottomPane = Widgets.createGrid(contentPane, 2);
		Widgets.setSpan((Control) bottomPane, 3);
		new LabelField(bottomPane, object.getTypeName(strings[37]), object.get(strings[41]));
		new LabelField(bottomPane, object.getTypeName(strings[42]), object.get(strings[20]));
		new LabelField(bottomPane, object.getTypeName(strings[43]), object.get(strings[8]));
		new LabelField(bottomPane, object.getTypeName(strings[25]), object.get(strings[29]));
	}

	private static final String[] strings;

	// Decodes the string table: chunks are XOR-ed with a rotating mask
	static {
		String[] decoded = new String[44];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000b';
		int position = -1;
		outer: while (true) {
			int key = 58;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int mode = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int salt = key;
				int pending;
				if (charCount <= 1) {
					pending = 0;
				} else {
					pending = 1;
				}
				while (true) {
					if (pending != 0) {
						if (limit <= charIndex) {
							String value = new String(buffer).intern();
							switch (mode) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue outer;
									}
									encoded = "";
									encodedLength = "".length();
									chunkLength = '\f';
									position = -1;
									break;
							}
							key = 113;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						pending = 0;
						continue;
					}
					int xorKey = salt;
					char[] target = buffer;
					int targetIndex = charIndex;
					while (true) {
						char current = target[targetIndex];
						int mask;
						switch (charIndex % 7) {
							case 0:
								mask = 9;
								break;
							case 1:
								mask = 84;
								break;
							case 2:
								mask = 88;
								break;
							case 3:
								mask = 120;
								break;
							case 4:
								mask = 87;
								break;
							case 5:
								mask = 24;
								break;
							default:
								mask = 27;
								break;
						}
						target[targetIndex] = (char) (current ^ (xorKey ^ mask));
						charIndex++;
						if (salt != 0) {
							pending = 1;
							break;
						}
						xorKey = salt;
						target = buffer;
						targetIndex = salt;
					}
				}
			}
		}
	}
}
