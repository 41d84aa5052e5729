/*
 * Shows a 1000 by 700 dialog whose only content is a DetailPage built over this object. The page
 * reads the server list from model and writes its chosen server into selector, so both must be in
 * place before createContent runs.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import shop.BaseDialog2;
import shop.ComboField2;
import shop.HashAlgorithm;
import shop.Widgets;
import tobject.TResult;

/**
 * The recorded states of the backup servers (DetailPage, read again every 20 seconds): of the
 * server chosen in {@link #selector}, or of all servers the user reaches.
 */
public class PageState extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	/** What the server choice is built from. */
	static final class Model {
		/** The servers of the local store. */
		final TResult baseQuery = AppBootstrap.settings.getAll();
	}

	/**
	 * Made together with the dialog, so baseQuery holds the stored servers as they stood when the
	 * dialog was constructed.
	 */
	final Model model = new Model();
	/** The server choice; set by the page. */
	ComboField2 selector;

	public PageState() {
		super("Server states", 1000, 700);
	}

	/** Builds the page into the parent. */
	public Composite createContent(Composite parent) {
		Composite content = Widgets.createComposite(parent, 1);
		new DetailPage(this, content, new String[] { Session2.NAME, "SAVED", Session2.ADDRESS, Session2.PORT },
				EnumSet.noneOf(HashAlgorithm.class));
		return content;
	}
}
