/*
 * Shows a short table, seven visible rows, of the results held by a SessionState, and keeps a row
 * if matchesAny finds a match on either of two columns. Unlike the other pages, it starts an
 * ActionRunner for background loading and reads context.results without asking the session to load
 * it first.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import app.dialog.SessionState;
import shop.ActionRunner;
import shop.BasePanel;
import shop.PageContext;
import tobject.TObject;
import tobject.TResult;

class ResultPage extends BasePanel {

	ResultPage(SessionState settings, Composite parent, PageContext context) {
		super(parent, context);
		this.context = settings;
	}

	@Override
	protected void init() {
		createTable();
		setVisibleRows(7);
	}

	@Override
	protected TResult loadResult() {
		// Returns whatever the session currently holds and does not call loadResults itself.
		return context.results;
	}

	@Override
	protected boolean accepts(TObject object) {
		return matchesAny(object, new String[] { strings[2], strings[0] });
	}

	@Override
	protected void createDetails(Composite parent, TObject selected) {

	}

	@Override
	protected void startBackgroundLoad() {
		// The ActionRunner gets this panel and a name from strings, and start() is called right
		// away when the background load begins.
		new ActionRunner(this, strings[1]).start();
	}

	@Override
	public void onSelect(TObject object) {
	}

	@Override
	public void onNew() {
	}

	@Override
	public void onDelete(TObject object) {
	}

	final SessionState context;

	private static final String[] strings;
	// Decodes the packed string table: a first chunk of 11 chars, then chunks prefixed by their length.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 11;
		int pos = -1;
		int[] keys = { 51, 67, 100, 17, 2, 43, 62 };
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				// A fixed 17 takes the place of a per-part seed, since this table has only one
				// part.
				chars[j] ^= 17 ^ keys[j % 7];
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// With a single part, the loop ends as soon as pos reaches the end of packed, after
			// the last chunk is read.
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		strings = decoded;
	}
}
