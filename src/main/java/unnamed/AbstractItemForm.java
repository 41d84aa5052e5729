/*
 * An abstract editor form that copies its widget values into a TObject when it is saved. The
 * constructor loads three row sets from the Session2 and makes the form editable. writeTo
 * validates the primary text first. It then writes each field that is shown, each flag as a YES_NO
 * answer, and the checked values of four sub-tables, each joined into one string. The widget and
 * sub-table fields must be assigned before writeTo runs, because it reads them without checking
 * for null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import app.Answer;
import shop.BaseEditor;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.ComboField2;
import shop.NumberField2;
import shop.TextField;

import tobject.TObject;
import tobject.TResult;

abstract class AbstractItemForm extends BaseEditor {

	TextField primaryField;
	TextField secondaryField;
	NumberField2 codeSelector;
	TextField statusField;
	TextField noteField;

	CheckBoxField activeFlag;
	CheckBoxField visibleFlag;
	/**
	 * Built from the decoded key table, which is ready here because static initialisation finishes
	 * before any instance field is set.
	 */
	final ArrayList<String> primaryKeys = new ArrayList<String>(Arrays.asList(strings[14],
			strings[29], strings[11]));
	ComboField2 extraSelector;
	final ArrayList<String> dateKeys = new ArrayList<String>(
			Arrays.asList(strings[9], strings[10]));
	ComboField2 typeSelector;
	final ArrayList<String> amountKeys = new ArrayList<String>(
			Arrays.asList(strings[16], strings[2]));
	ComboField2 groupSelector;
	CheckBoxField yesNoOptional;
	CheckBoxField lockedFlag;
	CheckBoxField archivedFlag;

	TResult pendingRows;
	BasePanel pendingSubTable;

	TResult historyRows;
	BasePanel historySubTable;

	TResult detailRows;
	BasePanel detailSubTable;
	BasePanel notesSubTable;
	CheckBoxField optionalFlag;
	CheckBoxField conditionalFlag;
	TextField remarkField;
	CheckBoxField enabledOption;

	/**
	 * Each of the three load calls can throw ServiceException, so a failed load means no form is
	 * built.
	 */
	AbstractItemForm(Session2 ctx) throws ServiceException {
		super(ctx);

		pendingRows = ctx.loadPendingRows(true);
		historyRows = ctx.loadHistoryRows(true);
		detailRows = ctx.loadDetailRows();
		setEditable(true);

	}

	/**
	 * Takes the values held under strings[4] in the checked rows of src and passes them, under the
	 * same key, to dst.check. writeTo reads notesSubTable through that same key.
	 */
	void copyField(BasePanel src, BasePanel dst) {
		dst.check(strings[4], src.getCheckedRows().values(strings[4]));

	}

	@Override
	protected boolean writeTo(TObject obj) {
		// Validation failing here returns false before anything is written, so obj is left
		// untouched. The primary text is stored upper-cased.
		if (!validate(primaryField))
			return false;
		obj.put(strings[22], primaryField.getText().toUpperCase());
		// The else belongs to the inner if, so a hidden secondary field is neither validated nor
		// written. If a shown one fails validation, the upper-cased primary value is already in
		// obj when false is returned.
		if (isShown(secondaryField))
			if (!validate(secondaryField))
				return false;
			else
				obj.put(strings[20], secondaryField.getText());
		obj.put(strings[15], codeSelector.getValue());
		obj.put(strings[12], statusField.getText());
		if (isShown(noteField))
			obj.put(strings[30], noteField.getText());
		if (isShown(yesNoOptional))
			obj.put(strings[3], yesNoOptional.formatValue(Answer.YES_NO));
		if (isShown(typeSelector))
			obj.put(strings[8], typeSelector.getValue());
		if (isShown(extraSelector))
			obj.put(strings[24], extraSelector.getValue());
		if (isShown(groupSelector))
			obj.put(strings[1], groupSelector.getValue());

		obj.put(strings[27], activeFlag.formatValue(Answer.YES_NO));
		obj.put(strings[7], visibleFlag.formatValue(Answer.YES_NO));
		obj.put(strings[26], lockedFlag.formatValue(Answer.YES_NO));
		obj.put(strings[23], archivedFlag.formatValue(Answer.YES_NO));
		// Each sub-table gives one entry: the named column of its checked rows, joined in row
		// order.
		obj.put(strings[19], String.join("", pendingSubTable.getCheckedRows().values(strings[6])));
		obj.put(strings[5],
				String.join("", historySubTable.getCheckedRows().values(strings[31])));
		obj.put(strings[17], String.join("", detailSubTable.getCheckedRows().values(strings[28])));
		obj.put(strings[13], String.join("", notesSubTable.getCheckedRows().values(strings[4])));

		if (isShown(optionalFlag))
			obj.put(strings[32], optionalFlag.formatValue(Answer.YES_NO));

		// enabledOption and remarkField are only looked at when conditionalFlag is shown. If
		// enabledOption is unchecked or hidden, its key is not written at all.
		if (isShown(conditionalFlag)) {
			obj.put(strings[18], conditionalFlag.formatValue(Answer.YES_NO));
			if (isShown(enabledOption) && enabledOption.isChecked())
				obj.put(strings[25], strings[0]);

			if (isShown(remarkField))
				obj.put(strings[21], remarkField.getText());
		}
		return true;
	}

	private static final String[] strings;

	static {
		// length-prefixed segments, each char XORed with the block key and a rotating mask
		String[] decoded = new String[33];
		// Two passes fill the 33 entries. The first starts with a segment length of 3 and key 49,
		// the second with 12 and key 125. Each new String is interned, so equal entries share one
		// instance.
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 3;
		int position = -1;
		int key = 49;
		boolean lastBlock = false;
		while (true) {
			// position starts at -1, so this step puts the first segment at 0. Later, it steps
			// past the length char that was just read. For example, with a length of 3, chars 0 to
			// 2 form the segment, char 3 gives the next length, and the next segment starts at 4.
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven chars, so index 7 uses the same mask as index 0.
				switch (index % 7) {
				case 0:
					mask = 111;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 123;
					break;
				case 3:
					mask = 57;
					break;
				case 4:
					mask = 104;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 39;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = 12;
			position = -1;
			key = 125;
			lastBlock = true;
		}
		strings = decoded;
	}

}
