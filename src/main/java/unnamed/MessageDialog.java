/*
 * Dialog that counts the view's last messages per MSGNO and shows the counts as a table, most
 * frequent first.
 */
package unnamed;

import java.util.LinkedHashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;

import tobject.TObject;
import tobject.TResult;

/**
 * The summary of the message view's last search: one row per message number with its severity and
 * how many of the messages found have it, the most frequent first.
 */
class MessageDialog extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	private final MessageView view;

	MessageDialog(MessageView view) {
		super(view.entries.getTitle(), 640, 480);
		this.view = view;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		addTable(area, summary(view.result));
		return area;
	}

	/** The counts of the messages per message number (columns MSGNO, SEVERITY, COUNT). */
	static TResult summary(TResult messages) {
		// Insertion order is kept, and sorting an ordered stream is stable, so numbers with equal
		// counts stay in the order they first appeared.
		final LinkedHashMap<String, TObject> rows = new LinkedHashMap<>();
		for (TObject message : messages) {
			final String number = message.get("MSGNO");
			final TObject row = rows.computeIfAbsent(number,
					key -> new TObject().put("MSGNO", key).put("SEVERITY", message.get("SEVERITY")).put("COUNT", 0));
			row.put("COUNT", row.getInt("COUNT") + 1);
		}
		final TResult summary = new TResult();
		// Descending by count: counts 2, 5, 2 become 5, 2, 2, and the two 2s keep their first-seen
		// order.
		rows.values().stream().sorted((a, b) -> Integer.compare(b.getInt("COUNT"), a.getInt("COUNT"))).forEach(summary::add);
		return summary;
	}
}
