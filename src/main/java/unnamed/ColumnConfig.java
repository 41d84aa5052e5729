/*
 * A reports dialog with two tabs: the definitions list and the archive of sent reports for a date
 * range. The definitions are read from the application settings when the content is built and
 * again on every Show, before the archive page reloads. This way the archive entries are checked
 * against the current definitions. linkedPanel and helpPage name the same archive page.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.AppBootstrap;
import shop.BaseDialog2;
import shop.BasePanel;
import shop.DateTimeField;
import shop.HashAlgorithm;
import shop.Widgets;
import tobject.TResult;

/**
 * The local reports view: the report definitions (ReportPage2) and the archive of the reports
 * sent between two dates (HelpPage). {@link #records} are the definitions the archive entries are
 * checked against; {@link #linkedPanel} is the archive, read again after a definition changed.
 * The static columns are a flow array shared by the report pages (null until a page sets it).
 */
public class ColumnConfig extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	/**
	 * volatile so that an array set from one thread is seen by others; getColumns returns null
	 * until setColumns is called.
	 */
	private static volatile String[] columns;

	/** The report definitions of the local store. */
	TResult records = new TResult();
	/** The archive page, and the page that is read again after a definition changed. */
	HelpPage helpPage;
	BasePanel linkedPanel;
	ReportPage2 definitionsPage;

	public static String[] getColumns() {
		return columns;
	}

	public static void setColumns(String[] value) {
		columns = value;
	}

	public ColumnConfig() {
		super("Reports", 1000, 700);
	}

	/** Builds the two tabs into the parent. */
	public Composite createContent(Composite parent) {
		// Read before the pages are created, so records is current when they are.
		records = AppBootstrap.settings.getReportItems();
		TabFolder folder = Widgets.createTabFolder(parent);

		TabItem definitionsItem = new TabItem(folder, SWT.NONE);
		definitionsItem.setText("Report definitions");
		Composite definitions = Widgets.createComposite(folder, 1);
		definitionsPage = new ReportPage2(this, definitions, new String[] { "NAME", "DESCRIPTION", "PERIOD", "ENABLED" });
		definitionsItem.setControl(definitions);

		TabItem archiveItem = new TabItem(folder, SWT.NONE);
		archiveItem.setText("Sent reports");
		Composite archive = Widgets.createComposite(folder, 1);
		Composite range = Widgets.createComposite(archive, 5);
		// The range defaults to the last seven days: the start is today minus 7 days and the end
		// is today.
		DateTimeField from = new DateTimeField(range, "From", LocalDate.now().minusDays(7));
		DateTimeField to = new DateTimeField(range, "To", LocalDate.now());
		Button show = Widgets.createButton(range, "Show");
		helpPage = new HelpPage(this, archive, new String[] { "TIME", "NAME", "TARGET", "SUBJECT" },
				EnumSet.noneOf(HashAlgorithm.class), from, to);
		// Both fields refer to the same archive page.
		linkedPanel = helpPage;
		// The intersection cast makes the lambda serializable as well as a Listener.
		show.addListener(SWT.Selection, (Listener & Serializable) e -> {
			// Definitions are re-read first, so reload(true) checks the archive against the
			// current ones.
			records = AppBootstrap.settings.getReportItems();
			helpPage.reload(true);
		});
		archiveItem.setControl(archive);
		return folder;
	}
}
