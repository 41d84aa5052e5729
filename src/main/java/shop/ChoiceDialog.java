/*
 * Wraps a BaseEditor dialog that shows one radio button per option row and records which one was
 * picked. The constructor turns the preselected position into a zero-based index. createContents
 * builds the buttons with that index selected. apply copies the index of the checked button back,
 * so getSelection reports the user's choice once the dialog has applied it.
 */
package shop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * Asks the user to pick one of several options, shown as radio buttons. Each row of the options
 * is one choice, labelled with the row's first value.
 */
public class ChoiceDialog {

	private final TResult options;
	private final ArrayList<Button> buttons = new ArrayList<>();
	private int selection;
	private final BaseEditor dialog;

	/**
	 * @param title the title of the dialog
	 * @param options one row per choice
	 * @param preselect the position (from 1) of the choice selected at the start; null for the first
	 */
	public ChoiceDialog(String title, TResult options, Integer preselect) {
		this.options = options;
		// A null or out-of-range preselect falls back to index 0; for example, preselect 3 with 5
		// options gives index 2, and preselect 6 gives 0.
		this.selection = preselect == null || preselect < 1 || preselect > options.size() ? 0 : preselect - 1;
		this.dialog = new BaseEditor(title) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void createContents(Composite parent) {
				final Composite group = Widgets.createComposite(parent, 1);
				// Cleared so that rebuilding the contents leaves no stale buttons; the list size
				// also serves as the index of the button being added.
				buttons.clear();
				for (TObject option : ChoiceDialog.this.options) {
					final Button button = new Button(group, SWT.RADIO);
					button.setText(labelOf(option));
					button.setSelection(buttons.size() == selection);
					buttons.add(button);
				}
			}

			@Override
			protected boolean apply() {
				for (int i = 0; i < buttons.size(); i++) {
					if (buttons.get(i).getSelection()) {
						selection = i;
					}
				}
				return true;
			}
		};
	}

	public void setWidth(int width) {
		dialog.setWidth(width);
	}

	/** Shows the choices; true when the user confirmed one. */
	public boolean open() {
		return dialog.open();
	}

	/** The position (from 0) of the chosen option. */
	public int getSelection() {
		return selection;
	}

	private static String labelOf(TObject option) {
		final Iterator<Map.Entry<String, Property>> entries = option.iterator();
		// An option row with no entries gets an empty label.
		return entries.hasNext() ? entries.next().getValue().text : "";
	}
}
