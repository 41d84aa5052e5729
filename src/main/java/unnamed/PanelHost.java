/*
 * Collects the names of the stored servers once, in the constructor, into model.lookup.values. It
 * then builds an ActionPanel over the whole log; the panel reads those names for its server filter
 * and sets combo.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;
import shop.BaseDialog2;
import shop.ComboField;
import shop.Widgets;
import tobject.TObject;

/**
 * The command log of all backup servers (ActionPanel), filtered by the server chosen in
 * {@link #combo}, whose choices are the names of the servers of the local store.
 */
public class PanelHost extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	/** The names of the servers to choose from. */
	static final class Lookup {
		final ArrayList<String> values = new ArrayList<>();
	}

	/** What the page chooses from and creates rows of. */
	static final class Model {
		final Lookup lookup = new Lookup();
	}

	final Model model = new Model();
	/** The server filter; set by the page. */
	ComboField combo;

	public PanelHost() {
		super("Command log", 1000, 700);
		// Names are read at construction, so a server added later appears only in a new dialog.
		// There is one entry per stored server, in the order getAll returns them, with duplicates
		// kept.
		for (TObject server : AppBootstrap.settings.getAll()) {
			model.lookup.values.add(server.get(Session2.NAME));
		}
	}

	/** Builds the page into the parent. */
	public Composite createContent(Composite parent) {
		Composite content = Widgets.createComposite(parent, 1);
		new ActionPanel(this, content, new String[] { "TIME", "SERVER_ID", "COMMAND", "USER", "RESULT", "END" });
		return content;
	}
}
