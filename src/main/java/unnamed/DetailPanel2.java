/*
 * Shows every object the context's service lists in a toolbar panel, with no filtering, and lets
 * the user add, edit and delete them. Each selected object's details go in a group whose controls
 * the context builds. After a dialog or a delete, the list is reloaded. Service failures show an
 * error box instead of propagating.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePanel;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class DetailPanel2 extends BasePanel {

	final PanelContext2 context;

	DetailPanel2(PanelContext2 context, Composite parent, String[] actions) {
		// the field is set before the base constructor runs, which may already call the overrides
		this.context = context;
		super(parent, actions);
	}

	@Override
	protected void init() {
		createToolbar();
	}

	@Override
	protected TResult loadResult() {
		try {
			return context.service.listAll();
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
		}
		// Reached only after a failed load, so the base class gets null once the error has been
		// shown.
		return null;
	}

	@Override
	protected TObject createTemplate() {
		return context.service.createObject(strings[1]);
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this, context.service).start();
	}

	@Override
	public String formatValue(TObject object, String s) {
		s = super.cellText(object, s);
		return s;
	}

	@Override
	protected boolean accepts(TObject object) {
		// No filter: every loaded object is kept.
		return true;
	}

	@Override
	public void onNew() {
		SettingsLoader2 loader = new SettingsLoader2(context.service);
		if(loader.open()){
			// A row is selected only when the dialog was confirmed, using a value taken from the
			// dialog's result.
			selectRow(strings[4], loader.getResult().get(strings[3]));
		}
	}

	@Override
	public void onSelect(TObject object) {
		// The saver dialog's return value is passed straight to reload, so what the edit reports
		// decides the refresh.
		reload(new ObjectSaver(object, context.service).open());
	}

	@Override
	public void onDelete(TObject object) {
		// The text form goes into the confirmation prompt, while the raw value under the same key
		// identifies the object to delete.
		String name = object.getAsText(strings[3]);
		if(Widgets.confirm(strings[2] + name)){
			try {
				context.service.delete(object.get(strings[3]));
				// Reloads only after a successful delete; on a ServiceException the list stays as
				// it was.
				reload(true);
			} catch (ServiceException e) {
				Widgets.showError(e.getMessage());
			}
		}
	}

	@Override
	protected void createDetails(Composite parent, TObject object) {
		Composite composite = Widgets.createGroup(parent, strings[0], 1);
		context.createControls(composite, object);
	}

	private static final String[] strings;
	
	// decodes the string constants of this class
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 19;
		int key = 87;
		boolean lastPart = false;
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles every seven characters of a chunk and is XORed together with the
				// current key.
				switch (index % 7) {
					case 0:
						mask = 108;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 53;
						break;
					case 3:
						mask = 123;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 44;
						break;
					default:
						mask = 7;
						break;
				}
				chars[index] ^= key ^ mask;
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length) {
				// The character after each chunk gives the next chunk's length; when the data runs
				// out, a second part with its own key and start length is read once, then the loop
				// ends.
				chunkLength = data.charAt(position);
			} else if (!lastPart) {
				lastPart = true;
				data = "";
				length = data.length();
				chunkLength = 13;
				key = 44;
				position = -1;
			} else {
				break;
			}
		}
		strings = decoded;
	}
}
