package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

import app.AppBootstrap;
import shop.BasePanel;
import tobject.TObject;
import tobject.TResult;

class ToolbarPanel extends BasePanel {
	final TObject target;
	final PanelHandler handler;

	ToolbarPanel(PanelHandler handler, Composite parent, String[] strings, EnumSet set, TObject object) {
		// set before the base constructor runs, which may call back into this panel
		this.handler = handler;
		this.target = object;
		super(parent, strings, set);
	}

	@Override
	protected void init() {
		ToolItem retrieveItem = addToolItem(stringTable[4]);
		TObject object = target;
		retrieveItem.addListener(SWT.Selection, 
				(Listener & Serializable) e -> {
					int id = object.getInt(stringTable[6]);
					ValidityCheck v = new ValidityCheck(id);
					boolean isSaved = v.execute();
					reload(isSaved);
					handler.listPanel.reload(isSaved);
		});
		setVisibleRows(10);
	}

	@Override
	protected TResult loadResult() {
		TResult result = AppBootstrap.settings.getFor(target.getInt(stringTable[3]));
		result.sortBy(stringTable[9]);
		return result;
	}

	@Override
	protected void startBackgroundLoad() {
		
	}

	@Override
	protected boolean accepts(TObject object) {
		return true;
	}

	@Override
	public void onNew() {
		
	}

	@Override
	public void onSelect(TObject object) {

		
	}

	@Override
	public void onDelete(TObject object) {
		
	}

	@Override
	protected void createDetails(Composite container, TObject object) {

		
	}
	
    private static final String[] stringTable = new String[11];

    // decodes the string table from two encoded blobs
    static {
        int stringIndex = 0;
        String encodedBlob = "";
        int i = "".length();

        char chunkSize = ' ';
        int position = -1;
        l1: while (true) {
            int decodeKey = 107;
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
                    case 0: keyByte = 55; break;
                    case 1: keyByte = 88; break;
                    case 2: keyByte = 72; break;
                    case 3: keyByte = 122; break;
                    case 4: keyByte = 44; break;
                    case 5: keyByte = 38; break;
                    default: keyByte = 4; break;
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
                    chunkSize = '\u0005';
                    position = -1;
                    break;
                }
                decodeKey = 15;
                position++;
                chunk = encodedBlob.substring(position, position + chunkSize);
                state = 0;
            }
        }
    }
}
