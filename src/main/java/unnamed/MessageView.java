/*
 * Shared state of the message page. It holds the page's fields, the node names for the text
 * choice, and the last search's result and failure text, which MessageLoader writes and
 * MessageDialog reads. The constructor fills the node names once. createContent builds the
 * DateRangeDialog with T_NOMENU.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BaseDialog;
import shop.CheckBoxField;
import shop.ComboField2;
import shop.DateTimeField;
import shop.HashAlgorithm;

import tobject.TResult;

/**
 * The message view of a server: its page (DateRangeDialog) searches the server's messages between
 * two times for a text chosen from the server's node names, and shows them with their details.
 * The view keeps what the page, its search (MessageLoader) and its summary (MessageDialog) share.
 */
public class MessageView extends BaseDialog {

	/** The columns of the messages that Session2.search reads. */
	static final String[] COLUMNS = { "DATE_TIME", "MSGNO", "SEVERITY", "MESSAGE" };

	/** The choice of the text searched for; the page builds it. */
	ComboField2 comboField;
	/** The entries of that choice: the server's node names. */
	final ArrayList<String> queryModel = new ArrayList<>();
	/**
	 * The range fields that the page builds and that the page reads for a search.
	 */
	DateTimeField startDate;
	DateTimeField startTime;
	DateTimeField endDate;
	DateTimeField endTime;
	/** The page's option that hides the messages of its flag column. */
	CheckBoxField flagCheck;
	/** The messages of the last search. */
	TResult result = new TResult();
	/** Why the last search failed ("" when it did not). */
	String extraMessage = "";

	public MessageView(Session2 session) {
		super(session);
		try {
			// A failed read leaves the names empty, and the view still opens.
			queryModel.addAll(session.getSourceNames());
		} catch (ServiceException e) {
			// the choice then offers only its entry for all messages
		}
	}

	@Override
	public void createContent(Composite parent) {
		new DateRangeDialog(this, parent, COLUMNS, EnumSet.of(HashAlgorithm.T_NOMENU));
	}
}
