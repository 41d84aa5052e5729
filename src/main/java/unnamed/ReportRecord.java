/*
 * Abstract form editor that gathers lookup lists when it is built and copies its widgets' values
 * into a TObject record in writeTo. The constructor fills fixed key lists, then loads filtered
 * items from DataReader and appends values from the session's value and extra tables, and only
 * then reads the session id and marks itself loaded. writeTo checks the required widgets first,
 * stopping with false at the first failure, then puts values from widgets that are shown. Every
 * key and label comes from the static strings table, which the class initializer fills once before
 * any instance exists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.Answer;
import shop.BaseEditor;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.ComboField2;
import shop.Counter;
import shop.NumberField;
import shop.NumberField2;
import shop.TextField;

import tobject.TObject;
import tobject.TResult;

abstract class ReportRecord extends BaseEditor
{
	ReportRecord(final String appName, final Session2 context) throws ServiceException {
		super(context);
		this.primaryKeys = new ArrayList<String>(Arrays.asList(strings[1], strings[77], strings[11]));
		this.queryKeys = new ArrayList<String>(Arrays.asList(strings[33], strings[19], strings[83]));
		this.readKeys = new ArrayList<String>(Arrays.asList(strings[0], strings[2], strings[33]));
		this.summaryKeys = new ArrayList<String>(Arrays.asList(strings[6], strings[73]));
		this.tagKeys = new ArrayList<String>(Arrays.asList(strings[88], strings[48]));
		this.unitKeys = new ArrayList<String>(Arrays.asList(strings[0], strings[9], strings[15]));
		// valueList and extraValues each begin with one leading entry, so the values appended from
		// the session tables start at index 1.
		this.valueList = new ArrayList<String>(List.of(""));
		this.filteredItems = new ArrayList<String>();
		this.extraValues = new ArrayList<String>(List.of(""));
		this.zoneKeys = new ArrayList<String>(Arrays.asList(strings[22], strings[54], strings[49]));
		this.aliasKeys = new ArrayList<String>(Arrays.asList(strings[50], strings[38]));
		this.bindingKeys = new ArrayList<String>(Arrays.asList(strings[29], strings[80]));
		this.counterKeys = new ArrayList<String>(Arrays.asList(strings[33], strings[75], strings[90], strings[45]));
		this.dataKeys = new ArrayList<String>(Arrays.asList(strings[32], strings[31]));
		this.exportKeys = new ArrayList<String>(Arrays.asList(strings[2], strings[0], strings[86], strings[23]));
		this.flagKeys = new ArrayList<String>(Arrays.asList(strings[34], strings[35]));
		this.nameKeys = new ArrayList<String>(Arrays.asList(strings[91], strings[82]));
		this.labelKeys = new ArrayList<String>(Arrays.asList(strings[10], strings[41], strings[12]));
		this.bufferSize = 0xc8;
		this.setCapacity(1024);
		this.appName = appName;
		// This call must come after filteredItems is assigned, because loadItems appends to that
		// final list and would hit null if the order were swapped.
		this.loadItems();
		this.valueList.addAll(context.getValueTable().values(strings[43]));
		final int[] state = SyncTabsView.getCodeTable();
		this.extraValues.addAll(context.getExtraTable().values(strings[71]));
		try {
			// setLoaded(true) runs only if reading the setting succeeds, so a failure leaves the
			// editor unloaded and rethrows the exception to the caller.
			this.sessionId = context.getSettings(true).get(strings[16]);
			this.setLoaded(true);
			if (Counter.current() != 0) {
				SyncTabsView.setCodeTable(new int[3]);
			}
		}
		catch (ServiceException e) {
			throw passThrough(e);
		}
	}
	
	private void loadItems() throws ServiceException {
		final TResult result = DataReader.readAll(true);
		// The filter tests each row's strings[61] value against strings[56], ignoring case, and
		// only the strings[13] values of the filtered result are kept.
		result.filter(row -> row.get(strings[61]).equalsIgnoreCase(strings[56]));
		this.filteredItems.addAll(result.values(strings[13]));
	}
	
	protected String describeOption(final TObject record) {
		// When strings[55] is set, option is forced to 2. Otherwise it is read as an int. Only 0
		// and 1 pick other labels, so 2, or any other value such as 5, returns strings[18].
		final int option = record.isSet(strings[55]) ? 2 : record.getInt(strings[55]);
		String s = strings[18];
		if (option == 0) {
			s = strings[17];
		}
		if (option == 1) {
			s = strings[40];
		}
		return s;
	}
	
	@Override
	protected boolean writeTo(final TObject record) {
		// The reason value is put before its check, so when writeTo returns false here the record
		// already holds that value. Any puts made before a failed check stay in the record.
		record.put(strings[84], this.reasonField.getValue());
		if (!this.validate(this.reasonField)) {
			return false;
		}
		if (!this.validate(this.invoiceField)) {
			return false;
		}
		record.put(strings[74], this.invoiceField.getValue());
		// Optional widgets are validated or written only when shown, so a hidden widget leaves its
		// key as it was in the record.
		if (this.isShown(this.hourField)) {
			if (!this.validate(this.hourField)) {
				return false;
			}
			record.put(strings[67], this.hourField.getValue());
		}
		if (this.isShown(this.approvedFlag)) {
			record.put(strings[24], this.approvedFlag.formatValue(Answer.YES_NO));
		}
		if (this.isShown(this.reviewField)) {
			record.put(strings[87], this.reviewField.getValue());
		}
		record.put(strings[58], this.quantityField.getValue());
		record.put(strings[69], this.statusField.getValue());
		record.put(strings[26], this.activeFlag.formatValue(Answer.YES_NO));
		record.put(strings[36], this.enabledFlag.formatValue(Answer.YES_NO));
		if (this.isShown(this.archivedFlag)) {
			record.put(strings[30], this.archivedFlag.formatValue(Answer.YES_NO));
		}
		if (this.isShown(this.addressField)) {
			record.put(strings[78], this.addressField.getValue());
		}
		record.put(strings[68], this.categoryField.getValue());
		if (this.isShown(this.costField)) {
			record.put(strings[44], this.costField.getValue());
		}
		record.put(strings[65], this.authorField.getValue());
		// The urgency field and, later, the cart field use validate as a condition and not as a
		// gate. An invalid value is simply not written, and writeTo still goes on and can return
		// true.
		if (this.validate(this.urgencyField)) {
			record.put(strings[27], this.urgencyField.getValue());
		}
		record.put(strings[59], this.visibleFlag.formatValue(Answer.YES_NO));
		record.put(strings[7], this.weightField.getValue());
		if (this.isShown(this.xrefField)) {
			record.put(strings[37], this.xrefField.getValue());
		}
		// The zone value is written only together with the yield value, under the yield field's
		// visibility.
		if (this.isShown(this.yieldField)) {
			record.put(strings[51], this.yieldField.getValue());
			record.put(strings[14], this.zoneField.getValue());
		}
		record.put(strings[89], this.axisField.getValue());
		if (this.isShown(this.bannerField)) {
			record.put(strings[79], this.bannerField.getValue());
		}
		if (this.isShown(this.kindField)) {
			record.put(strings[62], this.kindField.getValue());
		}
		if (this.isShown(this.alertField)) {
			record.put(strings[85], this.alertField.getValue());
		}
		if (this.isShown(this.titleField)) {
			record.put(strings[5], this.titleField.getValue());
		}
		record.put(strings[63], this.accountField.getValue());
		record.put(strings[76], this.balanceField.getValue());
		if (this.isShown(this.bodyField)) {
			record.put(strings[66], this.bodyField.getValue());
		}
		if (this.isShown(this.brandField)) {
			record.put(strings[70], this.brandField.getValue());
		}
		if (this.isShown(this.lockedFlag)) {
			// The locked flag stores one of two strings from the table and does not use
			// formatValue with YES_NO like the other flags.
			record.put(strings[46], this.lockedFlag.isChecked() ? strings[57] : strings[8]);
		}
		if (this.isShown(this.mergeFlag)) {
			// The first merge step writes strings[42] or strings[60] depending on the checkbox. It
			// does this only when the record's strings[81] value differs from strings[3], ignoring
			// case.
			if (!record.get(strings[81]).equalsIgnoreCase(strings[3])) {
				record.put(strings[4], this.mergeFlag.isChecked() ? strings[42] : strings[60]);
			}
		}
		// This step can set strings[42] even when the step above was skipped. It tests strings[25]
		// before originField overwrites that key below, so it sees the record's earlier value.
		// Moving the origin write above it would change the result.
		if (this.isShown(this.mergeFlag) && this.mergeFlag.isChecked() && record.get(strings[25]).equalsIgnoreCase(strings[39])) {
			record.put(strings[4], strings[42]);
		}
		if (this.isShown(this.originField)) {
			record.put(strings[25], this.originField.getValue());
		}
		if (this.isShown(this.pageField)) {
			record.put(strings[20], this.pageField.getValue());
		}
		// The bundle and grade values are written only while the budget field is shown, whatever
		// their own visibility.
		if (this.isShown(this.budgetField)) {
			record.put(strings[52], this.budgetField.getValue());
			if (this.isShown(this.bundleField)) {
				record.put(strings[21], this.bundleField.getValue());
			}
			if (this.isShown(this.gradeField)) {
				record.put(strings[28], this.gradeField.getValue());
			}
		}
		if (this.isShown(this.cacheFlag)) {
			record.put(strings[47], this.cacheFlag.formatValue(Answer.YES_NO));
		}
		if (this.isShown(this.captureFlag)) {
			record.put(strings[53], this.captureFlag.formatValue(Answer.YES_NO));
		}
		if (this.isShown(this.cardField)) {
			record.put(strings[64], this.cardField.getValue());
		}
		if (this.validate(this.cartField)) {
			record.put(strings[72], this.cartField.getValue());
		}
		return true;
	}
	
	/** The session of the form, for its members table (TableView). */
	Session2 session() {
		return this.reader;
	}

	/** The name of the members table of the forms (the id of its PageContext). */
	static final class ColumnDefs {
		static final String DEFAULT = "members";
		static final String defaults = DEFAULT;
	}

	/**
	 * Returns its argument unchanged, so the constructor rethrows the same ServiceException it
	 * caught.
	 */
	private static ServiceException passThrough(final ServiceException e) {
		return e;
	}
	
	/**
	 * The key lists are final and filled only in the constructor from fixed strings indexes.
	 * Callers can still change their contents because they are plain ArrayLists.
	 */
	final ArrayList<String>	primaryKeys;
	final ArrayList<String>	queryKeys;
	final ArrayList<String>	readKeys;
	final ArrayList<String>	summaryKeys;
	final ArrayList<String>	tagKeys;
	final ArrayList<String>	unitKeys;
	final ArrayList<String>	valueList;
	BasePanel				recordWriter;
	final ArrayList<String>	filteredItems;
	final ArrayList<String>	extraValues;
	final ArrayList<String>	zoneKeys;
	final ArrayList<String>	aliasKeys;
	final ArrayList<String>	bindingKeys;
	final ArrayList<String>	counterKeys;
	final ArrayList<String>	dataKeys;
	final ArrayList<String>	exportKeys;
	final ArrayList<String>	flagKeys;
	/**
	 * writeTo reads these widget fields, so they must be assigned before it is called. None of
	 * them is set in the constructor.
	 */
	ComboField2				gradeField;
	TextField				hourField;
	TextField				invoiceField;
	ComboField2				reasonField;
	ComboField2				kindField;
	CheckBoxField			lockedFlag;
	CheckBoxField			mergeFlag;
	final ArrayList<String>	nameKeys;
	ComboField2				originField;
	shop.Widgets			pageField;
	TextField				quantityField;
	ComboField2				reviewField;
	NumberField2			statusField;
	ComboField2				titleField;
	NumberField2			urgencyField;
	CheckBoxField			visibleFlag;
	TextField				weightField;
	TextField				xrefField;
	TextField				yieldField;
	TextField				zoneField;
	TextField				axisField;
	ComboField2				bannerField;
	ComboField2				costField;
	CheckBoxField			activeFlag;
	CheckBoxField			enabledFlag;
	CheckBoxField			archivedFlag;
	CheckBoxField			approvedFlag;
	ComboField2				addressField;
	ComboField2				alertField;
	ComboField2				authorField;
	ComboField2				accountField;
	NumberField2			categoryField;
	String					appName;
	String					sessionId;
	ComboField2				balanceField;
	ComboField2				bodyField;
	ComboField2				brandField;
	ComboField2				budgetField;
	ComboField2				bundleField;
	CheckBoxField			cacheFlag;
	CheckBoxField			captureFlag;
	ComboField2				cardField;
	NumberField				cartField;
	final ArrayList<String>	labelKeys;
	final int				bufferSize;
	/**
	 * Holds 92 entries, indexes 0 to 91, all written by the static initializer in chunk order.
	 */
	private static final String[] strings;
	
	// Decodes the packed string table: two length-prefixed blocks, each chunk XOR-ed with a block key and a 7-entry mask.
	static {
		final String[] decoded = new String[0x5c];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 2;
		int position = -1;
		int key = 9;
		boolean lastBlock = false;
		while (true) {
			// Position first moves past the length character, or from -1 to 0 at the start of a
			// block, so each substring starts just after its length prefix.
			position++;
			final char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven characters and is combined with the block key, so
				// the same character decodes differently by its position in the chunk and by its
				// block.
				switch (index % 7) {
					case 0:
						mask = 52;
						break;
					case 1:
						mask = 114;
						break;
					case 2:
						mask = 89;
						break;
					case 3:
						mask = 93;
						break;
					case 4:
						mask = 69;
						break;
					case 5:
						mask = 108;
						break;
					default:
						mask = 121;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Each decoded chunk is interned and stored at the next index, so strings[n] is the
			// n-th chunk across both blocks in order.
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				// The character right after a chunk is read as the next chunk's length, and the
				// loop repeats until the block's data runs out.
				chunkLength = data.charAt(position);
				continue;
			}
			// After the first block, the loop resets position, chunk length and key for the second
			// block. lastBlock stops the loop once that second block is used up.
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 5;
			position = -1;
			key = 37;
			lastBlock = true;
		}
		strings = decoded;
	}
}
