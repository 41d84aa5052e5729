/*
 * Lists settings entries and drives validation requests that refresh sibling panels sharing a
 * DetailContext. One toolbar button validates with an empty argument and refreshes this panel and
 * the status panel. A second button validates the selected row's key and reloads four sibling
 * panels with the outcome. Loading replaces the context's settings from the store and selects from
 * them. Choosing a row stores its key on the context and then reloads the node panel. A static
 * initializer fills the string table the page reads.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePanel;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ValidationPage extends BasePanel {

	final DetailContext			context;
	
	ValidationPage(DetailContext detailContext, Composite parent, String[] columns)
	{
		// Stored before super so the superclass constructor already sees the context.
		context = detailContext;
		
		super(parent, columns);
		
	}
	
	@Override
	protected void init()
	{
		// The toolbar is created first, because the listeners below fetch its buttons by name.
		createToolbar();
		
		// 13 = SWT.Selection
		getButton( STRINGS[ 0 ] ).addListener(13, (Listener & Serializable)(event -> {
		    try {
				// This panel and the status panel are reloaded only when the request's execute
				// returns true.
				if( new ValidateRequest( context.store, "" ).execute() ) {
					reload( true );
					context.statusPanel.reload( true );
				}
			} catch (ServiceException d) {
				Widgets.showError( d.getMessage() );
			}
		} ));
		
		this.getButton(STRINGS[8]).addListener(13, (Listener & Serializable)(event -> {
			try {
				// Uses the key column of the current selection as the value to validate.
				String valid = this.getSelected().get(STRINGS[14]);
				ValidateRequest validP = new ValidateRequest(context.store, valid);
				
				boolean isValid = validP.execute();
				
				// The four sibling panels are reloaded with the validation result, whether it is
				// true or false.
				context.generalPanel.reload(isValid);
				context.statusPanel.reload(isValid);
				context.nodePanel.reload(isValid);
				context.extraPanel.reload(isValid);
			} catch (ServiceException d) {
				Widgets.showError(d.getMessage());
			}
		}));
	}

	@Override
	protected void clearState()
	{
		// Clears the store's state for the PROXYNODE drive type.
		this.context.store.reset( DriveType.PROXYNODE );
	}


	@Override
	protected TResult loadResult()
	{
		// The fresh settings are kept on the shared context before the selection is taken from
		// them.
		this.context.settings = this.context.store.getSettings();
		return this.context.settings.select( STRINGS[7] );
	}

	
	@Override
	protected boolean accepts(TObject object)
	{
		// Keeps only objects that match the single key column.
		return ( matchesAny(object, new String[] { STRINGS[14]} ) );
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
	protected void startBackgroundLoad()
	{
		new shop.ActionRunner( this, context.store ).start();
	}


	@Override
	protected void createDetails(Composite parent, TObject object)
	{
		if (!this.getSelected().isEmpty()) {
			// The selected key is recorded on the context before the node panel reloads, so the
			// reload can read the new value.
			this.context.currentValue = this.getSelected().get(STRINGS[14]);
		}
		
		// The node panel may not exist yet, so it is reloaded only when set.
		if (this.context.nodePanel != null) {
			this.context.nodePanel.reload(true);
		}
	}

	private static final String STRINGS[];
	// Decodes the string table used by this page
	static {
		String[] decoded = new String[15];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0013';
		int pos = -1;
		// Two inputs are decoded in sequence. The first uses key 5; after it is used up the input
		// is reset, chunkLength is set for the second input, and key 106 is used in mode 0 until
		// the array is published.
		outer: while (true) {
			int key = 5;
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
								chunkLength = '"';
								pos = -1;
								break;
							}
							key = 106;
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
							mask = 17;
							break;
						case 1:
							mask = 78;
							break;
						case 2:
							mask = 19;
							break;
						case 3:
							mask = 46;
							break;
						case 4:
							mask = 39;
							break;
						case 5:
							mask = 13;
							break;
						default:
							mask = 24;
							break;
						}
						// Each character is XORed with the current key and a mask taken from its
						// index mod 7.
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
