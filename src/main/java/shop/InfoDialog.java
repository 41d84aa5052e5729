/*
 * Shows a dialog whose OK action stays disabled until the user ticks a single checkbox, and
 * reports through apply whether that box is checked. The listener keeps the OK state in step with
 * the checkbox, and apply reads the checkbox that createContents stores in a field.
 */
package shop;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

public class InfoDialog extends BaseEditor {

	private final static String[] strings;

	// Decodes the packed string table.
	static {
		final String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 25;
		int position = -1;
		int salt = 31;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 57;
					break;
				case 4:
					mask = 48;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 7;
					break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) break;
			packed = "";
			packedLength = "".length();
			chunkLength = 30;
			position = -1;
			salt = 19;
			lastPart = true;
		}
		strings = decoded;
	}

	private CheckBoxField content;

	public InfoDialog(final String title) {
		super(strings[6]);
		setDescription(title);
		// initialize runs before the width is set, which is the order the dialog's setup follows.
		initialize();
		setWidth(480);
	}

	@Override
	protected void createContents(final Composite composite) {
		
		final CheckBoxField setting = new CheckBoxField(Widgets.createComposite(composite, 2), strings[0], false);
		content = setting;	
		// Event type 13 is SWT.Selection; the intersection cast makes the lambda serializable as
		// well as a Listener.
		setting.addListener(13, (Listener & Serializable) 
                event -> setOkEnabled(setting.isChecked())
                );
		// OK starts disabled because the checkbox is created unchecked.
		setOkEnabled(false);
	}

	@Override
	protected boolean apply() {
		// Relies on createContents having run first, since content is set only there.
		return content.isChecked();
	}
	
	private static IllegalArgumentException passThrough(final IllegalArgumentException e) {
		return e;
	}
}
