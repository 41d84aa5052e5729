/*
 * Builds a message-browsing panel with a toolbar that holds a selection combo, start and end
 * date/time fields, a refresh button and a flag check box, and puts each of these widgets into the
 * shared MessageView. Pressing refresh runs submit, which passes the chosen range and selection to
 * a MessageLoader and then reloads the panel. accepts filters each record by the flag box, a set
 * of text fields and a pairing of combo value with receiver. formatValue, getForeground and
 * getFont shape table cells, and createDetails lays out one record. init must run before submit or
 * accepts, because both read the widgets that init stores in state.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.EnumSet;

import app.AppBootstrap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import shop.ActionRunner;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.ComboField2;
import shop.DateFormats;
import shop.DateTimeField;
import shop.LabelField;
import shop.QueryBuilder;
import shop.Widgets;
import shop.func.Formatter;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class DateRangeDialog extends BasePanel {
	/**
	 * Shared with MessageDialog and MessageLoader; it holds the widgets, query model, entries and
	 * result that the methods here read or write.
	 */
	final MessageView state;
	/**
	 * Filled once by the static initializer; the rest of the class reads it only at fixed
	 * positions.
	 */
	private static final String[] strings;

	static {
		// the texts are kept scrambled in the class and decoded once when it loads
		String[] decoded = new String[86];
		// Counts the filled slots of decoded across both packed parts.
		int count = 0;
		String[] packed = { "", "" };
		for (int part = 0; part < packed.length; part++) {
			String data = packed[part];
			// Each part has its own key, and every char is XORed with key ^ mask, where mask
			// cycles through seven values by the char's position in its chunk.
			int key = part == 0 ? 69 : 102;
			// The first chunk of a part is six chars long; after that, the char that follows each
			// chunk gives the length of the next one.
			int chunkLength = 6;
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 109;
						break;
					case 1:
						mask = 39;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 10;
						break;
					case 4:
						mask = 91;
						break;
					case 5:
						mask = 70;
						break;
					default:
						mask = 122;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				// pos now points at the length char of the next chunk, and the loop ends once that
				// is past the data.
				pos += chunkLength;
				if (pos >= data.length())
					break;
				chunkLength = data.charAt(pos);
			}
		}
		strings = decoded;
	}

	DateRangeDialog(MessageView state, Composite parent, String[] columns, EnumSet justifications) {
		super(parent, columns, justifications);
		this.state = state;
	}

	@Override
	protected void init() {
		// The first tool item opens a MessageDialog on the same shared state.
		addToolItem(strings[57])
				.addListener(SWT.Selection, (Listener & Serializable) event -> new MessageDialog(state).open());
		addSeparator();

		// add a combo box to the row
		state.comboField = new ComboField2(toolbar.mainRow, new QueryBuilder(state.queryModel).label(strings[20]).height(30).width(170));
		state.comboField.getCombo().setVisibleItemCount(30);

		var refreshGroup = Widgets.createGrid(toolbar.mainRow, 4);
		refreshGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		// The default start is twelve hours back with the minute zeroed. Date and time come from
		// one LocalDateTime so that a range crossing midnight stays consistent; at 05:10, for
		// example, the start is 17:00 on the previous day.
		var alignedDateTime = LocalDateTime.now().minusHours(12).withMinute(0);
		var aDate = LocalDate.from(alignedDateTime);
		var aTime = LocalTime.from(alignedDateTime);
		state.startDate = new DateTimeField(refreshGroup, strings[58], aDate);
		state.startTime = new DateTimeField(refreshGroup, "", aTime);

		// The default end is two hours ahead with the minute zeroed; at 23:20 it is 01:00 on the
		// next day.
		var alignedDateTime2 = LocalDateTime.now().plusHours(2).withMinute(0);
		var aDate2 = LocalDate.from(alignedDateTime2);
		var aTime2 = LocalTime.from(alignedDateTime2);
		state.endDate = new DateTimeField(refreshGroup, strings[48], aDate2);
		state.endTime = new DateTimeField(refreshGroup, "", aTime2);

		var refreshPanel = Widgets.createButton(toolbar.mainRow);
		refreshPanel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		// submit runs first, so state.result already holds the new rows when reload(true) is
		// called.
		refreshPanel.addListener(SWT.Selection, (Listener & Serializable) event -> {
			submit();
			reload(true);
		});

		state.flagCheck = new CheckBoxField(toolbar.optionRow, strings[36], false);
		// Toggling only calls refresh(), and accepts reads the check box each time it runs.
		state.flagCheck.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());

		// filter by text
		layoutBar();
	}

	@Override
	protected TResult loadResult() {
		return state.result;
	}

	private void submit() {
		// Each bound joins a date field with its time field and is formatted with the
		// application's log timestamp format before it goes to the loader.
		String startDateStr = DateTimeField.combineDateAndTime(state.startDate, state.startTime).format(AppBootstrap.logTimestampFormat);
		String endDateStr = DateTimeField.combineDateAndTime(state.endDate, state.endTime).format(AppBootstrap.logTimestampFormat);
		String sender = "";
		// Cleared before the load so that text left by an earlier submit is not shown again.
		state.extraMessage = "";

		// sender is passed empty when the combo is on its all entry or when its text equals
		// strings[16], ignoring case.
		if (!state.comboField.isAllSelected()) {
			if (!state.comboField.getText()
					.equalsIgnoreCase(strings[16])) {
				sender = state
						.comboField
						.getText();;
			}
		}

		new MessageLoader(this, sender, startDateStr, endDateStr).load();
		// The warning appears at 20000 rows or more, so 20000 rows trigger it and 19999 do not.
		long mx = 20000;
		if (mx <= state.result.size())
			Widgets.showMessage(strings[81]);

		if (!state.extraMessage
				.isEmpty())
			Widgets.showMessage(state.extraMessage);
	}

	@Override
	protected TObject createTemplate() {
		return state.entries.getRecord(strings[4]);
	}

	@Override
	protected void startBackgroundLoad() {
		new ActionRunner(this, strings[32],
				state.entries.getRecords()).start();
	}

	@Override
	public void onNew() {

	}

	@Override
	public void onSelect(TObject record) {

	}

	@Override
	public void onDelete(TObject record) {

	}

	@Override
	protected boolean accepts(TObject record) {
		// A record is rejected at once when the box is checked and its strings[70] flag is true;
		// otherwise matchesAny must hold for the eight listed fields.
		if (!state.flagCheck.isChecked() || !record
				.getBool(strings[70])) {

			String[] oo = { strings[82], strings[61], strings[64], strings[15], strings[52],
					strings[6], strings[2], strings[79] };
			if (!matchesAny(record, oo)) {
				return false;
			}
		} else
			return false;

		String sender = state.comboField.getText();

		// The receiver is trimmed but the combo text is not, so surrounding spaces are ignored
		// only on the receiver side.
		String reciever = record
				.get(strings[45])
				.trim();

		boolean senderOk = false;
		boolean receiverOk = false;
		boolean bothReceived = false;
		boolean importantDebites = false;
		boolean importantcredits = false;
		boolean outgoingMsgs = false;
		String allcontent = record.get(strings[0])
				.toUpperCase();
		// With the all entry selected, every record that passed the checks above is accepted;
		// otherwise any one of the conditions below is enough.
		if (state.comboField.isAllSelected()) {
			senderOk = true;
			receiverOk = true;
		} else {
			if (sender.equalsIgnoreCase(reciever))
				senderOk = true;
			// Each of these pairs ties one combo value to two receiver values; choosing
			// strings[80], for example, accepts receivers equal to strings[34] or strings[84].
			if (sender.equalsIgnoreCase(strings[80]))
				if (reciever.equalsIgnoreCase(strings[34]) || reciever.equalsIgnoreCase(strings[84]))
					receiverOk = true;
			if (sender
					.equalsIgnoreCase(strings[5]))
				if (reciever.equalsIgnoreCase(strings[31]) || reciever.equalsIgnoreCase(strings[14])) {
					bothReceived = true;
				}
			if (sender
					.equalsIgnoreCase(strings[13]))
				if (reciever.equalsIgnoreCase(strings[7]) || reciever.equalsIgnoreCase(strings[9])) {
					importantDebites = true;
				}
			if (sender
					.equalsIgnoreCase(strings[10]))
				if (reciever.equalsIgnoreCase(strings[28]) || reciever.equalsIgnoreCase(strings[24]))
					importantcredits = true;

			// allcontent is upper-cased, but contains matches strings[62] exactly as it stands.
			if (sender
					.equalsIgnoreCase(strings[27])
					&& allcontent.contains(strings[62]))
				outgoingMsgs = true;
		}

		return senderOk || receiverOk || bothReceived || outgoingMsgs || importantDebites
				|| importantcredits;
	}

	@Override
	public String formatValue(TObject record, String property) {
		// The chain picks a format by column name, ignoring case; for strings[78] split("") breaks
		// the text into single chars, so "ABC" shows as "A".
		if (property.equalsIgnoreCase(strings[1]))
			return yesNo(record.getBool(property));
		else if (property.equalsIgnoreCase(strings[66]))
			return formatDate(record.get(property), DateFormats.forRecord(record));
		else if (property.equalsIgnoreCase(strings[30])) {
			// Zero or negative amounts show blank, and positive amounts are formatted as currency.
			if (record.getLong(property) <= 0)
				return "";
			else
				return ValueFormatter.format(record.get(property),
						ValueFormatter.CURRENCY);
		} else if (property.equalsIgnoreCase(strings[40]))
			return record.getAsText(property);
		else if (property.equalsIgnoreCase(strings[78]))
			return record.get(property).split("")[0];
		else if (property.equalsIgnoreCase(strings[8])) {
			// A zero value shows blank, and any other value shows its raw stored text.
			if (record.getDouble(property).doubleValue() != 0.0)
				return record
						.get(property);
			else
				return "";
		}

		// Columns not matched above show their stored text unchanged.
		return record
				.get(property);
	}

	@Override
	protected Color getForeground(TObject record, String property) {
		// Only the flag column gets a colour; null leaves the default.
		if (property.equalsIgnoreCase(strings[70]))
			return flagColor(record.getBool(property));
		else
			return null;
	}

	@Override
	protected Font getFont(TObject record, String property) {
		// In the flag column, records whose flag is false use alternateFont.
		if (property.equalsIgnoreCase(strings[70])) {
			return (record.getBool(strings[70]) ? null
					: alternateFont);
		} else
			return null;
	}

	@Override
	protected void createDetails(Composite parent, TObject record) {
		// Lays out three two-column grids plus a fourth for the content, inside a row from
		// createColumns(3).
		var parent2 = createColumns(3);
		var leftPanel = Widgets.createGrid(parent2, 2);
		var rightPanel = Widgets.createGrid(parent2, 2);
		var infoPanel = Widgets.createGrid(parent2, 2);
		// Shows the strings[45] value and the strings[55] value joined by strings[83].
		new LabelField(leftPanel, record.getTypeName(strings[45]),
				record.get(strings[45]) + strings[83]
						+ record.get(strings[55]) + "");

		var ddd = Formatter
				.format(record.get(strings[74]));

		new LabelField(leftPanel, record.getTypeName(strings[74]), ddd);
		new LabelField(leftPanel, record.getTypeName(strings[44]),
				Formatter.formatShort(record.get(strings[17])));

		new LabelField(leftPanel, record.getTypeName(strings[52]),
				record.get(strings[52]));
		new LabelField(leftPanel, strings[12], record.get(strings[67]));
		// These currency labels appear only when their guard field is set, and that guard is a
		// different field from the one shown.
		if (record.isSet(strings[65]))
			new LabelField(leftPanel, record.getTypeName(strings[75]),
					ValueFormatter.format(record.get(strings[75]),
							ValueFormatter.CURRENCY));

		if (record.isSet(strings[72]))
			new LabelField(leftPanel, record.getTypeName(strings[68]),
					ValueFormatter.format(record.get(strings[68]),
							ValueFormatter.CURRENCY));

		new LabelField(rightPanel, record.getTypeName(strings[46]),
				record.get(strings[46]));
		new LabelField(rightPanel, record.getTypeName(strings[63]),
				record.get(strings[41]));
		new LabelField(rightPanel, record.getTypeName(strings[56]),
				ValueFormatter.format(record.get(strings[56]),
						ValueFormatter.CURRENCY));
		new LabelField(rightPanel, strings[42], record
				.get(strings[60]) + strings[33]);
		// Here the label text comes from the record's strings[18] value rather than from a type
		// name.
		new LabelField(rightPanel, record
				.get(strings[18]), record
				.get(strings[38]) + strings[26]);
		new LabelField(rightPanel, strings[25], record
				.get(strings[85]));
		new LabelField(rightPanel, strings[49],
				record.get(strings[73]));

		new LabelField(infoPanel, record.getTypeName(strings[39]),
				DateFormats.format(record.get(strings[39])));
		new LabelField(infoPanel, record.getTypeName(strings[50]),
				DateFormats.format(record.get(strings[50])));
		new LabelField(infoPanel, record.getTypeName(strings[76]),
				DateFormats.format(record.get(strings[22])));

		new LabelField(infoPanel, record.getTypeName(strings[19]),
				record.get(strings[59]));

		new LabelField(infoPanel, record.getTypeName(strings[37]),
				record.get(strings[29]));
		var others_Panel2 = Widgets.createGrid(parent2, 2);
		Widgets.setMargins((Control) others_Panel2, 4);

		// When the strings[45] value matches the pattern in strings[43], the content is rendered
		// through DateFormats.showContent with state.entries; otherwise it is shown as a plain
		// label.
		if (record.get(strings[45])
				.matches(strings[43]))
			DateFormats.showContent(state.entries, others_Panel2, record.get(strings[0]));
		else
			new LabelField(others_Panel2, record.getTypeName(strings[0]),
					record.get(strings[0]));
	}

}
