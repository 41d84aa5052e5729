package unnamed;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import shop.BasePanel;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ObjectPanel extends BasePanel {
	final PanelHandler handler;

	ObjectPanel(PanelHandler handler, Composite parent, String[] strings) {
		// set before the base constructor runs, which may call back into this panel
		this.handler = handler;
		super(parent, strings);
	}

	@Override
	protected void init() {
		createToolbar();
	}

	@Override
	protected TResult loadResult() {
		return AppBootstrap.settings.getAll();
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this, this).start();
	}

	@Override
	protected boolean accepts(TObject object) {
		return true;
	}

	@Override
	public void onNew() {
		ObjectSettingsLoader loader = new ObjectSettingsLoader();
		if (loader.load()) {
			selectRow(stringTable[0], loader.getValues().get(stringTable[0]));
		}
	}

	@Override
	public void onSelect(TObject object) {
		ObjectSettingsLoader loader = new ObjectSettingsLoader(object);
		if (loader.load()) {
			selectRow(stringTable[0], loader.getValues().get(stringTable[0]));
		}
	}

	@Override
	public void onDelete(TObject object) {
		String localName = object.getAsText(stringTable[3]);
		if (Widgets.confirm(stringTable[4] + localName)) {
			AppBootstrap.settings.remove(object.getInt(stringTable[2]));
			reload(true);	
		}
	}
	
	@Override
	protected void createDetails(Composite container, TObject object) {
		Composite composite = Widgets.createGroup(container, stringTable[1], 1);
		handler.fillDetails(composite, object);
	}
	
    private static final String[] stringTable = new String[5];

    // decodes the string table from two encoded blobs
    static {
        int stringIndex = 0;
        String encodedBlob = "";
        int i = "".length();

        char chunkSize = '\u0004';
        int position = -1;
        l1: while (true) {
            int decodeKey = 58;
            position++;
            String chunk = encodedBlob.substring(position, position + chunkSize);
            int state = -1;
            while (true) {
                char[] charArray = chunk.toCharArray();
                int charArrayLength = charArray.length;
                int charIndex = 0;
                // chunks of at most one character are decoded before the length check
                boolean skipCheck = charArrayLength <= 1;
                while (skipCheck || charIndex < charArrayLength) {
                    skipCheck = false;
                    int keyByte;
                    switch (charIndex % 7) {
                    case 0: keyByte = 7; break;
                    case 1: keyByte = 35; break;
                    case 2: keyByte = 65; break;
                    case 3: keyByte = 116; break;
                    case 4: keyByte = 55; break;
                    case 5: keyByte = 50; break;
                    default: keyByte = 42; break;
                    }

                    charArray[charIndex] = (char) (charArray[charIndex] ^ (decodeKey ^ keyByte));
                    charIndex++;
                }

                String decoded = new String(charArray).intern();

                switch (state) {
                case 0:
                    stringTable[stringIndex++] = decoded;

                    position += chunkSize;
                    if (position < i) {
                        chunkSize = encodedBlob.charAt(position);
                        break;
                    }
                    break l1;
                default:
                    stringTable[stringIndex++] = decoded;

                    position += chunkSize;
                    if (position < i) {
                        chunkSize = encodedBlob.charAt(position);
                        continue l1;
                    }
                    encodedBlob = "";
                    i = "".length();
                    chunkSize = '\u0004';
                    position = -1;
                    break;
                }
                decodeKey = 46;
                position++;
                chunk = encodedBlob.substring(position, position + chunkSize);
                state = 0;
            }
        }
    }
}
