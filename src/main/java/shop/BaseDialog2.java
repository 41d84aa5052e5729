/*
 * Base for resizable JFace dialogs with a fixed title and width, plus static helpers that lay out
 * a record as caption/value pairs and a TResult as a table. While the dialog opens, JFace calls
 * configureShell, createDialogArea and getInitialSize, and createDialogArea hands the area to
 * createContent, which subclasses override. fill rebuilds a table from scratch on each call, so
 * addTable and later refreshes can share one table.
 */
package shop;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * A resizable modal dialog with a title and an initial size; the subclasses build its area in
 * createDialogArea or, the pages that are also shown outside a dialog, in createContent (and may
 * replace the buttons).
 */
public abstract class BaseDialog2 extends Dialog {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final int width;
	private final int height;

	/** A dialog whose height follows its content. */
	protected BaseDialog2(String title, int width) {
		this(title, width, SWT.DEFAULT);
	}

	protected BaseDialog2(String title, int width, int height) {
		// The parent is the active shell of the calling thread's display, or null when called off
		// the UI thread.
		super(activeShell());
		this.title = title == null ? "" : title;
		this.width = width;
		this.height = height;
		// Adds resize and maximize to the shell style; isResizable below also returns true.
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		if (height != SWT.DEFAULT) {
			return new Point(width, height);
		}
		// The height follows the content: with width 600 the dialog is 600 wide and as tall as the
		// shell's preferred height at that width.
		return new Point(width, getShell().computeSize(width, SWT.DEFAULT, true).y);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		createContent(area);
		return area;
	}

	/** Builds the content of the page into the parent (the dialog area); nothing by default. */
	public Composite createContent(Composite parent) {
		return parent;
	}

	/** One caption and value per value of the record. */
	protected static void addValues(Composite parent, TObject record) {
		final Composite grid = Widgets.createComposite(parent, 2);
		for (Map.Entry<String, Property> entry : record) {
			// Each entry gives one caption/value row in the two-column grid, with the caption
			// taken from Property.typeNameOf of the key.
			new LabelField(grid, Property.typeNameOf(entry.getKey()), record.get(entry.getKey()));
		}
	}

	/** A table of the rows with one column per value of the first row; the table is refilled by fill. */
	public static Table addTable(Composite parent, TResult rows) {
		final Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fill(table, rows);
		return table;
	}

	/** Shows the rows in the table (made by addTable), replacing what it showed. */
	protected static void fill(Table table, TResult rows) {
		// Old rows and old columns are both removed, so a refill with different keys keeps no
		// stale columns.
		table.removeAll();
		for (TableColumn column : table.getColumns()) {
			column.dispose();
		}
		if (rows == null || rows.isEmpty()) {
			return;
		}
		final ArrayList<String> keys = new ArrayList<>();
		// The columns come from the first row's keys only; a key that only later rows have is not
		// shown.
		for (Map.Entry<String, Property> entry : rows.first()) {
			keys.add(entry.getKey());
			new TableColumn(table, SWT.LEFT).setText(Property.typeNameOf(entry.getKey()));
		}
		for (TObject row : rows) {
			final TableItem item = new TableItem(table, SWT.NONE);
			for (int i = 0; i < keys.size(); i++) {
				// Column i is filled from the i-th key of the first row, so rows must use the same
				// keys to line up.
				item.setText(i, row.get(keys.get(i)));
			}
		}
		// Packed after filling so that each column fits its widest text.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}

	private static Shell activeShell() {
		final Display display = Display.getCurrent();
		return display == null ? null : display.getActiveShell();
	}
}
