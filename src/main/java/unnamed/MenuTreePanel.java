package unnamed;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;

@SuppressWarnings("deprecation")
public class MenuTreePanel extends shop.MenuTree {

	public final Session2 model;
	public String command;
	public shop.BasePanel treeRoot = null;
	private static final String[] strings;

	static {
		// Decodes the packed string table: two packed parts, each made of length-prefixed chunks
		String[] decoded = new String[137];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0007';
		int position = -1;
		int mask = 96;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 65;
					break;
				case 3:
					key = 2;
					break;
				case 4:
					key = 81;
					break;
				case 5:
					key = 127;
					break;
				default:
					key = 49;
					break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0010';
			position = -1;
			mask = 65;
			secondPart = true;
		}
		strings = decoded;
	}
	
	public MenuTreePanel(Composite parent, Composite lowerRight, Session2 inputModel, String defaultMenu) throws ServiceException {
		super(parent, lowerRight, 200);
		command = "";
		this.model = inputModel;

		getTree().setBackground(shop.Colors.LIGHTGRAYTREE.getColor());

		addMenus();
		setInput(deviceModel);
		initTree();

		if(defaultMenu.equalsIgnoreCase(strings[50])) { 
			expandNode(strings[127]);
			selectNode(strings[50]);
		} else {
			revealNode(defaultMenu, 3);
		}
	}	
	
	private void addMenus() throws ServiceException {
		// Menus are only built when the current worker has access
		if(!model.hasAccess(app.AppBootstrap.worker.getAccessLevel())) {
			return;
		}

		addSummary(deviceModel);
		addOverview(deviceModel);
		addMyBranch(deviceModel);
		addUtils(deviceModel);
		addMyEvents(deviceModel);
		addUtilityIndicators(deviceModel);
		addAnalysis(deviceModel);
		addMachines(deviceModel);
		addUpdates(deviceModel);
		addGroups(deviceModel);
		addCloudServices(deviceModel);
		addOrders(deviceModel);
	}
	
	private void addSummary(shop.MenuNode deviceModel2) throws ServiceException {
		final TObject device = model.getDevice(true);
		shop.MenuNode summary = new shop.MenuNode(this, device.get(strings[46]), strings[25], shop.IconCache.getImage(strings[86])); 
		summary.setData(device); 
		summary.setContent(composite -> {
			try {
				new unnamed.SummaryTab2(this).createContent(composite);
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		deviceModel2.add(summary);
	}	
	
	// The storage pools of the server, under its summary (the rows of the query)
	private void addOverview(shop.MenuNode deviceModel2) {
		shop.MenuNode overview = new shop.MenuNode(this, "Storage pools", "overview");
		overview.setContent(composite -> new ConsolePanel(model).create(composite, "select * from STGPOOLS"));
		deviceModel2.add(overview);
	}

	private void addSharedResources(shop.MenuNode deviceModel2) {
		shop.MenuNode sharedResources = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[84]), strings[134]);
		sharedResources.setContent(composite -> {
			try {
				new PreferencesPage(model).createContent(composite);
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		deviceModel2.add(sharedResources);
	}

	private void addWebOrders(shop.MenuNode deviceModel2) {
		shop.MenuNode webOrders = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[48]), strings[55]);
		webOrders.setContent(composite -> new OptionsModel(model).createContent(composite));
		deviceModel2.add(webOrders);
	}

	private void addDepotTransfers(shop.MenuNode deviceModel2) {
		shop.MenuNode dpotran = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[43]), strings[49]);
		dpotran.setContent(composite -> new PanelContext2(model).createContent(composite));
		deviceModel2.add(dpotran);
	}
	
	private void addMyStatus(shop.MenuNode deviceModel2) {
		shop.MenuNode mystatus = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[135]), strings[67]);
		mystatus.setContent(composite -> new MainView(model).createContent(composite));
		deviceModel2.add(mystatus);
	}
	
	private void addReports(shop.MenuNode deviceModel2) {
		shop.MenuNode rep = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[79]), strings[95]);
		rep.setContent(composite -> new ReportTabs(model).createContent(composite));
		deviceModel2.add(rep);
	}
	
	private void addCodePage(shop.MenuNode deviceModel2) {
		shop.MenuNode codep = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[70]), strings[64]);
		codep.setContent(composite -> new TabContext(model).createContent(composite));
		deviceModel2.add(codep);
	}
	
	private void addTransactionDetails(shop.MenuNode deviceModel2) {
		shop.MenuNode trand = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[53]), strings[4]);
		trand.setContent(composite -> new DetailContext(model).createContent(composite));
		deviceModel2.add(trand);
	}
	
	private void addWeb(shop.MenuNode deviceModel2) {
		shop.MenuNode web = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[130]), strings[117]);
		web.setContent(composite -> {
			try {
				new TabState(model).createContent(composite);
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		
		deviceModel2.add(web);
	}
	
	private void addMyDevices(shop.MenuNode deviceModel2) {
		deviceModel2.add(new MyDevicesNode(this, app.dialog.SessionState.getLabel(strings[72]), strings[24]));
	}
	
	private void addOptions(shop.MenuNode deviceModel2) {
		final shop.MenuNode options = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[6]), strings[92]);
		options.setContent(composite -> {
			try {
				new OptionsTabPanel(this).createContent(composite);
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		deviceModel2.add(options);
	}
	
	private void addSyncData(shop.MenuNode deviceModel2) {
		final shop.MenuNode syncData = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[94]), strings[2]);
		syncData .setContent(composite -> {
			try {
				new SettingsTabs(this).createContent(composite);
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		deviceModel2.add(syncData);
	}	
	
	private void addDialogTree(shop.MenuNode deviceModel2) {
		shop.MenuNode dialogTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[7]), strings[110]);
		dialogTree.setContent(composite -> {
			try {
				new DialogModel(model).createContent(composite);
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		deviceModel2.add(dialogTree);
	}
	
	private void addAbout(shop.MenuNode deviceModel2) {
		shop.MenuNode about = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[85]), strings[12]);
		about.setContent(composite -> new SettingsView(model).createContent(composite));
		deviceModel2.add(about);
	}
	
	private void addMyBranch(shop.MenuNode deviceModel2) {
		// main branch
		final shop.MenuNode my = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[37]), strings[0], shop.IconCache.getIcon(strings[76])).setExpanded(false);
		addMyDevices(my);
		addOptions(my);
		addWeb(my);
		addSyncData(my);
		addDepotTransfers(my);
		addWebOrders(my);
		addReports(my);
		if (model.hasFeature(strings[122])) {
			addControlInjector(my);
		}
		addTransactionDetails(my);
		addSharedResources(my);	
		addCodePage(my);
		addMyStatus(my);
		if (model.hasFeature(strings[108]))
			addDialogTree(my);
		addAbout(my);
		if (model.hasFeature(strings[9]))
			addEvents(my);
		deviceModel2.add(my);
	}
	
	final void addMyEntries(shop.MenuNode my) {		
		my.add(new MyEntriesNode(this, app.dialog.SessionState.getLabel(strings[20]), strings[30]));
	} 
	
	final void addAllItems(shop.MenuNode my) {
		final shop.MenuNode all = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[119]), strings[14]);
		all.setContent(composite -> {
			try {
				new ConsolePanel(model).create(composite, "select * from NODEGROUP");
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		my.add(all);			
	}	
	
	final void addReminders(shop.MenuNode my) {
		final shop.MenuNode reminders = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[78]), strings[58]);
		reminders.setContent(composite -> new ConsolePanel(model).create(composite, "select * from BACKUPSETS"));
		my.add(reminders);
	}
	
	final void addProfile(shop.MenuNode my) {			
		final shop.MenuNode profile = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[39]), strings[93]);
		profile.setContent(composite -> new ConsolePanel(model).create(composite, "select * from LICENSES"));
		my.add(profile);
	}
	
	private void addUtilityIndicators(shop.MenuNode deviceModel2) {
		shop.MenuNode utilIndet = new UtilityIndicatorsNode(this, app.dialog.SessionState.getLabel(strings[73]), strings[100], shop.IconCache.getIcon(strings[52]));
		utilIndet.setExpanded(false);
	
		deviceModel2.add(utilIndet);
	}	
	
	private void addControlInjector(shop.MenuNode deviceModel2) {
		final shop.MenuNode cInjector = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[120]), strings[65]);
		cInjector.setContent(composite -> {
			try {
				new AppServices(model).createControls(composite);
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		deviceModel2.add(cInjector);
	}

	private void addEvents(shop.MenuNode deviceModel2) {
		final shop.MenuNode events = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[114]), strings[15]);
		events.setContent(composite -> new MessageView(model).createContent(composite));
		deviceModel2.add(events);
	}
	
	private void addGViewerTree(shop.MenuNode deviceModel2) {
		final shop.MenuNode gviewerTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[33]), strings[112]);
		gviewerTree.setContent(composite -> new ConsolePanel(model).create(composite, "select * from VOLHISTORY"));
		deviceModel2.add(gviewerTree);
	}
	
	private void addSetup(shop.MenuNode myEvents) {
		final shop.MenuNode setup = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[80]), strings[19]);
		setup.setContent(composite -> new FilterPanel(model.id).createContent(composite));

		myEvents.add(setup);
	}
	
	private void addViewState(shop.MenuNode myEvents) {
		final shop.MenuNode viewState = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[101]), strings[74]);
		viewState.setContent(composite -> new ViewState(this).createContent(composite));

		myEvents.add(viewState);
	}
	
	private void addMyEvents(shop.MenuNode deviceModel2) {
		final shop.MenuNode myEvents = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[125]), strings[44], 
				shop.IconCache.getIcon(strings[42])).setExpanded(false);
		addSetup(myEvents);
		
		addViewState(myEvents);
		
		if (model.hasFeature(strings[116])) {
			addContent(myEvents);
		
			addGViewer(myEvents);
		}
	
		if (model.hasFeature(strings[13]))
			addGViewerTree(myEvents);
		
		deviceModel2.add(myEvents);
	}
	
	private void addContent(shop.MenuNode myEvents) {
		final shop.MenuNode content = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[75]), strings[3]);
		content.setContent(composite -> {
			try {
				new ContainerPoolsView(model).createContent(composite);
			} catch (ServiceException e) {
			}
		});
		myEvents.add(content);
	}
	
	private void addGViewer(shop.MenuNode myEvents) {
		final shop.MenuNode gviewerTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[96]), strings[62]);
		if(model.hasFeature(strings[29])) {
			gviewerTree.setContent(composite -> {
				try {
					new SearchController(model).createContent(composite);
				} catch (ServiceException e) {
				}
			});
			myEvents.add(gviewerTree);
			return;
		}
		gviewerTree.setContent(composite -> new SearchController(model).createContent(composite));
		myEvents.add(gviewerTree);
	}
	
	private void addSpeedTree(shop.MenuNode deviceModel2) {
		shop.MenuNode mspeedTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[8]), strings[54]);
		mspeedTree.setContent(composite -> new ProjectContext(model).createContent(composite));
		deviceModel2.add(mspeedTree);
	}
	
	private void addMachineContent(shop.MenuNode deviceModel2) {
		shop.MenuNode mContent = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[41]), strings[89]);
		mContent.setContent(composite -> {
			try {
				new SummaryTab(this).createControls(composite);
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		deviceModel2.add(mContent);
	}
	
	private void addBatteryMonitor(shop.MenuNode deviceModel2) {
		shop.MenuNode batmonitor = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[35]), strings[131]);
		batmonitor.setContent(composite -> new PageHost(model).createContent(composite));
		deviceModel2.add(batmonitor);
	}
	
	private void addMachineInfo(shop.MenuNode deviceModel2) {
		shop.MenuNode machineInfoTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[63]), strings[61]);
		machineInfoTree.setContent(composite -> new AppContext2(model).createContent(composite));
		deviceModel2.add(machineInfoTree);
	}
	
	private void addServiceInjector(shop.MenuNode deviceModel2) {
		shop.MenuNode sInjector = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[106]), strings[40]);
		sInjector.setContent(composite -> {
			try {
				new ConsolePanel(model).create(composite, "select * from PATHS");
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		deviceModel2.add(sInjector);
	}
	
	private void addAnalogInjector(shop.MenuNode deviceModel2) {
		shop.MenuNode analInj = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[1]), strings[45]);
		analInj.setContent(composite -> new ConsolePanel(model).create(composite, "select * from LIBVOLUMES"));
		deviceModel2.add(analInj);
	}
	
	private void addProductInfo(shop.MenuNode deviceModel2) {
		shop.MenuNode pInfo = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[82]), strings[11]);
		pInfo.setContent(composite -> new ConsolePanel(model).create(composite, "select * from DRMEDIA"));
		deviceModel2.add(pInfo);
	}
	
	private void addLiquidLevels(shop.MenuNode deviceModel2) {
		shop.MenuNode pLiquidLevels = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[27]), strings[69]);
		pLiquidLevels.setContent(composite -> new ConsolePanel(model).create(composite, "select * from MEDIA"));
		deviceModel2.add(pLiquidLevels);
	}
	
	private void addMachineClients(shop.MenuNode deviceModel2) {
		shop.MenuNode mClients = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[97]), strings[16]);
		mClients.setContent(composite -> new DevClassesView(model).createContent(composite));
		deviceModel2.add(mClients);
	}
	
	private void addMachines(shop.MenuNode deviceModel2) {
		shop.MenuNode machines = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[104]), strings[68], shop.IconCache.getIcon(strings[38])).setExpanded(false);

		deviceModel2.add(machines);

		addMachineContent(machines);		
		addSpeedTree(machines);
		
		addMachineClients(machines);
		
		addBatteryMonitor(machines);
		
		addMachineInfo(machines);
				
		if (model.hasFeature(strings[10]))	{
			addServiceInjector(machines);
		}
		
		addAnalogInjector(machines);
		addProductInfo(machines);
		addLiquidLevels(machines);
	}
	
	private void addUpdatesList(shop.MenuNode deviceModel2) {
		shop.MenuNode ubates = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[121]), strings[102]);
		ubates.setContent(composite -> new ScriptsView(model).createContent(composite));
		deviceModel2.add(ubates);
	}
	
	private void addOsUpdate(shop.MenuNode deviceModel2) {
		shop.MenuNode sosupate = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[57]), strings[132]);
		sosupate.setContent(composite -> new ServerGroupsView(model).createContent(composite));
		deviceModel2.add(sosupate);
	}
	
	private void addSoftwareUpdate(shop.MenuNode deviceModel2) {
		shop.MenuNode swupate = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[47]), strings[111]);
		swupate.setContent(composite -> new PageContext(model).createContent(composite));
		deviceModel2.add(swupate);
	}
	
	private void addPackageUpdate(shop.MenuNode deviceModel2) {
		shop.MenuNode pUpdate = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[91]), strings[133]);
		pUpdate.setContent(composite -> new ConsolePanel(model).create(composite, "select * from OPTIONS"));
		deviceModel2.add(pUpdate);
	}
	
	private void addUpdates(shop.MenuNode deviceModel2) {
		shop.MenuNode updates = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[5]), strings[66], shop.IconCache.getIcon(strings[36])).setExpanded(false);
		
		deviceModel2.add(updates);
		
		addUpdatesList(updates);
		addOsUpdate(updates);
		addSoftwareUpdate(updates);
		addPackageUpdate(updates);
	}
	
	private void addPrinters(shop.MenuNode deviceModel2) {
		final shop.MenuNode printers = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[23]), strings[118]);
		printers.setContent(composite -> {
			try {
				new ConsolePanel(model).create(composite, "select * from PROCESSES");
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
	
		deviceModel2.add(printers);
	}
	
	
	private void addSpoolPrinters(shop.MenuNode deviceModel2) {
		final shop.MenuNode splPrinters = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[107]), strings[90]);
		splPrinters.setContent(composite -> new ConsolePanel(model).create(composite, "select * from ADMIN_SCHEDULES"));
		deviceModel2.add(splPrinters);
	}
	
	private void addDataExport(shop.MenuNode deviceModel2) {
		shop.MenuNode dataExport = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[60]), strings[28]);
		dataExport.setContent(composite -> {
			try {
				new DataExportDialog(model).createContent(composite);
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		deviceModel2.add(dataExport);
	}
	
	private void addUtils(shop.MenuNode deviceModel2) {
		shop.MenuNode utils = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[136]), strings[129], shop.IconCache.getIcon(strings[115])).setExpanded(false);

		deviceModel2.add(utils);

		addPrinters(utils);
	
		addSpoolPrinters(utils);
		addDataExport(utils);		
	}
	
	private void addAnalysisTree(shop.MenuNode deviceModel2) {
		shop.MenuNode analiTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[87]), strings[109]);
		analiTree.setContent(composite -> new ClientsState().createContent(composite));
		deviceModel2.add(analiTree);
	}

	private void addAlerts(shop.MenuNode deviceModel2) {
		shop.MenuNode alertsTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[88]), strings[56]);
		alertsTree.setContent(composite -> new ResultsState().createContent(composite));
		deviceModel2.add(alertsTree);
	}
	
	private void addUsageTree(shop.MenuNode deviceModel2) {
		shop.MenuNode uTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[123]), strings[81]);
		uTree.setContent(composite -> new ViewHolder().createContent(composite));
		deviceModel2.add(uTree);		
	}
	
	private void addSubUsageTree(shop.MenuNode deviceModel2) {
		shop.MenuNode suTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[83]), strings[71]);
		suTree.setContent(composite -> new PageState().createContent(composite));
		deviceModel2.add(suTree);		
	}
	
	private void addBackground(shop.MenuNode deviceModel2) {
		shop.MenuNode bgTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[128]), strings[105]);
		bgTree.setContent(composite -> new PanelHost().createContent(composite));
		deviceModel2.add(bgTree);	
	}

	private void addExtras(shop.MenuNode deviceModel2) {
		shop.MenuNode eTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[18]), strings[99]);
		eTree.setContent(composite -> new PageState2().createContent(composite));
		deviceModel2.add(eTree);	
	}
	
	private void addAnalysis(shop.MenuNode deviceModel2) {
		shop.MenuNode anal = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[103]), strings[31], shop
				.IconCache.getIcon(strings[21]));

		addAnalysisTree(anal);
		addAlerts(anal);
		addUsageTree(anal);

		addSubUsageTree(anal);

		addBackground(anal);

		addExtras(anal);
		
		anal.setExpanded(false);
		deviceModel2.add(anal);
	}

	private void addGroups(shop.MenuNode deviceModel2) {
		shop.MenuNode ghTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[51]), strings[32], shop.IconCache.getIcon(strings[124]));
		ghTree.setContent(composite -> new PanelContext(model).createContent(composite));
		deviceModel2.add(ghTree);
	}

	private void addCloudServices(shop.MenuNode deviceModel2) {
		shop.MenuNode cmTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[22]), strings[98], shop.IconCache.getIcon(strings[26]));
		cmTree.setContent(composite -> {
			try {
				new SettingsTabPage(shop.DateFormats.lookup(model.id)).createContent(composite);
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		deviceModel2.add(cmTree);	
	}
	
	private void addOrders(shop.MenuNode deviceModel2) {
		shop.MenuNode oTree = new shop.MenuNode(this, app.dialog.SessionState.getLabel(strings[77]), strings[34], shop.IconCache.getIcon(strings[59]));
		
		if(app.dialog.SessionState.getInstance().isDemoUser()) {
			oTree.setContent(composite -> {
				new shop.DemoPanel().createContent(composite);
			});
			deviceModel2.add(oTree);	
			return;
		}
		oTree.setContent(composite -> {
			try {
				new ConsolePanel(model).create(composite, "select * from DB");
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		deviceModel2.add(oTree);	
	}

	/** The state that a page of the tree sends to be restored when it is built again (SettingsTabs: domain and tab). */
	private TObject pageState = new TObject();

	public void send(TObject state) {
		pageState = state == null ? new TObject() : state;
	}
}
