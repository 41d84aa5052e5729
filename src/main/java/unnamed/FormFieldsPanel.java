package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.CheckBoxField;
import shop.ComboField;
import shop.Widgets;
import shop.NumberField;
import shop.QueryBuilder;
import shop.ComboField2;
import shop.TextField;

/**
 * панель полей, набор которых зависит от выбранного типа
 */
public class FormFieldsPanel extends FormFieldsBase {

	/**
	 * закодированные строки класса
	 */
	private static final String[] PANEL_STRINGS;

	static {
		String[] strings = new String[33];
		int count = decodePanelStrings(strings, 0, "", '\u000e', 95);
		decodePanelStrings(strings, count, "", '\u0003', 101);
		PANEL_STRINGS = strings;
	}

	/**
	 * раскодировать блок строк: каждая строка хранится с префиксом длины
	 * (кроме первой) и замаскирована через XOR
	 */
	private static int decodePanelStrings(String[] target, int start, String blob, int firstLength, int mask) {
		int count = start;
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = blob.substring(pos, pos + length).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (mask ^ panelMaskAt(k)));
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

	private static int panelMaskAt(int index) {
		switch (index % 7) {
		case 0:
			return 25;
		case 1:
			return 76;
		case 2:
			return 62;
		case 3:
			return 27;
		case 4:
			return 52;
		case 5:
			return 78;
		default:
			return 94;
		}
	}

	public FormFieldsPanel(Session2 s) throws ServiceException {
		super(s);
		
		settings = s.getObject(PANEL_STRINGS[17]);
		setHeading(PANEL_STRINGS[21]);
		setDetails(PANEL_STRINGS[23]);
	}

	/**
	 * создание контролов
	 * 
	 * @param parent
	 */
	@Override
	public void createContents(Composite parent) {
		Composite content = Widgets.createGrid(parent, 2);
		content
				.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		typeCombo = new ComboField(content, PANEL_STRINGS[1],
				typeItems, PANEL_STRINGS[6]);

		/**
		 * панель с изменяемой структурой, набор полей в ней зависит от
		 * выбранного типа
		 */
		Composite scrollableArea = Widgets.createScrollArea(parent, 2);

		typeCombo.addListener(SWT.Selection, (Listener & Serializable) event -> {
			int nameInput = typeCombo.getSelectionIndex();

			/**
			 * Отображение набора полей в зависимости от типа
			 */

			// очистить прошлое содержимое
			Widgets.clear(scrollableArea);

			if (nameInput == 0)
				buildDefaultFields(scrollableArea);

			if (nameInput == 1)
				buildFileFields(scrollableArea);

			if (nameInput == 2)
				buildSimpleFields(scrollableArea);

			if (nameInput == 3)
				buildShortFields(scrollableArea);

			if (nameInput == 4)
				buildTextFields(scrollableArea);

			if (nameInput == 5)
				buildFullFields(scrollableArea);

			if (nameInput == 6)
				buildListFields(scrollableArea);

			if (nameInput == 7)
				buildExtendedFields(scrollableArea);

			if (nameInput == 8)
				buildMinimalFields(scrollableArea);

			// перерасположить новые поля
			scrollableArea.layout(true);

			setMessage("");

			initializeBounds();
		});

		typeCombo.getCombo().setVisibleItemCount(10);
		typeCombo.fireSelection();
	}

	private void buildDefaultFields(Composite content) {

		nameText = new TextField(content,
				settings.getTypeName(PANEL_STRINGS[9]),
				"", 30).required();

		activeBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[15]),
				false);

		enabledBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[14]),
				false);

		unitCombo = new ComboField(content,
				settings.getTypeName(PANEL_STRINGS[32]),
				unitItems, PANEL_STRINGS[4]);

		minField = new NumberField(content,
				settings.getTypeName(PANEL_STRINGS[2]), 301, 1, 65279);
		maxField = new NumberField(content,
				settings.getTypeName(PANEL_STRINGS[16]), 300, 1, 65279);

		descriptionText = new TextField(content,
				settings.getTypeName(PANEL_STRINGS[30]),
				"", 5);
		descriptionText.multiline();
	}

	private void buildFileFields(Composite content) {

		nameText = new TextField(content,
				settings.getTypeName(PANEL_STRINGS[27]),
				"", 30).required();

		activeBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[13]),
				false);

		Widgets.createLabel(content, settings.getTypeName(PANEL_STRINGS[10]));
		codeText = new TextField(content, "", 3);

		enabledBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[29]),
				false);

		unitCombo = new ComboField(content,
				settings.getTypeName(PANEL_STRINGS[25]),
				unitItems, PANEL_STRINGS[31]);
	}

	private void buildSimpleFields(Composite content) {

		nameText = new TextField(content,
				settings.getTypeName(PANEL_STRINGS[9]),
				"", 30).required();

		unitCombo = new ComboField(content,
				settings.getTypeName(PANEL_STRINGS[32]),
				unitItems, PANEL_STRINGS[4]);
	}

	private void buildShortFields(Composite content) {

		nameText = new TextField(content,
				settings.getTypeName(PANEL_STRINGS[9]),
				"", 30).required();

		activeBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[15]),
				false);
	}

	private void buildTextFields(Composite content) {

		nameText = new TextField(content,
				settings.getTypeName(PANEL_STRINGS[9]),
				"", 30).required();

		enabledBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[14]),
				false);

		unitCombo = new ComboField(content,
				settings.getTypeName(PANEL_STRINGS[32]),
				unitItems, PANEL_STRINGS[4]);
	}

	private void buildFullFields(Composite content) {

		nameText = new TextField(content,
				settings.getTypeName(PANEL_STRINGS[9]),
				"", 30).required();

		activeBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[15]),
				false);

		enabledBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[14]),
				false);

		unitCombo = new ComboField(content,
				settings.getTypeName(PANEL_STRINGS[32]),
				unitItems, PANEL_STRINGS[4]);

		flagBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[7]),
				false);

		tableView = new ComboField2(content, new QueryBuilder(optionItems)
				.select().title(settings.getTypeName(PANEL_STRINGS[20]))
				.select(PANEL_STRINGS[28]));
	}

	private void buildListFields(Composite content) {

		nameText = new TextField(content,
				settings.getTypeName(PANEL_STRINGS[9]),
				"", 30).required();

		groupCombo = new ComboField(content,
				settings.getTypeName(PANEL_STRINGS[5]),
				groupItems, "");
	}

	private void buildExtendedFields(Composite content) {

		nameText = new TextField(content,
				settings.getTypeName(PANEL_STRINGS[9]),
				"", 30).required();

		activeBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[15]),
				false);

		enabledBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[14]),
				false);

		unitCombo = new ComboField(content,
				settings.getTypeName(PANEL_STRINGS[32]),
				unitItems, PANEL_STRINGS[4]);

		flagBox = new CheckBoxField(content,
				settings.getTypeName(PANEL_STRINGS[0]),
				false);

		tableView = new ComboField2(content, new QueryBuilder(optionItems)
				.select().title(settings.getTypeName(PANEL_STRINGS[11]))
				.select(PANEL_STRINGS[26]));
	}

	private void buildMinimalFields(Composite content) {

		nameText = new TextField(content,
				settings.getTypeName(PANEL_STRINGS[9]),
				"", 30).required();
	}

	/**
	 * инициализация
	 */
	@Override
	protected boolean apply() {
		if (!saveValues(settings))
			return false;

		try {
			setDetails(DetailView.fetch(settings));
			return true;
		} catch (ServiceException ex) {
			Widgets.showError(ex.getMessage());
			return false;
		}
	}
}
