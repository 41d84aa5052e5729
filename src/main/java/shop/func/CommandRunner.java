package shop.func;

import app.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Timer;
import java.util.logging.Level;

/**
 * Class allow to run commands.
 *
 * 1. Define command with parameters (set setCommand)
 * 2. execute (and get result)
 */
public class CommandRunner {
    private boolean finished = false; // was the task terminated ?
    private final ArrayList<String> output = new ArrayList<>();
    private ArrayList<String> command; // command to execute, also parameters
    private LinkedHashMap<String, String> environment = new LinkedHashMap<>();
    private boolean collectOutput = true; // if false - command will be executed without retrieving output
    private String workingDir = ""; // working dir - here will this script be executed.
    private String taskId = "";
    private int timeoutSeconds = 10; // by default 10 seconds
    private boolean verbose = false;
    Process process;
    private String encoding;

    // obfuscated texts
    private static final String[] texts;

    // decodes the obfuscated texts
    static {
        String[] decoded = new String[10];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0007';
        int position = -1;
        outer: while (true) {
            int key = 68;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int previousMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int chunkKey = key;
                int phase;
                if (charCount <= 1) {
                    phase = 0;
                } else {
                    phase = 1;
                }
                while (true) {
                    if (phase != 0) {
                        int pendingLimit = limit;
                        char[] pendingBuffer = buffer;
                        int pendingKey = chunkKey;
                        limit = pendingLimit;
                        if (pendingLimit <= index) {
                            String text = new String(buffer).intern();
                            int finalLimit = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = text;
                                    if ((position += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(position);
                                        break;
                                    }
                                    texts = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = text;
                                    if ((position += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(position);
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    chunkLength = '\u0013';
                                    position = -1;
                                    break;
                            }
                            key = 49;
                            position++;
                            chunk = source.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        phase = 0;
                        continue;
                    }
                    int charKey = chunkKey;
                    char[] target = buffer;
                    int targetIndex = index;
                    while (true) {
                        char[] out = target;
                        int outIndex = targetIndex;
                        int outKey = charKey;
                        char current = target[targetIndex];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 12;
                                break;
                            case 1:
                                mask = 127;
                                break;
                            case 2:
                                mask = 17;
                                break;
                            case 3:
                                mask = 100;
                                break;
                            case 4:
                                mask = 1;
                                break;
                            case 5:
                                mask = 20;
                                break;
                            default:
                                mask = 2;
                                break;
                        }
                        out[outIndex] = (char) (current ^ (outKey ^ mask));
                        index++;
                        if (chunkKey != 0) {
                            phase = 1;
                            break;
                        }
                        charKey = chunkKey;
                        target = buffer;
                        targetIndex = chunkKey;
                    }
                }
            }
        }
    }

    // default version, be aware that input can be passed in default encoding specific to the running O.S.
    public CommandRunner() {
        encoding = texts[3];
    }

    /**
     * Create new instace of CommandRunner
     * @param encoding - encoding of the input stream.
     */
    public CommandRunner(String encoding) {
        this.encoding = texts[9];
        this.encoding = encoding;
    }

    public void setCommand(ArrayList<String> command) {
        this.command = command;

        // define work dir - usually it is located where main command is.
        File f = new File(command.get(0));
        if (f.exists())
            workingDir = f.getParent(); // directory of this script

        // --- get randomized task id ---
        Random rnd = new Random();
        int id = rnd.nextInt(10_000);
        taskId = texts[2] + id;
    }

    /**
     * Return resulting output of command as array of strings
     * Could be an error.
     */
    public ArrayList<String> getOutput() {
        return output;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Run command, it will retrieve output, and all new output will be executed
     * by this function.
     * <p/>
     * This function will collect all output.
     */
    public boolean execute() {

        if (verbose) {
            AppLogger.LOGGER_MAIN.write(Level.INFO, texts[1] + this.taskId + texts[7] + String.join(" ", command));
        }

        finished = false;

        output.clear();

        ProcessBuilder pb = new ProcessBuilder(command);
        pb.directory(workingDir.isEmpty() ? null : new File(workingDir)); // working directory (none: the current one)
        pb.environment().putAll(environment);
        pb.redirectErrorStream(true); // the error output is part of the output

        // --- execute process
        final Timer timer = new Timer(true);

        String line;
        process = null;
        boolean completed = false;
        try {


            process = pb.start();


            timer.schedule(new TimeoutTask(this), timeoutSeconds * 1000L);



            // get output
            BufferedReader stdInput = new BufferedReader(new
                    InputStreamReader(process.getInputStream(), encoding));

            while ((line = stdInput.readLine()) != null) {

                if (finished) // if task was interrupted externally.
                    break;

                if (collectOutput) {
                    output.add(line);
                } else {
                    break;
                }

            }

            // --- if everything went ok, we will wait here only for process termination execution
            process.waitFor();

            completed = true;
        } catch (IOException ex) {
            AppLogger.LOGGER_MAIN.write(Level.SEVERE, texts[4] + ex.getMessage());
        } catch (InterruptedException ex) {
            AppLogger.LOGGER_MAIN.write(Level.SEVERE, texts[8]);
            process.destroy();
        } finally {

            timer.cancel();
            finished = true;

            if (verbose) {
                AppLogger.LOGGER_MAIN.write(Level.INFO, (completed ? texts[0] : texts[5]) + this.taskId + texts[6] + String.join(" ", command));
            }

        }
        return completed;
    }

    private static void appendLine(StringBuilder sb, String s) {
        sb.append(s).append("\n");
    }
}
