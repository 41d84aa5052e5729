/*
 * Opens a 1024 by 768 dialog for the given name and hands its content area to a SummaryPage. The
 * add flag decides two things: the title prefix, chosen from strings[0] or strings[3], and the
 * label array passed on. That array holds six labels when editing and five otherwise. All titles
 * and labels come from the strings table, which is filled once in the static block before any
 * dialog is built.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.Widgets;

import tobject.TResult;

class OptionsDialog extends BaseDialog2 {

	final String name;
	TResult result;
	final boolean editing;
	final OptionsTabPanel owner;

	private static final String[] strings;

	static {

		// decodes the string table: length-prefixed chunks, each XOR-masked with a per-block key and a 7-value cycle
		var decoded = new String[14];
		var count = 0;
		var data = "";
		var length = data.length();
		int chunkLength = 7, position = -1, key = 37;
		var lastBlock = false;
		while (true) {

			// Skips the length character that sits before each chunk after the first. A block
			// starts at position -1, so its first chunk begins at index 0.
			position++;
			var chars = data.substring(position, position + chunkLength).toCharArray();
			var index = 0;
			do {

				chars[index] = (char) (chars[index] ^ (key ^ (index % 7 < 4 ? (index % 7 < 2 ? (index % 7 < 1 ? 119 : 6) : (index % 7 < 3 ? 85 : 124)) : (index % 7 < 5 ? 43 : (index % 7 < 6 ? 30 : 2)))));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// After a chunk, position points at the next length character. For example, a
			// seven-character chunk at 0 to 6 leaves position at 7, charAt(7) gives the next
			// length, and the next loop begins that chunk at 8.
			if ((position += chunkLength) < length) {

				chunkLength = data.charAt(position);
				continue;
			}
			// Two blocks are read in turn, each with its own first chunk length and key.
			if (lastBlock)
				break;
			lastBlock = true;
			data = "";
			length = data.length();
			chunkLength = 3;
			position = -1;
			key = 75;
		}
		strings = decoded;
	}

	OptionsDialog(OptionsTabPanel owner, String def, boolean add) {
		super((add ? strings[0] : strings[3]) + strings[12] + def, 1024, 768);
		this.owner = owner;
		this.name = def;
		this.editing = add;
	}

	public final int open() {

		return super.open();
	}

	protected Control createDialogArea(Composite parent) {

		var content = Widgets.createFillComposite(parent, 1);
		var editLabels = new String[] { strings[4], strings[5], strings[8], strings[1], strings[11], strings[13] };
		var viewLabels = new String[] { strings[7], strings[2], strings[6], strings[10], strings[9] };

		new SummaryPage(this, content, editing ? editLabels : viewLabels);

		return content;
	}

}
