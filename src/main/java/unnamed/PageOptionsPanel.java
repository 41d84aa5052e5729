/*
 * Implements a dialog editor for page options: it shows one value from the source object
 * read-only, lets the user edit an amount and a check box, and saves the combined object through
 * the session. The constructor sets the dialog's size and texts. createContents builds the fields.
 * writeTo copies validated field values and two source values into the object being saved. apply
 * runs fillObject on editObject, then calls session.savePageOptions and reports any
 * ServiceException as an error.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import app.Answer;

import shop.BaseEditor;
import shop.CheckBoxField;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;

public class PageOptionsPanel extends BaseEditor {
	/**
	 * Set only in createContents, so writeTo must not run before the contents have been built.
	 */
	private TextField amountField;
	/**
	 * Only read from: its values seed the fields and are copied into the saved object, but nothing
	 * here modifies it.
	 */
	private final TObject sourceObject;
	private CheckBoxField flagField;
	private static final String[] STRINGS;

	// Decodes the string table
	static {
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\t';
		int position = -1;
		outer: while (true) {
			int seed = 3;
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
									chunkLength = '\t';
									position = -1;
									break;
							}
							seed = 81;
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
								mask = 50;
								break;
							case 1:
								mask = 51;
								break;
							case 2:
								mask = 29;
								break;
							case 3:
								mask = 52;
								break;
							case 4:
								mask = 10;
								break;
							case 5:
								mask = 29;
								break;
							default:
								mask = 98;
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

	public PageOptionsPanel(Session2 session, TObject sourceObject) {
		super(session);
		this.sourceObject = sourceObject;
		setWidth(800);
		setResizable(true);
		setMessage(STRINGS[7]);
		setTitle(STRINGS[9]);
	}

	@Override
	public void createContents(Composite p) {
		Composite grp = Widgets.createComposite(p, 2);

		new TextField(grp, STRINGS[10], sourceObject.get(STRINGS[11]));
		// The only editable text field; it starts from the source object's value, and validate on
		// it decides whether writeTo proceeds.
		amountField = new TextField(grp, STRINGS[1], sourceObject.get(STRINGS[8]), 250).editable();
		// Starts unchecked whatever the source object holds, so the saved value reflects only the
		// user's choice.
		flagField = new CheckBoxField(grp, STRINGS[2], false);
	}

	@Override
	protected boolean writeTo(TObject po) {
		// Returns before any put, so a failed validation leaves po untouched.
		if (!validate(amountField)) {
			return false;
		}

		po.put(STRINGS[3], amountField.getValue());
		// Uses the same key as the read-only field above, so the saved object carries the value
		// the user was shown.
		po.put(STRINGS[0], sourceObject.get(STRINGS[11]));
		po.put(STRINGS[4], sourceObject.get(STRINGS[5]));
		// The check box state is stored in the Answer.YES_NO format rather than as a raw boolean.
		po.put(STRINGS[6], flagField.formatValue(Answer.YES_NO));

		return true;
	}

	@Override
	protected boolean apply() {
		// When fillObject reports false, the session is never contacted and false is returned.
		if (!fillObject(editObject)) {
			return false;
		}

		try {
			// The session's return value becomes the dialog result, set only when the save
			// succeeds.
			setResult(session.savePageOptions(editObject));

			return true;
		} catch (ServiceException ex) {
			// The service's message is shown to the user, and the exception is converted into a
			// false return instead of propagating.
			Widgets.showError(ex.getMessage());
			return false;
		}
	}
}
