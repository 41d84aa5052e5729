/*
 * Shows a read-only list of reports taken from the parent view's store. Rows come from
 * loadReports, templates come from the store's newRow, and background loading is started on an
 * ActionRunner given this panel and a label from the string table. Every object is accepted, and
 * the new, select, delete and detail hooks do nothing. The static initializer fills the string
 * table when the class is initialised, before any instance method can read it.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.ActionRunner;
import shop.BasePanel;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ResultPage3 extends BasePanel {

	/**
	 * The owning report view; its parent's store supplies both the rows and the row template.
	 */
	final ReportView context;

	ResultPage3(ReportView reportView, Composite parent, String[] columns, EnumSet options)
	{
		// Assigned ahead of the super call, so the field is already set while the superclass
		// constructor runs.
		context = reportView;
		
		super(parent, columns, options);
		
	}
	
	@Override
	protected void init()
	{
		
	}

	@Override
	protected TObject createTemplate()
	{
		return this.context.parent.store.newRow(STRINGS[ 1 ] );
	}

	@Override
	protected TResult loadResult()
	{
		// On a ServiceException the message is shown to the user and null is returned in place of
		// a result.
		try {
			return this.context.parent.store.loadReports();
		} catch (ServiceException d) {
			Widgets.showError( d.getMessage() );
		}
		return null;
	}

	@Override
	protected void startBackgroundLoad()
	{
		new ActionRunner( this, STRINGS[ 0 ] ).start();
	}


	@Override
	protected boolean accepts(TObject object)
	{
		// No filtering: every loaded object is kept.
		return true;
	}


	@Override
	public void onNew()
	{
		
	}
	
	
	@Override
	public void onSelect(TObject object)
	{

	}
	
	
	@Override
	public void onDelete(TObject object)
	{
		
	}

	
	@Override
	protected void createDetails(Composite parent, TObject object)
	{

	}

	/**
	 * Holds two entries, written in order by the static initializer below.
	 */
	private static final String STRINGS[];
	// Decodes the string table used by this page
	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		// The first chunk's length is the initial chunkLength value; every later chunk is preceded
		// by one character giving its length, which the pos++ at the top of the loop skips.
		outer: while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			int charCount = chars.length;
			int xorKey = 18;
			boolean checkEnd = chars.length > 1;
			while (true) {
				if (!checkEnd) {
					int mixKey = xorKey;
					int charIndex = index;
					while (true) {
						int mask;
						switch (index % 7) {
						case 0:
							mask = 23;
							break;
						case 1:
							mask = 98;
							break;
						case 2:
							mask = 70;
							break;
						case 3:
							mask = 9;
							break;
						case 4:
							mask = 94;
							break;
						case 5:
							mask = 42;
							break;
						default:
							mask = 87;
							break;
						}
						// Each character is XORed with the fixed key combined with a mask chosen
						// by its index mod 7, so index 8 uses the same mask as index 1.
						chars[charIndex] = (char) (chars[charIndex] ^ (mixKey ^ mask));
						index++;
						if (xorKey != 0) {
							break;
						}
						mixKey = xorKey;
						charIndex = xorKey;
					}
					checkEnd = true;
					continue;
				}
				if (charCount <= index) {
					String value = new String(chars).intern();
					decoded[count++] = value;
					// Stops once pos passes the end of the input, and only then publishes the
					// filled array as STRINGS.
					if ((pos += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(pos);
						break;
					}
					STRINGS = decoded;
					break outer;
				}
				checkEnd = false;
			}
		}
	}
}
