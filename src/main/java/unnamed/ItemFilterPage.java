/*
 * Editor page that collects a record's settings from widgets and saves it through the repository.
 * The constructor fills the key choices from repository sources and takes the source names from
 * the session editor. Choosing a key in the combo rebuilds the second list from records stored
 * under that key. writeTo copies widget values into the record, and apply saves it and shows any
 * service error in a dialog.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;
import app.dialog.SessionState;
import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.Counter;
import shop.TextField;
import shop.Widgets;
import shop.ValueGroup;

import tobject.TObject;

public class ItemFilterPage extends BaseEditor {
	private static final String[] LABELS = strings();
	
	private final ArrayList<String> sourceNames = new ArrayList<>();
	/**
	 * keyNames and keyValues are filled together, so the combo's index i selects keyValues at
	 * index i.
	 */
	private final ArrayList<String> keyNames = new ArrayList<>();
	private final ArrayList<String> selectedNames = new ArrayList<>();
	private final ArrayList<String> keyValues = new ArrayList<>();
	private final String caption;
	private ValueGroup sourceList;
	private CheckBoxField enabledBox;
	private ComboField keyCombo;
	private CheckBoxField archiveBox;
	private ValueGroup selectedList;
	private TextField filterText;

	public ItemFilterPage(Session2 editor, String title) throws ServiceException {
		super(editor);
		this.caption = title;
		this.loadSources();
		this.sourceNames.addAll(editor.availableOptions());
		this.setTitle(LABELS[6]);
		this.setMessage(LABELS[5]);
		this.setResizable(true);
	}

	private void loadSources() throws ServiceException {
		String state = SessionState.getPendingKey();
		Iterator iterator = Repository.sources().iterator();

		while(iterator.hasNext()) {
			TObject opt = (TObject)iterator.next();
			String envProfile = opt.get(LABELS[21]);
			String locked = opt.get(LABELS[9]);
			// A source is offered only when its profile field differs from one excluded label and
			// its lock field matches neither of two others, all compared case-insensitively.
			if (!envProfile.equalsIgnoreCase(LABELS[34]) && !locked.equalsIgnoreCase(LABELS[23]) && !locked.equalsIgnoreCase(LABELS[2])) {
				this.keyNames.add(envProfile);
				this.keyValues.add(opt.get(LABELS[31]));
			}

			// When a pending session key exists, the loop stops after the first source, whether or
			// not that source was added.
			if (state != null) {
				break;
			}
		}

	}

	private void refreshSelection() throws ServiceException {
		int idx = this.keyCombo.getSelectionIndex();
		String kId = this.keyValues.get(idx);
		// The previous names are cleared before the lookup, so a failed lookup leaves this list
		// empty.
		this.selectedNames.clear();
		Repository.byKey(kId).stream().filter((o) -> {
			// Records whose field equals any of the listed labels are skipped, and each remaining
			// record adds one name.
			return !o.equalsAny(LABELS[27], new String[]{LABELS[24]});
		}).forEach((o) -> {
			this.selectedNames.add(o.get(LABELS[33]));
		});
	}

	@Override
	protected void createContents(Composite parent) {
		Composite group = Widgets.createComposite(parent, 2);
		this.sourceList = new ValueGroup(group, this.sourceNames, LABELS[32], 5);
		this.sourceList.add(this.caption);
		this.sourceList.setHorizontalSpan(2);
		this.keyCombo = new ComboField(group, LABELS[1], this.keyNames, "");
		this.keyCombo.addListener(13, (Listener & Serializable) (e) -> {
			try {
				this.refreshSelection();
				// On a service error the widget keeps its old values, because setValues is never
				// reached.
				this.selectedList.setValues(this.selectedNames);
			} catch (ServiceException ex) {
				Widgets.showError(ex.getMessage());
			}

		});
		String state = SessionState.getPendingKey();
		this.selectedList = new ValueGroup(group, this.selectedNames, LABELS[25], 5);
		this.selectedList.setHorizontalSpan(2);
		this.filterText = new TextField(group, LABELS[28], "", 250);
		this.filterText.addListener(24, (Listener & Serializable) (e) -> {
			// The selected-names list follows the text field's enabled state whenever the text
			// field fires this event.
			this.selectedList.setEnabled(this.filterText.isEnabled());
		});
		this.enabledBox = new CheckBoxField(group, LABELS[26], false);
		this.archiveBox = new CheckBoxField(group, LABELS[18], false);
		// A pending session key bumps the shared counter once each time the contents are built.
		if (state != null) {
			int count = Counter.get();
			count++;
			Counter.set(count);
		}
	}

	@Override
	protected boolean writeTo(TObject o) {
		// The source text and both yes/no boxes are always written. The key, the selection and the
		// filter are written only when they hold a value.
		o.put(LABELS[17], this.sourceList.getText());
		o.put(LABELS[19], this.enabledBox.formatValue(Answer.YES_NO));

		if (this.hasValue(this.keyCombo)) {
			o.put(LABELS[11], this.keyCombo.getValue());
		}

		if (this.hasValue(this.selectedList)) {
			o.put(LABELS[10], this.selectedList.getText());
		}

		if (!this.filterText.isEmpty()) {
			// The filter is stored with a fixed label prepended to the typed text.
			o.put(LABELS[14], LABELS[7] + this.filterText.getText());
		}

		o.put(LABELS[29], this.archiveBox.formatValue(Answer.YES_NO));

		return true;
	}

	@Override
	protected boolean apply() {
		if (!this.writeTo(this.record)) {
			return false;
		} else {
			try {
				// The saved record returned by the repository becomes the page result. A failure
				// shows the message and keeps the page open by returning false.
				this.setResult(Repository.save(this.record));
				return true;
			} catch (ServiceException ex) {
				Widgets.showError(ex.getMessage());
				return false;
			}
		}
	}

	private static String[] strings() {
		String[] arr = new String[35];
		int count = decode(arr, 0, "", 34, 25);
		decode(arr, count, "", 11, 91);
		return arr;
	}

	// Each entry is preceded by its length; the first length is passed in. Characters are XOR-masked with the block key.
	private static int decode(String[] arr, int count, String blob, int length, int key) {
		int pos = -1;

		while(true) {
			pos++;
			char[] chars = blob.substring(pos, pos + length).toCharArray();
			int i = 0;

			do {
				int mask;
				switch(i % 7) {
				case 0:
					mask = 40;
					break;
				case 1:
					mask = 21;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 71;
					break;
				case 4:
					mask = 3;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 12;
					break;
				}

				chars[i] = (char)(chars[i] ^ (key ^ mask));
				i++;
			} while(i < chars.length);

			arr[count++] = new String(chars).intern();
			pos += length;
			if (pos >= blob.length()) {
				return count;
			}

			length = blob.charAt(pos);
		}
	}
}
