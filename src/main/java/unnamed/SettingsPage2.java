/*
 * A settings panel whose table rows, editor choices and status text all live on its owning
 * OptionsTabPanel. init places three combo fields and a button on the toolbar and stores two of
 * the combos on the owner. loadResult reads the integer values of those two combos, passes them
 * with the status text to owner.showEditor and returns the owner's tagRows. Pressing the button
 * saves the chosen status in AppBootstrap.settings under the input tag's id and reloads. Labels
 * and keys all come from a string table built once in the static initializer.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import app.AppBootstrap;
import shop.BasePanel;
import shop.Colors;
import shop.ComboField;
import shop.DateFormats;
import shop.LabelField;
import shop.PageContext;
import shop.Widgets;
import shop.func.ValueFormatter;
import tobject.TObject;
import tobject.TResult;

class SettingsPage2 extends BasePanel {
	final OptionsTabPanel owner;
	final TObject input, params;

	/**
	 * Fields are assigned before the super call, so any overridden method reached from the base
	 * constructor already sees owner, input and params.
	 */
	SettingsPage2(OptionsTabPanel owner, Composite parent, PageContext context, TObject tag, TObject params) {
		this.owner = owner;
		this.input = tag;
		this.params = params;
		super(parent, context);
	}

	@Override
	protected void init() {
		// The table and toolbar must exist first, since the combos below are placed on
		// toolbar.composite.
		createTable();
		createToolbar();
		// Stored on the owner rather than locally because loadResult reads these two editors on
		// every reload.
		owner.secondaryEditor = new ComboField(toolbar.composite, strings[8], owner.choiceRows, "").setWidth(100);
		owner.primaryEditor = new ComboField(toolbar.composite, strings[15], owner.mappingRows, strings[1]).setWidth(100);
		var combo = new ComboField(toolbar.composite, strings[19], AppBootstrap.ignoredNames, owner.statusText).setWidth(100);
		var ok = Widgets.createButton(toolbar.composite);
		// The status text is copied to the owner before reload(true), so the loadResult that
		// follows passes the new value to showEditor.
		ok.addListener(13, (Listener & Serializable) event -> {
			owner.statusText = combo.getText();
			var tag = input.getLong(strings[0]);
			AppBootstrap.settings.put(tag, owner.statusText);
			reload(true);
		});
	}

	@Override
	protected TResult loadResult() {
		var file = params.get(strings[21]);
		var type = owner.primaryEditor.getIntValue().intValue();
		var format = owner.secondaryEditor.getIntValue().intValue();
		// The result is owner.tagRows, so this page's table shows whatever the owner holds after
		// showEditor returns.
		owner.showEditor(file, type, format, owner.statusText);
		return owner.tagRows;
	}

	@Override
	public void onSelect(TObject row) {
	}

	@Override
	public void onDelete(TObject row) {
	}

	@Override
	public void onNew() {
	}

	@Override
	protected boolean accepts(TObject row) {
		return true;
	}

	@Override
	protected void createDetails(Composite parent, TObject tag) {
		Composite comp;
		// The grid has two columns, so each label created below sits beside its value.
		comp = Widgets.createGrid(createColumns(1), 2);
		new LabelField(comp, strings[17],
				ValueFormatter.format(tag.get(strings[13]))).autoSize();
		DateFormats.showContent(owner.entries, comp, tag.get(strings[2]));
		Widgets.createLabel(comp, strings[5]);
		var txt = new Text(comp, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		var gd = new GridData(GridData.FILL_HORIZONTAL);
		txt.setLayoutData(gd);
		txt.setText(tag.get(strings[4]));
		Widgets.setHeight(txt, 40);
	}

	@Override
	public String formatValue(TObject row, String column) {
		if (column.equalsIgnoreCase(strings[10])) {
			return ValueFormatter.format(row.get(column));
		}
		return row.get(column);
	}

	@Override
	protected Color getForeground(TObject row, String column) {
		// Only one column is styled; a row matching strings[7] turns red before the yellow test is
		// reached, and every other column gets null.
		if (column.equalsIgnoreCase(strings[20])) {
			if (row.equalsAny(strings[7], "", "", "")) {
				return Colors.RED.getColor();
			}
			if (row.equalsAny(strings[14], new String[]{""})) {
				return Colors.YELLOW2.getColor();
			}
			return Colors.BLACK.getColor();
		}
		return null;
	}

	@Override
	protected Color getBackground(TObject row, String column) {
		if (column.equalsIgnoreCase(strings[20])) {
			return Colors.WHITE.getColor();
		}
		return null;
	}

	@Override
	protected Font getFont(TObject row, String column) {
		if (column.equalsIgnoreCase(strings[20])) {
			return boldFont;
		}
		return null;
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this, owner.entries).start();
	}

    private static final String[] strings;

    // decodes the string table from two encoded blocks, each with its own xor key
    static {
        // Twenty-two slots are filled in order; decodedIndex advances once per segment across both
        // blocks.
        String[] decoded = new String[22];
        int decodedIndex = 0;
        String encoded = "";
        int length = encoded.length();
        int segmentLength = 2;
        int key = 121;
        boolean secondPart = false;
        int i = -1;
        while (true) {
            i++;
            String segment = encoded.substring(i, i + segmentLength);
            char[] chars = segment.toCharArray();
            int j = 0;
            do {
                // Each char is xored with the block key and with one of seven values chosen by its
                // position modulo 7, so the pattern repeats every seven chars.
                chars[j] ^= key ^ ((j % 7) != 0 ? ((j % 7) != 1 ? ((j % 7) != 2 ? ((j % 7) != 3 ? ((j % 7) != 4 ? ((j % 7) != 5 ? 18 : 12) : 110) : 64) : 60) : 13) : 30);
                j++;
            } while (j < chars.length);
            decoded[decodedIndex++] = new String(chars).intern();
            if ((i += segmentLength) < length) {
                // The char right after a segment gives the next segment's length; the loop's i++
                // then steps past that length char.
                segmentLength = encoded.charAt(i);
                continue;
            }
            // The end of the first block switches to the second, with its own key and starting
            // length; the end of the second block stops the loop.
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            segmentLength = 5;
            key = 29;
            secondPart = true;
            i = -1;
        }
        strings = decoded;
    }
}
