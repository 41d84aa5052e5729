/*
 * execute picks the rows, builds a file name from the cleaned name and the current time, and
 * writes the CSV under the session folder. It then registers the file and runs the script that
 * downloads it. A write failure becomes a ServiceException, and the download is not started.
 */
package unnamed;

import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

import app.AppBootstrap;
import shop.ServiceFileHandler;
import tobject.Property;
import tobject.TObject;
import tobject.TResult;

/**
 * Exports a result of the server session to a CSV file in the session folder and offers it for
 * download: the rows of the named result set, or the result of the session's last command.
 */
class ExportAction {

	private final Session2 session;
	private final String key;
	private final String name;

	/** The result of the session's last command, saved under the given name. */
	ExportAction(Session2 session, String name) {
		this(session, null, name);
	}

	/** The result set with this key, saved under the given name. */
	ExportAction(Session2 session, String key, String name) {
		this.session = session;
		this.key = key;
		this.name = name == null ? "" : name;
	}

	/** Reads the rows, writes the file and starts its download. */
	void execute() throws ServiceException {
		// A null key selects the last command's result; any other key selects a named result set.
		final TResult rows = key == null ? session.getResult() : session.getResults(key);
		// Every character outside letters, digits, dot, underscore and hyphen becomes an
		// underscore. For example, Nodes list/2 becomes Nodes_list_2, followed by an underscore,
		// the yyyyMMdd_HHmmss time and .csv.
		final String fileName = name.replaceAll("[^A-Za-z0-9._-]", "_") + "_"
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + ".csv";
		try {
			write(rows, AppBootstrap.sessionDir + fileName);
		} catch (IOException e) {
			throw new ServiceException(e.getMessage());
		}
		ServiceFileHandler.executeScript(ServiceFileHandler.registerUrl(fileName));
	}

	void run() throws ServiceException {
		execute();
	}

	private static void write(TResult rows, String path) throws IOException {
		// The header is the union of all the rows' keys in first-seen order, so rows with
		// different keys still line up under one header.
		final LinkedHashSet<String> columns = new LinkedHashSet<>();
		for (TObject row : rows) {
			for (Map.Entry<String, Property> entry : row) {
				columns.add(entry.getKey());
			}
		}
		try (CSVPrinter printer = new CSVPrinter(new FileWriter(path),
				CSVFormat.Builder.create().setRecordSeparator("\n").setDelimiter(';').build())) {
			printer.printRecord(columns);
			for (TObject row : rows) {
				final ArrayList<String> values = new ArrayList<>();
				for (String column : columns) {
					values.add(row.get(column));
				}
				printer.printRecord(values);
			}
		}
	}
}
