/*
 * A dialog that searches one of three sources and lets the user pick one row. search, run by Enter
 * in the field or by the button, replaces rows with what find returns and rebuilds the table. fill
 * takes the columns from the rows' own keys, so each source shows its own columns. apply keeps the
 * selected row: its first two cell values become name and detail, and the whole row becomes
 * record.
 */
package app.dialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import shop.BaseEditor;
import shop.Widgets;
import shop.func.LdapClient;
import tobject.Property;
import tobject.TObject;
import tobject.TResult;
import unnamed.ServiceException;
import unnamed.Session2;

/**
 * Picks a user or a group for a program user: a directory user (LdapClient.findByName), a
 * directory group (LdapClient.findByDepartment) or an administrator of the backup servers
 * that the signed-in user reaches (Session2.loadUsers). The search text goes to the directory
 * as the value of its filter; the administrators are filtered by it here.
 * After open() returned true, getName() is the first value of the chosen row and getDetail()
 * the second (the directory's display name, or the administrator's next column).
 */
public class UserPicker extends BaseEditor {

	private static final long serialVersionUID = 1L;

	/** What the picker lists. */
	public enum Kind {
		USER("Directory users", "Name of the user"),
		GROUP("Directory groups", "Name of the group"),
		ADMIN("Backup server administrators", "Part of the administrator's name");

		final String title;
		final String prompt;

		Kind(String title, String prompt) {
			this.title = title;
			this.prompt = prompt;
		}
	}

	private final Kind kind;
	/**
	 * The rows shown; each search replaces them and never appends.
	 */
	private TResult rows = new TResult();
	private Text searchText;
	private Table table;
	/**
	 * Empty strings until apply succeeds, so the getters never return null.
	 */
	private String name = "";
	private String detail = "";

	public UserPicker(Kind kind) {
		super(kind.title);
		this.kind = kind;
		setMessage(kind.prompt);
		setWidth(560);
		setResizable(true);
	}

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}

	@Override
	protected void createContents(Composite parent) {
		Composite row = Widgets.createComposite(parent, 2);
		row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		searchText = new Text(row, SWT.BORDER | SWT.SEARCH);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Enter in the field and the Search button both run the same search.
		searchText.addListener(SWT.DefaultSelection, (Listener & Serializable) e -> search());
		Button searchButton = Widgets.createButton(row, "Search");
		searchButton.addListener(SWT.Selection, (Listener & Serializable) e -> search());

		table = new Table(parent, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 260;
		table.setLayoutData(data);
		// Enter or a double click on a row calls buttonPressed(0), the same as the dialog's first
		// button.
		table.addListener(SWT.DefaultSelection, (Listener & Serializable) e -> buttonPressed(0));
	}

	private void search() {
		// The text is trimmed, so a search of spaces counts as empty.
		String text = searchText.getText().trim();
		try {
			rows = find(text);
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
			rows = new TResult();
		}
		fill();
		// The message line then shows the count, for example 0 found after an error.
		setMessage(rows.size() + " found");
	}

	private TResult find(String text) throws ServiceException {
		if (kind == Kind.ADMIN) {
			TResult found = new TResult();
			// Administrators are read from every server in the session's results, one loadUsers
			// call per server. A failing server ends the whole search with its exception, and the
			// servers already read are dropped.
			for (TObject server : SessionState.getInstance().getResults()) {
				TResult users = new Session2(server).loadUsers();
				for (TObject user : users) {
					// Empty text keeps every administrator, while the directory kinds return
					// nothing for empty text.
					if (text.isEmpty() || matches(user, text)) {
						found.add(user);
					}
				}
			}
			return found;
		}
		if (text.isEmpty()) {
			return new TResult();
		}
		LdapClient directory = UserLogin.directory();
		// When the directory is not connected, the ServiceException goes to search, which shows
		// its message as an error.
		if (!directory.isConnected()) {
			throw new ServiceException("The directory cannot be reached with the service account of the settings.", "", "");
		}
		// USER searches by name, GROUP by department.
		return kind == Kind.USER ? directory.findByName(text) : directory.findByDepartment(text);
	}

	private static boolean matches(TObject row, String text) {
		String lower = text.toLowerCase();
		// A row matches when any cell value contains the text with case ignored; for example, the
		// text adm matches a value Admin01.
		for (Map.Entry<String, Property> cell : row) {
			String value = row.get(cell.getKey());
			if (value != null && value.toLowerCase().contains(lower)) {
				return true;
			}
		}
		return false;
	}

	private void fill() {
		table.removeAll();
		// The old columns are disposed, since each search may bring different keys.
		for (TableColumn column : table.getColumns()) {
			column.dispose();
		}
		// The columns are the union of every row's keys, in order of first appearance, so rows
		// with different keys still line up under one header.
		ArrayList<String> keys = new ArrayList<>();
		for (TObject row : rows) {
			for (Map.Entry<String, Property> cell : row) {
				if (!keys.contains(cell.getKey())) {
					keys.add(cell.getKey());
				}
			}
		}
		for (String key : keys) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(key);
			column.setWidth(240);
		}
		for (TObject row : rows) {
			TableItem item = new TableItem(table, SWT.NONE);
			for (int i = 0; i < keys.size(); i++) {
				item.setText(i, row.get(keys.get(i)));
			}
			// The row is stored on the item, so apply reads it back directly instead of matching
			// on text.
			item.setData(row);
		}
	}

	@Override
	protected boolean apply() {
		if (table.getSelectionCount() == 0) {
			setErrorMessage("Choose a row.");
			return false;
		}
		// The table allows a single selection, so the first selected item is the only one.
		TObject row = (TObject) table.getSelection()[0].getData();
		ArrayList<String> values = new ArrayList<>();
		// The values follow the row's own iteration order, not a column name: a three-cell row
		// gives name from its first cell and detail from its second, and a one-cell row gives an
		// empty detail.
		for (Map.Entry<String, Property> cell : row) {
			values.add(row.get(cell.getKey()));
		}
		name = values.isEmpty() ? "" : values.get(0);
		detail = values.size() > 1 ? values.get(1) : "";
		record = row;
		return true;
	}
}
