/*
 * Builds a dialog that lets the user pick columns from a data panel and export a set of records in
 * one of three forms: a semicolon-separated CSV file, an XML file, or a PDF rendered from
 * transformed XML. The first tab lists the panel's non-empty fields that are not skipped, and a
 * second tab, added only when the panel has extra entries, lists those entries. Whichever tab is
 * selected decides both the candidate columns and the checked values. On apply, the export type
 * chosen in the column table picks the writer, each writer builds a timestamped file name in the
 * session directory, and that name is then registered and handed to a script runner.
 */
package shop;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jdom2.Document;
import org.jdom2.Element;

import app.AppBootstrap;

import shop.func.HtmlPdfConverter;
import shop.func.MyShop;

import tobject.Property;
import tobject.TObject;
import tobject.TResult;

public class ExportDialog extends BaseEditor {

	private static final String[] strings;

	// Decodes the packed string table.
	static {
		final String[] decoded = new String[55];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 5;
		int position = -1;
		int salt = 22;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 123;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 92;
					break;
				default:
					mask = 52;
					break;
				}
				// Each character is XORed with the salt combined with one of seven masks chosen by
				// its index modulo 7, so the same stored character decodes differently at
				// different positions.
				chars[index] = (char) (chars[index] ^ (salt ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				// The character right after a chunk holds the length of the next chunk, and the
				// increment at the top of the loop steps past it before the next substring is
				// taken.
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) break;
			// Once the first packed string is used up, decoding switches once to a second packed
			// string with its own starting chunk length and salt, and lastPart ends the loop after
			// that one.
			packed = "";
			packedLength = "".length();
			chunkLength = 3;
			position = -1;
			salt = 72;
			lastPart = true;
		}
		strings = decoded;
	}

	private final BasePanel dataSource;
	private final TResult records;
	/**
	 * Filled by the tab builders and read through activeResult, so an export uses the entries of
	 * whichever tab is selected when apply runs.
	 */
	final TResult firstTabValues = new TResult();
	final TResult secondTabValues = new TResult();
	TabFolder tabFolder;

	private final String reportName, subtitle, author;
	private ColumnTable columnTable;
	private final ArrayList<String> headerNames = new ArrayList<>(Arrays.asList(strings[23], strings[3], strings[54]));
	private ValueGroup firstTabTable, secondTabTable;
	private String outputName = "";
	
	public ExportDialog(final BasePanel dataSource, final TResult records, final String reportName, final String subTitle, final String author) {
		super(strings[11]);
		this.dataSource = dataSource;
		this.records = records;
		this.reportName = reportName;
		this.subtitle = subTitle;
		this.author = author;
	}

	@Override
	protected Control createWindowContents(final Composite parent) {
		final Control content = super.createWindowContents(parent);

		String subtitileStr = "";
		if (!subtitle.isEmpty()) subtitileStr = subtitileStr + subtitle + "";
		setTitle(strings[36] + subtitileStr);
		return content;
	}

	private Composite createFirstTab(final Composite parent) {
		final Composite result = Widgets.createPanel(parent, 1);
		dataSource.fields.keySet().forEach(key -> {
			final String value = dataSource.fields.get(key).text.trim();
			// Values that are blank after trimming are dropped, and embedded newlines become
			// spaces so each value fits on one table line.
			if (!value.isEmpty()) {
				if (!isSkippedField(key)) {
					firstTabValues.add(key, value.replace("\n", " "));
				}
			}
		});
		firstTabTable = new ValueGroup(result, firstTabValues, strings[4], 10);
		firstTabTable.refresh();

		return result;
	}

	private Composite createSecondTab(final Composite parent) {
		final Composite result = Widgets.createPanel(parent, 1);
		final int stopFlag = BasePanel.stopFlag();
		final Iterator iterator = dataSource.getExtraEntries().iterator();
		while (iterator.hasNext()) {
			final Map.Entry entry = (Map.Entry) iterator.next();
			// Each extra entry is listed by its key together with the type name derived from that
			// same key.
			secondTabValues.add((String) entry.getKey(), Property.typeNameOf((String) entry.getKey()));
			if (stopFlag != 0) break;
		}
		secondTabTable = new ValueGroup(result, secondTabValues, strings[24], 10);
		secondTabTable.refresh();

		return result;
	}

	@Override
	public void createContents(final Composite parent) {
		final Composite composite = Widgets.createComposite(parent, 1);

		columnTable = new ColumnTable(composite, headerNames);
		tabFolder = new TabFolder(composite, SWT.NONE);

		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tabFolder.setLayoutData(gridData);
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(strings[40]);
		tabItem.setControl(createFirstTab(tabFolder));

		// The second tab exists only when there are extra entries; otherwise the folder has a
		// single tab and selection index 0 always points to the first tab's data.
		if (!dataSource.getExtraEntries().isEmpty()) {

			TabItem tabItem2 = new TabItem(tabFolder, SWT.NONE);
			tabItem2.setText(strings[35]);
			tabItem2.setControl(createSecondTab(tabFolder));
		}
	}

	private boolean isSkippedField(final String key) {
		// Keys are compared case-insensitively against three table entries, so casing differences
		// in field names still cause a skip.
		return key.equalsIgnoreCase(strings[6]) || key.equalsIgnoreCase(strings[47]) || key.equalsIgnoreCase(strings[41]);
	}

	@Override
	protected boolean apply() {
		// Returns false without writing anything when no values are checked on the active tab.
		if (activeValues().isEmpty()) return false;

		// Every match of a table-entry regular expression is removed from the subtitle to form the
		// file name stem; buildFilePath later appends a timestamp and an extension to this same
		// field.
		outputName = subtitle.replaceAll(strings[10], "");

		final String exportType = columnTable.exportType;

		// The three checks are independent and case-insensitive; an export type that matches none
		// of them writes no file, yet the bare stem still reaches the registration step.
		if (exportType.equalsIgnoreCase(strings[34])) exportCsv(activeValues());
		if (exportType.equalsIgnoreCase(strings[18])) exportXml(activeValues());
		if (exportType.equalsIgnoreCase(strings[51])) exportHtml(activeValues());

		final String dStr = ServiceFileHandler.registerUrl(outputName);
		ServiceFileHandler.executeScript(dStr);
		return true;
	}

	private String buildFilePath(final String fileExtension) {
		// Updates outputName instead of using a local variable, which is how apply later registers
		// the full name, stem plus timestamp plus extension.
		outputName = outputName + "" + LocalDateTime.now().format(DateTimeFormatter.ofPattern(strings[26])) + "" + fileExtension;
		return AppBootstrap.sessionDir + outputName;
	}

	private TResult activeResult() {
		// Index 0 means the first tab; any other index, including -1 when no tab is selected,
		// falls through to the second tab's data.
		return tabFolder.getSelectionIndex() == 0 ? firstTabValues : secondTabValues;
	}

	private ArrayList<String> activeValues() {
		return tabFolder.getSelectionIndex() == 0 ? firstTabTable.getValues() : secondTabTable.getValues();
	}

	private String resolveValue(final TObject row, final String key) {
        String value = row.get(key);
        // Values containing either marker are reformatted as long numbers; date-times are returned
        // unchanged; anything else uses the panel's display value, or the raw value when the
        // display value is empty.
        if (value.contains(strings[53]) || value.contains(strings[12]))
            value = row.getFormattedLong(key);
        else if (isDateTime(value))
            return value;
        else
            value = dataSource.displayValue(row, key).isEmpty() ? value : dataSource.displayValue(row, key);
		return value;
	}

	private String formatValue(final TObject row, final String key) {
		String value = row.get(key);
		// The date-time check comes first, so a parseable date is never reformatted as a number or
		// replaced by a display value.
		if (isDateTime(value))
			return value;
		else if (value.contains(strings[7]) || value.contains(strings[16]))
			return row.getFormattedLong(key);
		value = dataSource.displayValue(row, key).isEmpty() ? row.get(key) : dataSource.displayValue(row, key);
		if (value.equals("")) return strings[48];
		if (value.equals("")) return strings[22];

		// If the lowercased value contains either table entry, the raw stored value is returned
		// instead of the display value; otherwise every regex match is turned into a newline.
		if (value.toLowerCase().contains(strings[38])
				|| value.toLowerCase().contains(strings[30]))
			return row.get(key);
		return value.replaceAll(strings[43], "\n");
	}

	private ArrayList<String> getCsvHeader(final ArrayList<String> valuesToExport) {
		final ArrayList<String> records = new ArrayList<>();
		// Header order follows the order of the selected values list, with each key mapped to its
		// label from the active tab's entries.
		valuesToExport.forEach(key -> records.add(activeResult().lookup(strings[33], key, strings[0])));
		return records;
	}
	
	private boolean writeCsv(final String fileName, final ArrayList<String> headerValues, final ArrayList<TObject> rows) {
		final int stopFlag = BasePanel.stopFlag();
		FileWriter fileWriter;
		try {
			fileWriter = new FileWriter(fileName);
		} catch (IOException e) {
			return false;
		}
		// Closing the printer through try-with-resources also flushes and closes the underlying
		// writer; any failure while printing makes the method return false.
		try (CSVPrinter printer = new CSVPrinter(fileWriter, CSVFormat.Builder.create().setRecordSeparator("\n").setDelimiter(';').build())) {
			printer.printRecord(headerValues);

			for (final TObject row : rows) {
				final ArrayList<String> values = new ArrayList<>();
				// Cells come from the row's own entry order, taking each Property's text.
				for (final Map.Entry entry : row) {
					values.add(((Property) entry.getValue()).text);
					if (stopFlag != 0) break;
				}
				printer.printRecord(values);
				// A nonzero stop flag limits each row to one cell and returns after the first row
				// has been printed.
				if (stopFlag != 0) return true;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	void exportCsv(final ArrayList<String> valuesToExport) {
		final ArrayList<String> header = getCsvHeader(valuesToExport);
		final int continueFlag = BasePanel.continueFlag();
		final ArrayList<TObject> rows = new ArrayList<>();
		// For each record, a new row receives a formatted value for every active-tab entry whose
		// key is selected, so cell order follows the active tab's order rather than the order of
		// the selection list.
		for (final TObject objProvedene : records) {
            final TObject row = new TObject();
			for (final TObject valueS : activeResult()) {
                final String key = valueS.get(strings[13]);
                if (valuesToExport.contains(key)) {
                    final String value = formatValue(objProvedene, key);
                    row.put(key, value);
                }
                // When continueFlag returns zero, both loops stop after their first pass.
                if (continueFlag == 0) break;
			}
			rows.add(row);
			if (continueFlag == 0) break;
		}
		writeCsv(buildFilePath(strings[15]), header, rows);
	}

	private boolean isDateTime(final String value) {
		try {
			// True only when the whole string parses with the table's date-time pattern; any parse
			// failure, including a null value, yields false.
			LocalDateTime.parse(value, DateTimeFormatter.ofPattern(strings[39]));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private void exportHtml(final ArrayList<String> valuesToExport) {
		// The XML is built with the pretty stylesheet, and the converter receives the transformed
		// text together with a timestamped output path.
		final HtmlPdfConverter converter = new HtmlPdfConverter();
		String xmlText = buildXmlText(valuesToExport, true);
		converter.convertHtmlToPdf(xmlText, buildFilePath(strings[32]));
	}

	private Document createDocument() {
		final Document document = new Document();
		// The root receives a generation timestamp in the application's log format, then the
		// report name, subtitle and author, in that order.
		document.setRootElement(new Element(strings[14]));
		final Element elementRoot = document.getRootElement();
		final Element dateAndTime = new Element(strings[28])
				.addContent(LocalDateTime.now().format(AppBootstrap.logTimestampFormat));
		elementRoot.addContent(dateAndTime);
		final Element reportNameE = new Element(strings[17]).addContent(reportName);
		elementRoot.addContent(reportNameE);
		final Element subtitleE = new Element(strings[52]).addContent(subtitle);
		elementRoot.addContent(subtitleE);
		final Element auth = new Element(strings[46]).addContent(author);
		elementRoot.addContent(auth);
		return document;
	}

	private String buildXmlText(final ArrayList<String> valuesToExport, final boolean pretty) {
		final Document xmlDocument = createDocument();
		final Element columnsE = new Element(strings[27]);
		valuesToExport.forEach(key -> {
			// One column element per selected key, in selection order, holding the label looked up
			// from the active tab.
			final Element column = new Element(strings[31]).addContent(activeResult().lookup(strings[13], key, strings[2]));
			columnsE.addContent(column);
		});
		xmlDocument.getRootElement().addContent(columnsE);
		final Element rowsE = new Element(strings[21]);

		final int stopFlag = BasePanel.stopFlag();
		int rowNumber = 1;

        for (final TObject row : records) {
            final Element rowE = new Element(strings[29]);
            // Row numbers start at 1 and increase with each record that is emitted.
            rowE.setAttribute(strings[37], Integer.toString(rowNumber++));
            for (final TObject valueS : activeResult()) {
                final String key = valueS.get(strings[13]);
                if (valuesToExport.contains(key)) {
                    final String value = resolveValue(row, key);
                    final Element cell = new Element(strings[5]);
                    cell.addContent(value);

                    // Values shorter than 25 characters get an extra attribute, so the stylesheet
                    // can treat short cells differently.
                    if (value.length() < 25) {
                        cell.setAttribute(strings[8], strings[25]);
                    }
                    // The key named by a table entry gets two more attributes on its cell.
                    if (key.equalsIgnoreCase(strings[44])) {
                        cell.setAttribute(strings[50], strings[20]);
                        cell.setAttribute(strings[1], strings[45]);
                    }

                    rowE.addContent(cell);
                }
                if (stopFlag != 0) break;
            }
            rowsE.addContent(rowE); 
            if (stopFlag != 0) break;
		}

		xmlDocument.getRootElement().addContent(rowsE);
		// The stylesheet resource is picked by the pretty flag, so PDF export and plain XML export
		// are shaped by different transforms of the same document.
		final InputStream is = BasePanel.class.getResourceAsStream(strings[49] + (pretty ? strings[19] : strings[42]));
		return MyShop.transform(xmlDocument, is);
	}
	
	void exportXml(final ArrayList<String> valuesToExport) {
		MyShop.writeFile(buildFilePath(strings[9]), buildXmlText(valuesToExport, false));
	}
}
