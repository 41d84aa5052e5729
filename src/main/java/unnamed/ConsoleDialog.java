/*
 * Shows a session's console lines in a read-only, wrapping text area inside an 800 by 600 dialog.
 * The constructor fetches the lines from the session once, and createDialogArea later writes them
 * into the text widget. If the fetch throws a ServiceException, the list keeps its initial empty
 * value and the text area stays blank.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import shop.BaseDialog2;
import shop.Colors;
import shop.Fonts;
import shop.Widgets;

class ConsoleDialog extends BaseDialog2 {

	private static final String title;

	/**
	 * Starts empty so that a failed fetch in the constructor still leaves a list to iterate.
	 */
	ArrayList<String> lines = new ArrayList<>();

	static {

		// decodes the dialog title, XOR-masked with a fixed key and a 7-value cycle
		var chars = "".toCharArray();
		var index = 0;
		var key = 15;
		do {

			chars[index] = (char) (chars[index] ^ (key ^ (index % 7 < 4 ? (index % 7 < 2 ? (index % 7 < 1 ? 84 : 7) : (index % 7 < 3 ? 32 : 52)) : (index % 7 < 5 ? 106 : (index % 7 < 6 ? 84 : 82)))));
			index++;
		} while (index < chars.length);
		title = new String(chars).intern();
	}

	ConsoleDialog(Session2 session) {
		super(title, 800, 600);

		try {

			this.lines = session.getConsoleLines();
		} catch (ServiceException e) {
		}
	}

	protected Control createDialogArea(Composite parent) {
		var content = Widgets.createFillComposite(parent, 1);
		var text = new Text(content, 768 | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);

		text.setLayoutData(new GridData(452 * 4));
		for (var s : lines) {

			text.append(s);
			// The separator follows every line, including the last, so the text ends with a
			// trailing line break.
			text.append(System.lineSeparator());

		}
		text.setFont(Fonts.CONSOLE2.getFont());

		text.setBackground(Colors.LIGHTBGR.getColor());
		text.setForeground(Widgets.color(2));
		return content;
	}

}
