/*
 * A dialog that shows the items of every enabled category with check boxes and saves the ticked
 * ones into AppBootstrap.settings for the edited object's type. createContents leads to
 * buildTable. buildTable first collects the items loaded from each enabled category. It then adds
 * rows for configured keys that no loaded item matches. Last, it ticks every row whose id and
 * value match a configured key. apply enforces a length limit on the ticked values and then calls
 * saveItems. saveItems rewrites the settings only for the CLIENT client type. writeTo writes
 * nothing, so saving happens only in apply.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

import app.AppBootstrap;
import app.ClientType;
import app.dialog.SessionState;
import shop.BaseEditor;
import shop.BasePanel;
import shop.CheckBoxField;
import shop.HashAlgorithm;
import shop.DateFormats;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class ItemSelectionPanel extends BaseEditor {

	BasePanel table;

	/**
	 * Filled by loadRelatedItems and later merged into the table rows, so it must be loaded before
	 * buildTable makes its lookups.
	 */
	final TResult existingResults = new TResult();

	CheckBoxField helper;

	public ItemSelectionPanel(TObject obj) {
		super(strings[7]);
		String entity = obj.getAsText(strings[2]);
		setTitle(strings[3] + entity);
		editedObject = obj;
	}

	@Override
	public void createContents(Composite parent) {
		initView(parent);
	}

	private void initView(Composite parent) {
		buildTable(parent);
	}

	/**
	 * A category counts as enabled only when both of its boolean flags are true.
	 */
	private boolean isItemEnabled(Integer id) {
		TObject item = AppBootstrap.primaryResults.searchObj(strings[23], String.valueOf(id));
		return item.getBool(strings[14]) && item.getBool(strings[0]);
	}

	private void loadRelatedItems() {
		// a non-null token stops the loops after their first pass
		String flag = FlowState.token();
		Iterator iterator = SessionState.getInstance().getResults().iterator();
		while (iterator.hasNext()) {
			TObject cat = (TObject) iterator.next();
			int id = cat.getInt(strings[8]);
			if (isItemEnabled(id))
				try {
					// Each item is tagged with its category id and the upper-cased category name,
					// so it can be matched against the configured keys. A ServiceException drops
					// only that category, and the loop goes on to the next one.
					TResult items = new Session2(DateFormats.lookup(id)).loadItems();
					items.forEach(item -> {
						item.put(strings[18], id).put(strings[12],
								cat.get(strings[2]).toUpperCase());
					});
					existingResults.append(items);
				} catch (ServiceException e) {
				}
			if (flag != null)
				break;
		}

	}

	private void buildTable(Composite parent) {
		loadRelatedItems();
		String flag = FlowState.token();
		// Both lists get the same keys, each made of the category id followed by the upper-cased
		// item part. lookupKeys is then reduced to the keys that no loaded item matches, while
		// checkedKeys stays whole for ticking rows. Entries whose strings[10] value is blank add
		// nothing.
		ArrayList<String> lookupKeys = new ArrayList<String>();
		ArrayList<String> checkedKeys = new ArrayList<String>();
		for (TObject item : AppBootstrap.settings.getEntries(editedObject.getInt(strings[19]))) {
			if (!item.isBlank(strings[10])) {
				Iterator iterator = MyShop.toList(item.get(strings[20])).iterator();
				while (iterator.hasNext()) {
					String part = (String) iterator.next();
					lookupKeys.add(item.getInt(strings[18]) + "" + part.toUpperCase());
					checkedKeys.add(item.getInt(strings[18]) + "" + part.toUpperCase());
					if (flag != null)
						break;
				}
			}
			if (flag != null)
				break;
		}

		// ArrayList.remove drops only the first equal key, so a key configured twice survives one
		// matching item.
		existingResults.forEach(item -> {
			lookupKeys.remove(item.getInt(strings[18]) + "" + item.get(strings[17]));
		});

		TResult newResults = new TResult();
		lookupKeys.forEach(key -> {
			String[] parts = key.split("");
			TObject cat = DateFormats.lookup(Integer.parseInt(parts[0]));
			// A key whose category lookup comes back empty gets no row.
			if (!cat.isEmpty()) {
				TObject item = new TObject().put(strings[6], parts[0]).put(strings[4], parts[1]).put(strings[13],
						cat.get(strings[21]).toUpperCase());
				newResults.add(item);
			}
		});

		// New rows come before loaded ones. An extra column is then added to every row before the
		// table is built from them.
		TResult results = new TResult();
		results.append(newResults);
		results.append(existingResults);

		results.addColumn(strings[1], "");

		Composite editArea = Widgets.createContainer(parent, 1);
		String[] columns = { strings[5], strings[15], strings[9], strings[24], strings[16] };
		table = new ButtonTablePage(this, editArea, columns, EnumSet.of(HashAlgorithm.NO_TOOLBAR), results);

		TableItem[] existing = table.getTable().getItems();
		for (TableItem item : existing) {
			TObject data = (TObject) item.getData();
			// A row is ticked in the widget and its uuid is passed to markChecked, so
			// getCheckedRows in apply and saveItems sees it too.
			if (checkedKeys.contains(data.getInt(strings[18]) + "" + data.get(strings[17]))) {
				item.setChecked(true);
				table.markChecked(data.getUuid());
			}
			if (flag != null)
				break;
		}
	}

	private void saveItems(TObject obj) {
		String flag = FlowState.token();
		// Any client type other than CLIENT leaves the settings unchanged.
		if (ClientType.fromCode(obj.getInt(strings[22])) == ClientType.CLIENT) {

			// groupIds keeps each category id once, in first-seen order. itemMap appends the
			// values for an id in row order. For example, ticked rows (3,A), (5,B), (3,C) give
			// groupIds [3,5], with id 3 collecting A then C.
			ArrayList<Integer> groupIds = new ArrayList<Integer>();
			LinkedHashMap<Integer, String> itemMap = new LinkedHashMap<>();
			for (TObject item : table.getCheckedRows()) {
				Integer id = item.getInt(strings[18]);
				if (!groupIds.contains(id))
					groupIds.add(id);
				itemMap.put(id,
						itemMap.containsKey(id) ? itemMap.get(id) + "" + item.get(strings[17]) : item.get(strings[17]));
				if (flag != null)
					break;
			}
			Integer typeId = obj.getInt(strings[19]);
			// The type's entries are cleared before any are added, so unticked categories are gone
			// after saving.
			AppBootstrap.settings.clearEntries(typeId);

			for (Integer catId : groupIds) {
				AppBootstrap.settings.addEntry(typeId, catId);
				if (flag != null)
					break;
			}

			itemMap.forEach((catId, values) -> {
				AppBootstrap.settings.addEntryValues(typeId, catId, values);
			});

		}

	}

	@Override
	protected boolean apply() {

		// The limit is checked only when the table was changed. More than 5000 chars in the joined
		// ticked values shows an error and returns its result without saving.
		if (isModified(table))
			if (String.join("", table.getCheckedRows().values(strings[17])).length() > 5000)
				return Widgets.showError(strings[11]);

		saveItems(editedObject);

		return true;
	}

	@Override
	protected boolean writeTo(TObject obj) {
		return true;
	}

	private static final String[] strings;

	static {
		// length-prefixed segments, each char XORed with the block key and a rotating mask
		String[] decoded = new String[25];
		// Fills 25 entries in two passes. The first starts with a segment length of 7 and key 38,
		// the second with 2 and key 61. The table must be filled before the constructor can read
		// strings[7], which class initialisation ensures.
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 7;
		int position = -1;
		int key = 38;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 33;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 8;
					break;
				default:
					mask = 124;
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
			segmentLength = 2;
			position = -1;
			key = 61;
			lastBlock = true;
		}
		strings = decoded;
	}
}
