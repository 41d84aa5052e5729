package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.Answer;
import shop.BaseEditor;
import shop.CheckBoxField;
import shop.ComboField;
import shop.NumberField;
import shop.ComboField2;
import shop.TextField;

import tobject.TObject;

abstract class FormFieldsBase extends BaseEditor {
	/**
	 * типы поля
	 */
	ComboField typeCombo;

	final ArrayList<String> typeItems;

	final ArrayList<String> unitItems;

	/**
	 * название
	 */
	TextField nameText;
	/**
	 * доступен для работы
	 */
	CheckBoxField enabledBox;

	/**
	 * единицы измерения
	 */
	ComboField unitCombo;
	/**
	 * минимальное значение
	 */
	NumberField minField;

	/**
	 * максимальное значение
	 */
	NumberField maxField;

	/**
	 * описание
	 */
	TextField descriptionText;
	
	/**
	 * код
	 */
	TextField codeText;

	CheckBoxField activeBox;
	
	/**
	 * источник для заполнения
	 */
	final ArrayList<String> optionItems;

	ComboField2 tableView;

	CheckBoxField flagBox;

	/**
	 * группа
	 */
	ComboField groupCombo;
	
	final ArrayList<String> groupItems;

	/** the session: the forms call it by this name */
	protected final Session2 DetailView;

	/**
	 * закодированные строки класса
	 */
	private static final String[] STRINGS;

	static {
		String[] strings = new String[26];
		int count = decodeStrings(strings, 0, "", '\b', 70);
		decodeStrings(strings, count, "", '\u0006', 125);
		STRINGS = strings;
	}

	/**
	 * раскодировать блок строк: каждая строка хранится с префиксом длины
	 * (кроме первой) и замаскирована через XOR
	 */
	private static int decodeStrings(String[] target, int start, String blob, int firstLength, int mask) {
		int count = start;
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = blob.substring(pos, pos + length).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (mask ^ maskAt(k)));
			}
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= blob.length()) {
				return count;
			}
			length = blob.charAt(pos);
			pos++;
		}
	}

	private static int maskAt(int index) {
		switch (index % 7) {
		case 0:
			return 37;
		case 1:
			return 36;
		case 2:
			return 53;
		case 3:
			return 90;
		case 4:
			return 29;
		case 5:
			return 15;
		default:
			return 114;
		}
	}

	FormFieldsBase(Session2 s) throws ServiceException {
		super(s);
		this.DetailView = s;
		
		typeItems = new ArrayList<String>(
				Arrays.asList(
						STRINGS[20], STRINGS[10], STRINGS[0],
						STRINGS[22], STRINGS[4], STRINGS[1],
						STRINGS[13], STRINGS[17], STRINGS[14]
					   ));
		
		unitItems = new ArrayList<String>(
				Arrays.asList(STRINGS[7], STRINGS[11], STRINGS[8]));
		
		optionItems = new ArrayList<String>(List.of(STRINGS[19]));
		
		groupItems = new ArrayList<String>(List.of(""));
		setLoading(true);
		// сформировать список групп
		groupItems.addAll(s.getCatalog().values(STRINGS[21]));
	}

	@Override
	public boolean writeTo(TObject data) {
		if (exists(nameText)) {
			if (!isValid(nameText))
				return false;
			data.put(STRINGS[2], nameText.getValue());
		}

		if (exists(typeCombo)) {
			if (!isValid(typeCombo))
				return false;
			data.put(STRINGS[12], typeCombo.getValue());
		}

		if (exists(unitCombo)) {
			data.put(STRINGS[15], unitCombo.getValue());
		}

		if (isValid(minField)) {
			data.put(STRINGS[6], minField.getValue());
		}

		if (isValid(maxField)) {
			data.put(STRINGS[5], maxField.getValue());
		}

		if (exists(descriptionText)) {
			data.put(STRINGS[23], descriptionText.getValue());
		}

		if (exists(codeText)) {
			data.put(STRINGS[3], codeText.getValue());
		}
				
		if (exists(activeBox)) {
			data.put(STRINGS[24], activeBox.formatValue(Answer.YES_NO));
		}
		
		if (exists(enabledBox)) {
			data.put(STRINGS[18], enabledBox.formatValue(Answer.YES_NO));
		}
		
		if (exists(tableView)) {
			data.put(STRINGS[16], tableView.getValue());
		}
		
		if (exists(groupCombo)) {
			data.put(STRINGS[25], groupCombo.getValue());
		}
		
		if (exists(flagBox)) {
			data.put(STRINGS[9], flagBox.formatValue(Answer.YES_NO));
		}
		return true;
	}
}
