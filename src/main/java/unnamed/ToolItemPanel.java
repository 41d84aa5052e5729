/*
 * Lists search results for one object given at construction, with a single toolbar item that
 * reloads the list from a fetch on that object. The new, select, delete and details hooks do
 * nothing, and every result is accepted. Cell text is the object's raw value under each column
 * key.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

import shop.ActionRunner;
import shop.BasePanel;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ToolItemPanel extends BasePanel {

	final TObject object;
	final AppContext context;

	ToolItemPanel(AppContext context, Composite parent, String[] actions, EnumSet skip, TObject object) {
		// the fields are set before the base constructor runs, which may already call the overrides
		this.context = context;
		this.object = object;
		super(parent, actions, skip);
	}
	
	@Override
	public void onNew() {
		// empty
	}

	@Override
	public void onSelect(TObject saved) {
		// empty
	}

	@Override
	public void onDelete(TObject object) {
		// empty
	}

	@Override
	protected void createDetails(Composite parent, TObject assets) {
		// empty
	}

	@Override
	protected boolean accepts(TObject object) {
		return true;
	}

	@Override
	protected void init() {
		ToolItem load = addToolItem(strings[4]);
		// The local copy gives the listener lambda the object itself rather than going through
		// this.
		TObject object = this.object;
		// The intersection cast makes the lambda serializable as well as a Listener.
		load.addListener(SWT.Selection, (Listener & Serializable) e -> {
			try {
				// The fetch result decides the reload; a ServiceException shows an error and
				// leaves the list unchanged.
				reload(new ObjectFetcher(object.get(strings[2]), context.service).execute());
			} catch (ServiceException ex) {
				Widgets.showError(ex.getMessage());
			}
		});
		setVisibleRows(8);
	}

	@Override
	protected TResult loadResult() {
		try {
			return context.service.search(object.get(strings[5]));
		} catch (ServiceException e) {
			// A failed search yields null with no message, while the toolbar action reports its
			// error.
			return null;
		}
	}

	@Override
	protected String formatValue(TObject object, String s) {
		return object.get(s);
	}

	@Override
	protected void startBackgroundLoad() {
		// The background runner gets a string constant here, not the service.
		new ActionRunner(this, strings[8]).start();
	}

	private static final String[] strings;

	// decodes the string constants of this class
	static {
		String[] decoded = new String[11];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 11;
		int key = 9;
		boolean lastPart = false;
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven characters of a chunk and is XORed with the key.
				switch (index % 7) {
					case 0:
						mask = 116;
						break;
					case 1:
						mask = 35;
						break;
					case 2:
						mask = 77;
						break;
					case 3:
						mask = 117;
						break;
					case 4:
						mask = 18;
						break;
					case 5:
						mask = 88;
						break;
					default:
						mask = 48;
						break;
				}
				chars[index] ^= key ^ mask;
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length) {
				// After each chunk, the next character sets the following chunk's length; a second
				// part with its own key is read once before the loop stops.
				chunkLength = data.charAt(position);
			} else if (!lastPart) {
				lastPart = true;
				data = "";
				length = data.length();
				chunkLength = 2;
				key = 78;
				position = -1;
			} else {
				break;
			}
		}
		strings = decoded;
	}
}
