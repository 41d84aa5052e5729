/*
 * Manages a list of entries from the application store, with a dialog for creating entries, a
 * settings page for editing one, confirmed deletion, and a tabbed detail area. One column is shown
 * as yes or no, and one column takes its text colour from a boolean flag. Loading goes through the
 * store's loadEntries, and background loads run on an ActionRunner given the store. Row keys,
 * labels and column names are read from a string table that the static initializer fills.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BasePanel;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class TabbedPage extends BasePanel {

	final AppContext			context;
	
	TabbedPage( AppContext appContext, Composite parent, String[] columns )
	{
		// Set before the super call so that the context is available while the superclass
		// constructor runs.
		context = appContext;
		
		super( parent, columns );
		
	}
	
	@Override
	protected void init()
	{
		createToolbar();
	}

	@Override
	protected TObject createTemplate()
	{
		return this.context.store.newRow( STRINGS[ 8 ] );
	}

	@Override
	protected TResult loadResult()
	{
		try {
			// A ServiceException is reported through an error dialog, and null is then returned.
			return this.context.store.loadEntries();
		} catch (ServiceException d) {
			Widgets.showError( d.getMessage() );
		}
		return null;
	}

	@Override
	public String formatValue( TObject object, String column )
	{
		// The column name is compared without regard to case; any other column falls through to
		// the superclass cell text.
		if( column.equalsIgnoreCase( STRINGS[ 1 ] ) )
			return ( yesNo( object.getBool( column )) );
		return super.cellText(object, column);
	}
	
	
	@Override
	protected Color getForeground(TObject object, String column)
	{
		// Only this one column gets a colour derived from its boolean value; every other column
		// returns null.
		if( column.equalsIgnoreCase( STRINGS[ 2 ] ) ) {
			return ( flagColor( object.getBool( column ) ) );
        }
		
        return null;
	}


	@Override
	protected void startBackgroundLoad()
	{
		new shop.ActionRunner( this, this.context.store ).start();
	}


	@Override
	protected boolean accepts(TObject object)
	{
		return true;
	}


	@Override
	public void onNew()
	{
		// The dialog opens with an empty second argument; the row is selected only when open
		// reports success.
		ConfigTab Qd = new ConfigTab( this.context.store, "" );
		if( Qd.open() ) {
			var QPropsrow = Qd.getSelection();
			// The new row is found in the list by matching its key column value, which is read
			// from the dialog's selection.
			selectRow( STRINGS[ 7 ] , QPropsrow.get( STRINGS[ 7 ] ) );
		}
	}
	
	
	@Override
	public void onSelect(TObject object)
	{
		SettingsPage Qd = new SettingsPage( this.context.store, object );
		// The list reloads according to the value returned when the settings page closes.
		reload( Qd.open() );
	}
	
	
	@Override
	public void onDelete(TObject object)
	{
		String	sAlias = object.getAsText( STRINGS[ 0 ] );
		// The confirmation prompt is a fixed text followed by the entry's alias.
		if( Widgets.confirm( STRINGS[ 5 ] + sAlias ) ) {
			try {
				// The entry is deleted by its key value. On a ServiceException the error is shown
				// and the list is not reloaded.
				this.context.store.deleteEntry( object.get( STRINGS[ 7 ] ) ).execute();
				reload( true );
			} catch (ServiceException d) {
				Widgets.showError( d.getMessage() );
			}
		}
	}

	
	@Override
	protected void createDetails(Composite parent, TObject object)
	{
		TabFolder tbfLic = Widgets.createTabFolder( parent );
        
		TabItem tbi3 = new TabItem( tbfLic, SWT.NONE );
		tbi3.setText(STRINGS[3]);
		// The first tab is built outside the try, so it is present even when a later tab's builder
		// fails.
		tbi3.setControl( this.context.createMainTab( tbfLic , object ) );
		
		// A ServiceException from either builder stops the remaining tabs; a tab whose builder
		// threw keeps its label but has no control.
		try {
			TabItem tbi4 = new TabItem( tbfLic, SWT.NONE );
			tbi4.setText(STRINGS[6]);
			tbi4.setControl( this.context.createExtraTab( tbfLic , object ) );
			
			TabItem tbi5 = new TabItem( tbfLic, SWT.NONE );
			tbi5.setText(STRINGS[4]);
			tbi5.setControl( this.context.createOptionsTab( tbfLic , object ) );
			
		} catch (ServiceException d) {
		}
	}

	private static final String STRINGS[];
	// Decodes the string table used by this page
	static {
		String[] decoded = new String[9];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\f';
		int pos = -1;
		// Decoding runs over two inputs in turn. Entries from the first use key 48 and go through
		// the default branch. When that input is used up, the variables are reset and a second
		// input is decoded with key 45 in mode 0, after which the array is published.
		outer: while (true) {
			int key = 48;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int index = 0;
				int charCount = chars.length;
				int xorKey = key;
				boolean checkEnd = chars.length > 1;
				while (true) {
					if (checkEnd) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (currentMode) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(pos);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(pos);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\f';
								pos = -1;
								break;
							}
							key = 45;
							pos++;
							chunk = encoded.substring(pos, pos + chunkLength);
							mode = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					int mixKey = xorKey;
					int charIndex = index;
					while (true) {
						int mask;
						switch (index % 7) {
						case 0:
							mask = 2;
							break;
						case 1:
							mask = 28;
							break;
						case 2:
							mask = 44;
							break;
						case 3:
							mask = 91;
							break;
						case 4:
							mask = 49;
							break;
						case 5:
							mask = 27;
							break;
						default:
							mask = 67;
							break;
						}
						// Each character is XORed with the current key combined with a mask picked
						// by its index mod 7.
						chars[charIndex] = (char) (chars[charIndex] ^ (mixKey ^ mask));
						index++;
						if (xorKey != 0) {
							checkEnd = true;
							break;
						}
						mixKey = xorKey;
						charIndex = xorKey;
					}
				}
			}
		}
	}
}
