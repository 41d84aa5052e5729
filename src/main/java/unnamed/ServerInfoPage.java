package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BasePanel;
import shop.Counter;
import shop.Widgets;
import shop.InfoDialog;
import shop.LabelField;
import shop.func.MyShop;
import shop.func.ValueFormatter;

import tobject.TObject;
import tobject.TResult;

class ServerInfoPage extends BasePanel {
	final PageContext context;
	private static final String[] lookupStrings;

	ServerInfoPage(PageContext context, Composite composite, String[] strings) {
		this.context = context;
		super(composite, strings);
	}

	@Override
	protected void init() {
		createToolbar();
	}

	@Override
	protected TObject createTemplate()
	{
		return context.entries.newObject(lookupStrings[34]);
	}

	@Override
	public void onNew() {
		ServerQuery query = new ServerQuery(context.entries);
		if(query.open()) {
			selectRow(lookupStrings[20], query.getResult().get(lookupStrings[20]));
		}
	}

	@Override
	public void onSelect(TObject entity) {
		ServerSaver task = new ServerSaver(context.entries, entity);
		reload(task.save());
	}

	@Override
	public void onDelete(TObject entity) {
		String noun = entity.getAsText(lookupStrings[53]);
		InfoDialog dialogue = new InfoDialog(lookupStrings[2] + noun);
		if( dialogue.open()) {
			try {
				Object id = entity.get(lookupStrings[20]);
				context.entries.delete(id);
				reload(true);
			} catch (ServiceException ex) {
				Widgets.showError(ex.getMessage());
			}
		}
	}

	@Override
	protected void startBackgroundLoad() {
		new shop.ActionRunner(this, context.entries, context.selected).start();
	}

	@Override
	protected TResult loadResult() {
		try {
			context.selected = context.entries.getSettings(true).get(lookupStrings[39]);
			return context.entries.loadAll();
		} catch (ServiceException ex) {
			Widgets.showError(ex.getMessage());
		}
		return null;
	}

	@Override
	protected void clearState() {
		context.entries.show(DriveType.SERVERS);
	}

	@Override
	protected boolean accepts(TObject entity) {
		return true;
	}

	private static final double MINUTES = 60;

	@Override
	protected void createDetails(Composite miscTab, TObject entity) {
		Composite first = createColumns(3);
		Composite second = Widgets.createGrid(first, 2);
		Composite third = Widgets.createGrid(first, 2);
		Counter[] counters = OptionsTabPanel.getHandlers();
		Composite fourth = Widgets.createGrid(first, 2);
        new LabelField(second, entity.getTypeName(lookupStrings[20]), entity.get(lookupStrings[20])).emphasize();
		new LabelField(second, entity.getTypeName(lookupStrings[63]), entity.get(lookupStrings[24]));
		new LabelField(second, entity.getTypeName(lookupStrings[7]), entity.get(lookupStrings[50]));
		new LabelField(second, lookupStrings[37], entity.get(lookupStrings[71]));
		new LabelField(second, lookupStrings[18], entity.getBool(lookupStrings[6])).setToolTip(lookupStrings[25]);
		new LabelField(second, entity.getTypeName(lookupStrings[3]), entity.get(lookupStrings[22]));
		new LabelField(second, entity.getTypeName(lookupStrings[35]), ValueFormatter.format(entity.get(lookupStrings[64])));
		new LabelField(second, entity.getTypeName(lookupStrings[36]), entity.get(lookupStrings[23]));
		new LabelField(second, entity.getTypeName(lookupStrings[17]), entity.get(lookupStrings[54]));

		new LabelField(third, entity.getTypeName(lookupStrings[28]), entity.get(lookupStrings[0]));
		new LabelField(third, entity.getTypeName(lookupStrings[66]), entity.get(lookupStrings[5]));
		if (entity.hasKey(lookupStrings[30])) {
			new LabelField(third, entity.getTypeName(lookupStrings[10]), entity.getBool(lookupStrings[10]));
		}
		if (entity.hasKey(lookupStrings[32])) {
			new LabelField(third, entity.getTypeName(lookupStrings[40]), entity.get(lookupStrings[40]));
		}
		new LabelField(third, entity.getTypeName(lookupStrings[67]), entity.get(lookupStrings[60]));
		new LabelField(third, entity.getTypeName(lookupStrings[42]), entity.get(lookupStrings[33]));
		new LabelField(third, entity.getTypeName(lookupStrings[4]), entity.get(lookupStrings[19]));

		if (entity.hasKey(lookupStrings[68])) {
			new LabelField(third, lookupStrings[47], entity.get(lookupStrings[48]));
		}
		new LabelField(third, lookupStrings[69], entity.get(lookupStrings[59]));

		new LabelField(fourth, entity.getTypeName(lookupStrings[70]), entity.get(lookupStrings[57]));
		new LabelField(fourth, entity.getTypeName(lookupStrings[1]), entity.get(lookupStrings[21]));

		double seconds = entity.getRounded(lookupStrings[41], 2);
		String timeSinceContact = seconds + lookupStrings[14];
		if(seconds > MINUTES * 2)
			timeSinceContact = MyShop.round(seconds / MINUTES, 1) + lookupStrings[56];
		if(seconds > MINUTES * MINUTES)
			timeSinceContact = MyShop.round(seconds / MINUTES / MINUTES, 1) + lookupStrings[26];
		new LabelField(fourth, entity.getTypeName(lookupStrings[72]), timeSinceContact);

		ratios: {
			if (entity.getRounded(lookupStrings[72], 0) > 0) {
				Double good = MyShop.round(entity.getDouble(lookupStrings[15]) * 100 / entity.getDouble(lookupStrings[72]), 2);
				Double mid = MyShop.round(entity.getDouble(lookupStrings[44]) * 100 / entity.getDouble(lookupStrings[72]), 2);
				Double poor = MyShop.round(entity.getDouble(lookupStrings[29]) * 100 / entity.getDouble(lookupStrings[72]), 2);
				new LabelField(fourth, entity.getTypeName(lookupStrings[55]), good + lookupStrings[65]);
				new LabelField(fourth, entity.getTypeName(lookupStrings[46]), mid + lookupStrings[16]);
				new LabelField(fourth, entity.getTypeName(lookupStrings[62]), poor + lookupStrings[16]);
				if(counters == null) {
					break ratios;
				}
				int gen = Counter.getCount();
				Counter.setCount(++gen);
			}
			new LabelField(fourth, entity.getTypeName(lookupStrings[55]), "");
			new LabelField(fourth, entity.getTypeName(lookupStrings[46]), "");
			new LabelField(fourth, entity.getTypeName(lookupStrings[62]), "");
		}
		if (entity.hasKey(lookupStrings[51])) {
			new LabelField(fourth, lookupStrings[9], entity.get(lookupStrings[58]));
		}
		if (entity.hasKey(lookupStrings[52])) {
			new LabelField(fourth, entity.getTypeName(lookupStrings[43]), entity.get(lookupStrings[43]));
		}
		if (entity.hasKey(lookupStrings[31])) {
			new LabelField(fourth, entity.getTypeName(lookupStrings[45]), entity.get(lookupStrings[45]));
		}
		new LabelField(fourth, entity.getTypeName(lookupStrings[27]), entity.get(lookupStrings[11]));
		if (entity.hasKey(lookupStrings[8])) {
			new LabelField(fourth, entity.getTypeName(lookupStrings[13]), entity.getBool(lookupStrings[13]));
		}

		Composite fifth = Widgets.createGrid(first, 2);
		Widgets.setSpan((Control) fifth, 3);
		new LabelField(fifth, entity.getTypeName(lookupStrings[12]), entity.get(lookupStrings[49]));
		new LabelField(fifth, entity.getTypeName(lookupStrings[61]), entity.get(lookupStrings[38]));
	}

	static {
		String[] strings = new String[73];
		// two blobs, each entry preceded by its length; the first entry of each blob is 10 long
		String lookupBlob = "";
		int operation = 8;
		int n = 0;
		int pos = -1;
		int len = 10;
		while (true) {
			pos++;
			// extract lookupStrings from lookupBlob
			char[] source = lookupBlob.substring(pos, pos + len).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0: key = 73; break;
					case 1: key = 7; break;
					case 2: key = 92; break;
					case 3: key = 57; break;
					case 4: key = 44; break;
					case 5: key = 6; break;
					default: key = 33; break;
				}
				source[j] = (char) (source[j] ^ (operation ^ key));
				j++;
			} while (j < source.length);
			strings[n++] = new String(source).intern();
			pos += len;
			if (pos < lookupBlob.length()) {
				len = lookupBlob.charAt(pos);
			} else if (operation == 8) {
				// continue with the second blob
				lookupBlob = "";
				operation = 75;
				len = 10;
				pos = -1;
			} else {
				lookupStrings = strings;
				break;
			}
		}
	}

}
