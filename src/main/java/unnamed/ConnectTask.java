package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.ActionRunner;
import shop.BasePanel;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

class ConnectTask extends BasePanel {

	final TObject settings;
	final ServerGroupTab owner;
	private static final String[] lookupStrings;

	ConnectTask(ServerGroupTab group,	Composite composite, String[] strings, EnumSet enumSet, TObject settings)
	{
		this.owner = group;
		this.settings = settings;
		super(composite, strings, enumSet);
	}

	@Override
	protected void init() {
		setVisibleRows(8);
	}

	@Override
	protected TObject createTemplate()
	{
		return owner.owner.entries.newObject(lookupStrings[0]);
	}

	@Override
	public void onNew() {
	}

	@Override
	protected TResult loadResult() {
		try {
			return owner.owner.entries.listFor(settings.get(lookupStrings[2]));
		} catch (ServiceException ex) {
			Widgets.showError(ex.getMessage());
		}
		return null;
	}

	@Override
	public void onSelect(TObject entity) {
	}

	@Override
	public void onDelete(TObject entity) {
	}

	@Override
	protected void startBackgroundLoad() {
		new ActionRunner(this, lookupStrings[1], owner.owner.entries.getConnection()).start();
	}

	@Override
	protected boolean accepts(TObject entity) {
		return true;
	}

	@Override
	protected void createDetails(Composite miscTab, TObject entity) {
	}

	static {
		String[] strings = new String[3];
		// each entry is preceded by its length; the first entry is 7 long
		final String lookupBlob = "";
		int n = 0;
		int pos = -1;
		int len = 7;
		while (true) {
			pos++;
			// extract lookupStrings from lookupBlob
			char[] source = lookupBlob.substring(pos, pos + len).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0: key = 72; break;
					case 1: key = 24; break;
					case 2: key = 105; break;
					case 3: key = 125; break;
					case 4: key = 34; break;
					case 5: key = 6; break;
					default: key = 105; break;
				}
				source[j] = (char) (source[j] ^ (21 ^ key));
				j++;
			} while (j < source.length);
			strings[n++] = new String(source).intern();
			pos += len;
			if (pos < lookupBlob.length()) {
				len = lookupBlob.charAt(pos);
			} else {
				lookupStrings = strings;
				break;
			}
		}
	}

}
