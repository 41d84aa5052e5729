/*
 * A 900 by 600 dialog whose area holds one ListPanel with seven columns. The panel gets this
 * dialog, through which it reaches the servers in model and the result list it fills.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.HashAlgorithm;
import tobject.TResult;

/**
 * The failed and missed schedule events of the last day on a set of backup servers, one table
 * over all of them (ListPanel reads each server's events into {@link #result}).
 */
public class TableHost extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	/** The servers whose events are listed. */
	static final class Selection {
		final TResult rows;

		Selection(TResult rows) {
			this.rows = rows;
		}
	}

	/** What the list covers. */
	static final class Model {
		final Selection selection;

		/**
		 * Model only wraps the server rows in a Selection.
		 */
		Model(TResult servers) {
			selection = new Selection(servers);
		}
	}

	final Model model;
	/** The events of all servers, as the list shows them. */
	final TResult result = new TResult();

	/** @param servers the rows of the servers (as the local store holds them) */
	public TableHost(TResult servers) {
		super("Failed and missed events", 900, 600);
		// A null server list becomes an empty one, so the panel always gets a list and shows no
		// rows for it.
		this.model = new Model(servers == null ? new TResult() : servers);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		new ListPanel(this, area, new String[] { "SERVER", "SCHEDULED_START", "DOMAIN_NAME", "SCHEDULE_NAME",
				"NODE_NAME", "STATUS", "RESULT" }, EnumSet.noneOf(HashAlgorithm.class));
		return area;
	}
}
