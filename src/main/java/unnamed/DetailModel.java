/*
 * Holds the query inputs for the activity page, which DetailPage2 reads from its owner: the
 * session, entity, period and record to select. The constructor replaces every missing entity,
 * date or defaults argument with a value, so the page sees no null for them.
 */
package unnamed;

import java.time.LocalDateTime;
import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog2;
import shop.HashAlgorithm;
import tobject.TObject;

/**
 * The activity summary records of a backup server in a period (DetailPage2, read with
 * Session2.query(from, to, entity)) for the entity chosen in the page; the record that the
 * opener passes as defaults is selected in the list.
 */
public class DetailModel extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	/** The record to select (its values as the opener had them). */
	final TObject defaults;
	/** The entity whose records are read; the page sets it from its choice. */
	String selection;
	/** The session the records are read from. */
	final Session2 dataSource;
	/** The period (the last day when the opener gives none). */
	final LocalDateTime fromDate;
	final LocalDateTime toDate;

	private static final String[] COLUMNS = { "START_TIME", "END_TIME", "ACTIVITY", "ENTITY", "NUMBER", "EXAMINED",
			"AFFECTED", "FAILED", "BYTES", "SUCCESSFUL" };

	public DetailModel(Session2 session, String entity, LocalDateTime from, LocalDateTime to, TObject defaults) {
		// The title uses the session's name field.
		super("Activity: " + session.name, 1100, 700);
		this.dataSource = session;
		// A null entity becomes an empty string.
		this.selection = entity == null ? "" : entity;
		this.toDate = to == null ? LocalDateTime.now() : to;
		// toDate is set first because the default start derives from it: with neither date given,
		// the period is the day up to now; with only an end at noon, it starts at noon the day
		// before.
		this.fromDate = from == null ? this.toDate.minusDays(1) : from;
		this.defaults = defaults == null ? new TObject() : defaults;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		new DetailPage2(this, area, COLUMNS, EnumSet.noneOf(HashAlgorithm.class));
		return area;
	}
}
