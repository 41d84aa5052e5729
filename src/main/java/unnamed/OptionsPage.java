package unnamed;

import java.io.Serializable;
import java.time.LocalTime;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.AppBootstrap;

import shop.CheckBoxField;
import shop.ComboField;
import shop.ComboField2;
import shop.DateTimeField;
import shop.NumberField2;
import shop.QueryBuilder;
import shop.HashAlgorithm;
import shop.TextField;
import shop.ValueGroup;

import tobject.TObject;

public class OptionsPage extends OptionsPageBase {
	private static final String[] TEXTS;

	// decodes the packed text table
	static {
		String[] texts = new String[53];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0007';
		int index = -1;
		int key = 97;
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 101;
					break;
				case 3:
					mask = 26;
					break;
				case 4:
					mask = 53;
					break;
				case 5:
					mask = 108;
					break;
				default:
					mask = 82;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			texts[count++] = new String(chars).intern();
			if ((index += chunkLength) < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			if (key == 98)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '(';
			index = -1;
			key = 98;
		}
		TEXTS = texts;
	}

	public OptionsPage() {
		super(TEXTS[6]);
		setDescription(TEXTS[49]);
	}
	@Override
	public void createContents(Composite parent) {
		TabFolder TabFolder = shop.Widgets.createTabFolder(parent);
		TabItem TabItem = new TabItem(TabFolder, SWT.NONE);
		TabItem.setText(TEXTS[0]);
		TabItem.setControl(createGeneralTab(TabFolder));
		TabItem = new TabItem(TabFolder, SWT.NONE);
		TabItem.setText(TEXTS[28]);
		TabItem.setControl(createTableTab(TabFolder));
		TabItem = new TabItem(TabFolder, SWT.NONE);
		TabItem.setText(TEXTS[41]);
		TabItem.setControl(createScheduleTab(TabFolder));
		TabItem = new TabItem(TabFolder, SWT.NONE);
		TabItem.setText(TEXTS[32]);
		TabItem.setControl(createListTab(TabFolder));
	}
	private Composite createGeneralTab(Composite parent) {
		Composite GeneralTab = shop.Widgets.createComposite(parent, 1);
		Composite tmpComp = shop.Widgets.createComposite(GeneralTab, 2);
		firstTextField = new TextField(tmpComp, TEXTS[22], "", 150).focus();
		secondTextField = new TextField(tmpComp, TEXTS[23], "", 150);
		firstCheckBox = new CheckBoxField(tmpComp, TEXTS[7], true);
		firstCombo = new ComboField(tmpComp, TEXTS[45], firstComboItems, "");
		modeCombo = new ComboField(tmpComp, TEXTS[34], modeComboItems, "");
		modeCombo.addListener(SWT.Selection, (Listener & Serializable) event ->
			modeCheckBox.setEnabled(modeCombo.getSelectionIndex().intValue() != 1));
		modeCheckBox = new CheckBoxField(tmpComp, TEXTS[12], true);
		namesCombo = new ComboField(tmpComp, TEXTS[42], AppBootstrap.ignoredNames, AppBootstrap.dirSeparator);
		namesCombo.setWidthHint(100);
		QueryBuilder qb = new shop.QueryBuilder(querySource).column(TEXTS[35]).distinct()
				.orderBy(TEXTS[3]);
		queryCombo = new ComboField2(tmpComp, qb);
		queryCombo.setWidthHint(100);
		secondCheckBox = new CheckBoxField(tmpComp, TEXTS[4], false);
		createCommonFields(tmpComp);
		toggleCheckBox = new CheckBoxField(tmpComp, TEXTS[27], false);
		toggleCheckBox.addListener(SWT.Selection, (Listener & Serializable) event ->
			toggledTextField.setEnabled(toggleCheckBox.getSelection()));
		toggledTextField = new TextField(tmpComp, TEXTS[1], "", 200);
		toggledTextField.setEnabled(false);
		
		tmpComp = shop.Widgets.createComposite(GeneralTab, 3);
		translatedTextField = new TextField(tmpComp, app.dialog.SessionState.translate(TEXTS[44]), "", 255);
		Link link = new Link(tmpComp, SWT.NONE);
		link.setText(TEXTS[39]);
		link.addListener(SWT.Selection, (Listener & Serializable) event ->
			new LinkDialog().open());
		return GeneralTab;
	}
	private Composite createScheduleTab(Composite parent) {
		Composite ScheduleTab = shop.Widgets.createComposite(parent, 2);
		timeField = new DateTimeField(ScheduleTab, TEXTS[33], LocalTime.now());
		dayField = new NumberField2(ScheduleTab, TEXTS[24], "", TEXTS[14], "", 1, 31);
		dayField.setValue(1);
		dayField.getSpinner().addListener(SWT.Selection, (Listener & Serializable) event ->
			valueGroup.setValue(dayField.getSpinner().getSelection()));
		valueGroup = new ValueGroup(ScheduleTab, AppBootstrap.indexedResults.select(TEXTS[29], TEXTS[31]), TEXTS[8], 7);
		valueGroup.setValue(2);
		valueGroup.refresh();
		return ScheduleTab;
	}
	private Composite createListTab(Composite parent) {
		Composite ListTab = shop.Widgets.createComposite(parent, 1);
		listPanel = new RecipientListPanel(this, ListTab, shop.PageContext.create(TEXTS[2], new String [] {
			TEXTS[10], TEXTS[5], TEXTS[47]
		}));
		return ListTab;
	}
	private Composite createTableTab(Composite parent) {
		Composite TableTab = shop.Widgets.createComposite(parent, 2);
		resultPanel = new shop.ValueGroup(TableTab, tableResult, TEXTS[11], 7);
		Group group = new Group(TableTab, SWT.NONE);
		group.setText(TEXTS[40]);
		group.setLayout(shop.Widgets.createGridLayout(1, 2, 2));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		String[] selHeadDisp = {
			TEXTS[43], TEXTS[52], TEXTS[25],
			TEXTS[17], TEXTS[18]
		};
		columnTable = new TableActionPanel(this, group, selHeadDisp, EnumSet.of(HashAlgorithm.T_NOMENUICON, HashAlgorithm.T_NOBTNCHECKALL));
		columnTable.getTable().setEnabled(false);
		return TableTab;
	}
	@Override
	protected boolean apply() {
		if(app.dialog.SessionState.getInstance().isDemoUser()) {
			showMessage(TEXTS[51]);
			return true;
		}
		if(!validate(editedObject))
			return false;
		AppBootstrap.settings.save(editedObject);
		TObject tmp = AppBootstrap.settings.find(editedObject.get(TEXTS[13]));
		if(!tmp.isEmpty())
			AppBootstrap.settings.update(tmp.getInt(TEXTS[36]),
					listPanel.getModel().getValue(TEXTS[36]), null);
		return true;
	}
}
