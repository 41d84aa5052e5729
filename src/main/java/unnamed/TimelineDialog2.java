/*
 * Charts, as a timeline, the entries that owner.entries.queryLibraryUsage returns for the tab name
 * within a window around a chosen date. buildDialogArea lays out a six-column row with a date
 * field, a combo and a button, then draws the chart once at once. Each button press clears the
 * chart area and draws it again with the current field values. showTimeline widens the selected
 * date range by the combo value and adds one chart item per entry.
 */
package unnamed;

import chart.apex.ApexTimeline;

import java.io.Serializable;
import java.time.LocalDate;

import app.AppBootstrap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import shop.BaseDialog2;
import shop.ComboField;
import shop.DateTimeField;
import shop.Widgets;

import tobject.TObject;

class TimelineDialog2 extends BaseDialog2 {

	private final String names;
	private static final String[] strings;
	final ProjectContext owner;

	static {

		// decodes the string table: length-prefixed chunks, each XOR-masked with a per-block key and a 7-value cycle
		var decoded = new String[13];
		var count = 0;
		var data = "";
		var length = data.length();
		int chunkLength = 2, position = -1, key = 9;
		var lastBlock = false;
		while (true) {

			position++;
			var chars = data.substring(position, position + chunkLength).toCharArray();
			var index = 0;
			do {

				chars[index] = (char) (chars[index] ^ (key ^ (index % 7 < 4 ? (index % 7 < 2 ? (index % 7 < 1 ? 119 : 127) : (index % 7 < 3 ? 81 : 56)) : (index % 7 < 5 ? 94 : (index % 7 < 6 ? 61 : 115)))));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < length) {

				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			data = "";
			length = data.length();
			chunkLength = 30;
			position = -1;
			key = 116;
		}
		strings = decoded;
	}

	TimelineDialog2(ProjectContext owner, String tab, int type) {

		// Height grows with type and is capped at 800. For example, type 5 gives 5 * 60 + 100 =
		// 400, and any type above 10 gives 800.
		super(strings[1] + tab, 1100, type > 10 ? 800 : type * 60 + 100);
		this.owner = owner;
		this.names = tab;
	}

	public Composite buildDialogArea(Composite parent) {

		var content = Widgets.createFillComposite(parent, 1);
		var args = Widgets.createComposite(content, 6);

		args.setLayoutData(new GridData(33 * 2));
		var timeline = new DateTimeField(args, strings[7], LocalDate.now());
		var max = new ComboField(args, AppBootstrap.checkResults);
		var caller = Widgets.createFillComposite(content, 1);
		// The intersection cast makes the lambda serializable as well as a Listener.
		Widgets.createButton(args).addListener(SWT.Selection, (Listener & Serializable) e -> {

			// Clearing first stops a new chart from stacking under the previous one in the same
			// composite.
			Widgets.clear(caller);
			showTimeline(caller, timeline, max.getIntValue());
			caller.layout();
		});
		showTimeline(caller, timeline, max.getIntValue());
		return content;
	}

	public void showTimeline(Composite caller, DateTimeField timeline, int logins) {

		var chart = new ApexTimeline(caller);
		// Each combo unit adds 25 hours on both sides. For example, a value of 2 starts the query
		// 50 hours before the selected start and ends it 50 hours after the selected end.
		var from = timeline.getSelectedDateStart().minusHours(25L * logins).format(AppBootstrap.checkResultsTimestampFormat);
		var to = timeline.getSelectedDateTimeEnd().plusHours(25L * logins).format(AppBootstrap.checkResultsTimestampFormat);
		try {

			for (TObject entry : owner.entries.queryLibraryUsage(from, to, names))
				try {

					String label = entry.get(strings[10]);
					long start = entry.getMillis(strings[12]);
					long end = entry.getMillis(strings[3]);
					// An entry that fails while reading or adding is skipped on its own, so the
					// remaining entries are still charted.
					chart.getJson().addItem(label, start, end, strings[9]);
				} catch (Exception exception) {
				}
		} catch (ServiceException e) {
		}
		// Runs even after a ServiceException ends the query, so the chart shows whatever items
		// were added before it, possibly none.
		chart.show();
	}

	public Control createDialogArea(final Composite pParent) {

		return buildDialogArea(pParent);
	}
}
