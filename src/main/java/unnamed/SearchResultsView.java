package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

import app.AppBootstrap;

import tobject.TObject;
import tobject.TResult;

class SearchResultsView extends shop.BasePanel {
	final TResult result;
	final ClientsState context;
	private static final String[] strings;

	SearchResultsView(ClientsState state, Composite parent, String[] title, EnumSet flags,
			TResult result) {
		// The fields are set before the superclass constructor runs, as it may build the controls.
		this.context = state;
		this.result = result;
		super(parent, title, flags);
	}

	@Override
	protected void init() {
		layoutBar();
		layoutBar();
		String[] labels = strings;
		addToolItem("", shop.IconCache.get(labels[23])).addListener(13,
				(org.eclipse.swt.widgets.Listener & Serializable) (ev -> {
					this.openEditor();
					this.reload(true);
				}));
		this.addToolItem(labels[16]).addListener(13,
				(org.eclipse.swt.widgets.Listener & Serializable) (ev -> {
					new SettingsDialog3(this.context).open();
				}));
		new ResultsListener(this, DisplayHolder.container, AppBootstrap.settings.getConfig());
		this.context.checkField = new shop.CheckBoxField(DisplayHolder.container,
				labels[17], false);
		this.context.checkField.addListener(13, (org.eclipse.swt.widgets.Listener & Serializable) (ev -> {
			this.refresh();
		}));
		this.layoutBar();
		shop.QueryBuilder collector = (new shop.QueryBuilder(this.context.nameList))
				.title(labels[20]).width(25);
		this.context.comboField = new shop.ComboField2(DisplayHolder.container, collector);
		this.context.comboField.addListener(13, (org.eclipse.swt.widgets.Listener & Serializable) (ev -> {
			this.refresh();
		}));
		this.layoutBar();
		shop.QueryBuilder sessionCollector = (new shop.QueryBuilder(this.context.source.names))
				.title(labels[28]);
		this.context.secondField = new shop.ComboField2(DisplayHolder.container, sessionCollector);
		this.context.secondField.addListener(13, (org.eclipse.swt.widgets.Listener & Serializable) (ev -> {
			this.refresh();
		}));
	}

	private void openEditor() {
		(new EditorDialog2(this, strings[11], "")).show();
	}

	@Override
	protected TResult loadResult() {
		boolean continueLoop = Flags2.isEnabled();
		this.result.reset();
		this.context.collected.reset();
		this.context.nameList.clear();
		ArrayList foundNames = new ArrayList();
		Iterator iterator = this.context.source.entries.iterator();

		while (iterator.hasNext()) {
			TObject sessionObj = (TObject) iterator.next();

			try {
				Session2 sessionView = new Session2(sessionObj);
				Iterator groupIterator = sessionView.getCatalog().iterator();

				while (groupIterator.hasNext()) {
					TObject itemObj = (TObject) groupIterator.next();

					String name = itemObj.get(strings[12]);
					if (!foundNames.contains(name)) {
						foundNames.add(name);
					}

					if (!continueLoop) {
						break;
					}
				}

				this.context.collected.append(sessionView.getGroupMembers(true));
			} catch (ServiceException e) {
			}

			TResult clientResult = sessionObj.getResult(strings[51]);
			clientResult.forEach((client) -> {
				client.put(strings[22],
						sessionObj.get(strings[53]) + "" + sessionObj.get(strings[60]));
			});
			this.context.source.attach(clientResult, sessionObj);
			this.result.append(clientResult);
			if (!continueLoop) {
				break;
			}
		}

		Collections.sort(foundNames);
		this.context.nameList.addAll(foundNames);
		return this.result;
	}

	@Override
	protected boolean accepts(TObject obj) {
		try {
			if (!shop.TagEditor.allowsSelection(Integer.valueOf(obj.getInt(strings[31])),
					this.context.selectionMap)) {
				return false;
			} else if (this.context.checkField.isChecked() && !obj.getBool(strings[41])) {
				return false;
			} else if (!shop.DateFormats.matches(this.context.secondField, obj)) {
				return false;
			} else {
				boolean noPerson = false;
				if (this.context.comboField.isNoneSelected()) {
					noPerson = true;
				} else {
					String name = obj.get(strings[14]);
					TResult members = this.context.collected.filter(strings[14], name, strings[24],
							this.context.comboField.getValue());
					if (!members.isEmpty()) {
						noPerson = true;
					}
				}

				if (!noPerson) {
					return false;
				} else {
					String[] cols = new String[] { strings[59], strings[14], strings[19],
							strings[18], strings[27], strings[45], strings[5], strings[32],
							strings[48] };
					return this.matchesAny(obj, cols);
				}
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	@Override
	protected void startBackgroundLoad() {
		try {
			shop.ActionRunner detailsDialog = new shop.ActionRunner(this, new Session2(shop.DateFormats.lookup(
					Integer.valueOf(this.getSelected().getInt(strings[56])))));
			detailsDialog.start();
		} catch (ServiceException e) {
		}

	}

	@Override
	public String formatValue(TObject obj, String column) {
		try {
			if (column.equalsIgnoreCase(strings[43])) {
				return obj.getInt(column) != 0 ? "" : "";
			} else if (column.equalsIgnoreCase(strings[0])) {
				return shop.DateFormats.formatDate(obj);
			} else if (column.equalsIgnoreCase(strings[63])) {
				if (obj.getBool(strings[55])) {
					return strings[30];
				} else {
					int length = 8 + 88;
					String v = shop.DateFormats.truncate(obj, column, length);
					return v;
				}
			} else if (column.equalsIgnoreCase(strings[3])) {
				return obj.getBool(column) ? "" : "";
			} else if (column.equalsIgnoreCase(strings[46])) {
				String text = obj.get(column);
				text = text.toLowerCase();
				if (text.contains(strings[29])) {
					text = strings[44];
				}

				return text;
			} else if (column.equalsIgnoreCase(strings[50])) {
				return shop.func.Formatter.format(obj.get(column), shop.func.Formatter.MB);
			} else {
				return column.matches(strings[9]) ? shop.func.ValueFormatter.format(obj.get(column))
						: obj.get(column);
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	@Override
	protected Color getForeground(TObject obj, String column) {
		try {
			if (column.equalsIgnoreCase(strings[43]) && obj.getInt(column) != 0) {
				return shop.TagEditor.tagColor(obj.getInt(column));
			} else if (column.equalsIgnoreCase(strings[49]) && obj.getBool(strings[26])) {
				return shop.Colors.RED.color();
			} else if (column.equalsIgnoreCase(strings[0])) {
				return obj.get(strings[21]).equals("") ? shop.Colors.YELLOW2.color() : null;
			} else if (column.equalsIgnoreCase(strings[33]) && obj.getBool(strings[33])) {
				return shop.Colors.RED.color();
			} else {
				return column.equalsIgnoreCase(strings[6]) ? Palette.accent : null;
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	@Override
	protected Font getFont(TObject obj, String column) {
		try {
			return column.equalsIgnoreCase(strings[43]) ? shop.Fonts.TAG.font() : null;
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	@Override
	public void onNew() {
	}

	@Override
	public void onSelect(TObject obj) {
	}

	@Override
	public void onDelete(TObject obj) {
	}

	@Override
	protected void createDetails(Composite parent, TObject obj) {
		Composite p = this.getDetailArea();
		shop.Widgets.setSpan(this.context.source.createView(p, obj), 2);

		try {
			shop.DateFormats.addDetail(new Session2(shop.DateFormats.lookup(
					Integer.valueOf(obj.getInt(strings[40])))), p, obj.get(strings[14]));
		} catch (ServiceException e) {
		}

		new shop.LabelField(p, strings[35], obj.get(strings[25]));
		new shop.LabelField(p, strings[38], obj.get(strings[36]));
		new shop.LabelField(p, strings[54], obj.get(strings[57]));
		new shop.LabelField(p, strings[34], obj.get(strings[61]));
		new shop.LabelField(p, strings[42], obj.get(strings[13]));
	}

	static {
		// Decrypts the string constants.
		String[] decoded = new String[65];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u000f';
		int offset = -1;
		outer: while (true) {
			int key = 70;
			offset++;
			String chunk = source.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				int savedStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				int end = charCount;
				char[] buffer = chars;
				int mask = key;
				int done;
				if (charCount <= 1) {
					done = 0;
				} else {
					done = 1;
				}
				while (true) {
					if (done != 0) {
						int limit = end;
						char[] pending = buffer;
						int pendingMask = mask;
						end = limit;
						if (limit <= pos) {
							String text = new String(buffer).intern();
							int savedEnd = end;
							switch (currentStage) {
								case 0:
									decoded[count++] = text;
									if ((offset += chunkLength) < sourceLength) {
										chunkLength = source.charAt(offset);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = text;
									if ((offset += chunkLength) < sourceLength) {
										chunkLength = source.charAt(offset);
										continue outer;
									}
									source = "";
									sourceLength = "".length();
									chunkLength = '\u0004';
									offset = -1;
									break;
							}
							key = 28;
							offset++;
							chunk = source.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						done = 0;
						continue;
					}
					int xorKey = mask;
					char[] target = buffer;
					int index = pos;
					while (true) {
						char[] dest = target;
						int destIndex = index;
						int keyValue = xorKey;
						char current = target[index];
						int salt;
						switch (pos % 7) {
							case 0:
								salt = 38;
								break;
							case 1:
								salt = 110;
								break;
							case 2:
								salt = 16;
								break;
							case 3:
								salt = 104;
								break;
							case 4:
								salt = 95;
								break;
							case 5:
								salt = 112;
								break;
							default:
								salt = 23;
								break;
						}
						dest[destIndex] = (char) (current ^ (keyValue ^ salt));
						pos++;
						if (mask != 0) {
							done = 1;
							break;
						}
						xorKey = mask;
						target = buffer;
						index = mask;
					}
				}
			}
		}
	}
}
