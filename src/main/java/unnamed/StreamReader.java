/*
 * A daemon thread that reads a stream with the platform charset and appends each line to a list
 * shared with its creator, locking on that list for each add. The creator must lock on the same
 * list to read it while the thread runs.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.logging.Level;

import app.AppLogger;

/**
 * Reads the output of the library's command-line tool line by line into the list of its caller
 * (DeviceQuery), while the caller waits for the process to end.
 */
class StreamReader extends Thread {

    private final InputStream input;
    private final ArrayList<String> lines;

    StreamReader(InputStream input, ArrayList<String> lines) {
        super("StreamReader");
        this.input = input;
        this.lines = lines;
        // As a daemon, a reader whose stream never ends does not keep the JVM alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, Charset.defaultCharset()))) {
            String line;
            // readLine returns null at the end of the stream, when the other side closes it;
            // try-with-resources then closes the reader and the stream.
            while ((line = reader.readLine()) != null) {
                synchronized (lines) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // the process was ended (time limit): what was read so far stays
            AppLogger.LOGGER_MAIN.write(Level.FINE, getName() + ": " + e.getMessage());
        }
    }
}
