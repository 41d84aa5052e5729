package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckBoxField;
import shop.ComboField2;
import shop.HashAlgorithm;
import shop.PageContext;
import shop.TextField;
import shop.Widgets;

import app.Permissions;

import tobject.TObject;

/*
 * This is a panel to create/modify one application setup
 *	
 */
public class ConfigTab extends ReportRecord 
{
	private static final String[] strings5;

	// decodes the string table
	static {
		String[] decoded = new String[104];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int pass = -1;
		position++;
		String chunk = packed.substring(position, position + chunkLength);
		while (true) {
			int key = pass == 0 ? 100 : 47;
			char[] chars = chunk.toCharArray();
			int index = 0;
			// a chunk of at most one character is decoded before its length is checked
			boolean decodeFirst = chars.length <= 1;
			while (decodeFirst || index < chars.length) {
				decodeFirst = false;
				int mask;
				switch (index % 7) {
					case 0:
						mask = 73;
						break;
					case 1:
						mask = 70;
						break;
					case 2:
						mask = 15;
						break;
					case 3:
						mask = 101;
						break;
					case 4:
						mask = 127;
						break;
					case 5:
						mask = 58;
						break;
					default:
						mask = 23;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (pass == 0) {
				break;
			} else {
				packed = "";
				packedLength = "".length();
				chunkLength = '\u0005';
				position = -1;
				pass = 0;
			}
			position++;
			chunk = packed.substring(position, position + chunkLength);
		}
		strings5 = decoded;
	}
	
	public ConfigTab(Session2 ctx, String parmset) throws ServiceException
	{
		super(parmset, ctx);
		
		record = ctx.getRecord(ConfigTab.strings5[76]);		
		setKeyField(ConfigTab.strings5[56]);

		setTitleField(ConfigTab.strings5[3]);
	}
	
	@Override
	protected void createContents(Composite parent) {
		TabFolder tabFolder = Widgets.createTabFolder(parent);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 480;
		tabFolder.setLayoutData(layoutData);

		TabItem gItem = new TabItem(tabFolder, SWT.NULL);
		gItem.setText(ConfigTab.strings5[98]);
		Composite gTab = createGeneralTab(tabFolder);
		gItem.setControl(gTab);
		
		TabItem dItem = new TabItem(tabFolder, SWT.NULL);
		dItem.setText(ConfigTab.strings5[46]);
		dItem.setControl(createFilterTab(tabFolder));
	}

	private Composite createGeneralTab(Composite parent) {
		ScrolledComposite scp = new ScrolledComposite(parent, SWT.V_SCROLL);
		scp.setExpandHorizontal(true);
		scp.setExpandVertical(true);		
		Composite panel = Widgets.createGrid(scp, 2);
		scp.setContent(panel);

		reasonField =  new ComboField2(panel, ConfigTab.strings5[65], filteredItems, appName); 
		
		reasonField.setWidth(200).addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) { 
				appName = reasonField.getValue();				
				recordWriter.setChanged(true);
			} });		
		appName = reasonField.getValue();
		
		invoiceField = new TextField(panel, ConfigTab.strings5[38], "", 64).required();
		hourField = new TextField(panel, ConfigTab.strings5[11], "", 64).editable();
		reviewField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[13]), valueList, "").setWidth(200);
		balanceField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[69]), extraValues, "").setWidth(200);		
		budgetField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[16]), dataKeys,
				ConfigTab.strings5[31]);
		// only one of the two fields is shown, depending on the option
		if (context.hasOption(ConfigTab.strings5[44]))
		{
			gradeField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[24]), flagKeys, ConfigTab.strings5[36]);
		}
		else
			bundleField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[59]), exportKeys, ConfigTab.strings5[7]);
			
		archivedFlag = new CheckBoxField(panel, ConfigTab.strings5[72], false);
		statusField = new shop.NumberField2(panel, record.getTypeName(ConfigTab.strings5[42]), "", ConfigTab.strings5[82], "", 1, 9999);
		statusField.setValue(Integer.parseInt(sessionId));
		approvedFlag = new CheckBoxField(panel, ConfigTab.strings5[70], false);
		alertField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[60]), queryKeys, ConfigTab.strings5[89]);
		alertField.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) { 
				boolean sps = alertField.getValue().equalsIgnoreCase(ConfigTab.strings5[19]);
				boolean n = alertField.getValue().equalsIgnoreCase(ConfigTab.strings5[53]);
				costField.setEnabled(sps);
				bannerField.setEnabled(sps);
				pageField.setEnabled(sps);
				urgencyField.setEnabled(sps);
				lockedFlag.setEnabled(!n);
				if (cacheFlag != null) cacheFlag.setEnabled(!n);			
			}
		});
		visibleFlag = new CheckBoxField(panel, record.getTypeName(ConfigTab.strings5[26]), false);
		urgencyField = new shop.NumberField2(panel, record.getTypeName(ConfigTab.strings5[94]), "", ConfigTab.strings5[103], "", 1, 999);
		costField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[84]), primaryKeys, ConfigTab.strings5[19]);
		bannerField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[1]), aliasKeys, ConfigTab.strings5[101]);
		if (context.hasOption(ConfigTab.strings5[102]))
		{
			addSeparator(panel);
			cardField = new ComboField2(panel, ConfigTab.strings5[30], labelKeys, ConfigTab.strings5[48]);
			cardField.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) { 
					cartField.setEnabled(cardField.getValue().equalsIgnoreCase(ConfigTab.strings5[17]));
				}
			});
			cartField = new shop.NumberField(panel, ConfigTab.strings5[62], 6,6,8808,ConfigTab.strings5[95]);
			cartField.setEnabled(false);
			addSeparator(panel);

		}

		bodyField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[77]), zoneKeys, ConfigTab.strings5[51]);
		brandField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[23]), zoneKeys, ConfigTab.strings5[21]);
		enabledFlag = new CheckBoxField(panel, record.getTypeName(ConfigTab.strings5[14]), false);			
		activeFlag = new CheckBoxField(panel, record.getTypeName(ConfigTab.strings5[0]), true);									
		titleField = new ComboField2(panel, ConfigTab.strings5[15], tagKeys, ConfigTab.strings5[74]);
		lockedFlag = new CheckBoxField(panel, record.getTypeName(ConfigTab.strings5[67]), false);
		if (!context.hasOption(ConfigTab.strings5[57]))
			addressField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[49]), unitKeys, ConfigTab.strings5[68]);
		kindField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[87]), bindingKeys, ConfigTab.strings5[66]);
		
		pageField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[92]), counterKeys, ConfigTab.strings5[73]);
		categoryField = new shop.NumberField2(panel, ConfigTab.strings5[35], "", ConfigTab.strings5[58], "", 1, 65000);
		authorField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[75]), readKeys, ConfigTab.strings5[100]);
		accountField = new ComboField2(panel, record.getTypeName(ConfigTab.strings5[5]), summaryKeys, ConfigTab.strings5[20]);
		accountField.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) { 
					boolean sps = accountField.getValue().equalsIgnoreCase(ConfigTab.strings5[12]);
					yieldField.setEnabled(sps);
					zoneField.setEnabled(sps);					
				}
			});
		yieldField = new TextField(panel, ConfigTab.strings5[54], "", 255); 
		zoneField = new TextField(panel, ConfigTab.strings5[2], ConfigTab.strings5[88], 5);
		zoneField.setNumeric(); 

		if (context.hasOption(ConfigTab.strings5[8]))
		{
			cacheFlag = new CheckBoxField(panel, record.getTypeName(ConfigTab.strings5[90]), true);
			captureFlag = new CheckBoxField(panel, record.getTypeName(ConfigTab.strings5[45]), true);
		}
		quantityField = new TextField(panel, record.getTypeName(ConfigTab.strings5[71]), "", 255); 
		axisField = new TextField(panel, ConfigTab.strings5[33], "", 255);
		weightField = new TextField(panel, record.getTypeName(ConfigTab.strings5[99]), "", 255);
		if (context.hasOption(ConfigTab.strings5[8]))
		{
			xrefField = new TextField(panel, record.getTypeName(ConfigTab.strings5[27]), "", 200);
		}
		accountField.fireSelection(); //force update of the enabled properties

		scp.setMinSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return scp;
	}
		
	private Composite createFilterTab (Composite parent)
	{
		Composite P = Widgets.createPanel(parent, 1);				
		PageContext pc = PageContext.create(ColumnDefs.DEFAULT, new String[] {
			ConfigTab.strings5[41], ConfigTab.strings5[78],
			ConfigTab.strings5[97], ConfigTab.strings5[96],
			ConfigTab.strings5[32], ConfigTab.strings5[34],
			ConfigTab.strings5[93], ConfigTab.strings5[4] })
			.withOptions(EnumSet.of(HashAlgorithm.T_NOREFRESHICON));
					
		recordWriter = new TableView(this, P, pc);
		
		return P;
	}	
	
//Write Method
	@Override
	protected boolean apply() { 	
		try
		{			
			if (!validate(record))
				return false;
			
			try
			{
				context.saveSettings(record);	
				if (record.get(ConfigTab.strings5[79]).equalsIgnoreCase(ConfigTab.strings5[39]))
					context.activate(record.get(ConfigTab.strings5[55]));
			}
			catch (ServiceException e){			throw e;			}

			try
			{
				if (!record.isBlank(ConfigTab.strings5[18]))
				{
					TObject slice = context.updateLinks(record.get(ConfigTab.strings5[18]), record.get(ConfigTab.strings5[86]));
					report(slice);
				}
			}catch (ServiceException e){			throw e;			}

			for (String user: recordWriter.getTable().getColumnValues(ConfigTab.strings5[40]))
			{
				TObject slice = context.updateUser(record.get(ConfigTab.strings5[9]), record.get(ConfigTab.strings5[86]), user);
				report(slice);
			}
			
			TObject pd =  context.getApplication(record.get(ConfigTab.strings5[86]));
			Permissions.clear(context.database, record.get(ConfigTab.strings5[86]));
			Permissions.grant(context.environment, context.database, pd.get(ConfigTab.strings5[29]),
					record.get(ConfigTab.strings5[86]), pd.getInt(ConfigTab.strings5[28]));
				
			context.setStatus(record.get(ConfigTab.strings5[86]), record.get(ConfigTab.strings5[61]),
				isActive(cartField) ? settings.getInt(ConfigTab.strings5[81]) : 0);
			
			String label = record.get(ConfigTab.strings5[86]);
			showMessage(ConfigTab.strings5[22]+label+ConfigTab.strings5[37]);
			return true;
		} 
		catch (ServiceException e){				return Widgets.showError(e.getMessage());				}
	}

}
