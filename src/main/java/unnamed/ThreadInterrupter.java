/*
 * A java.util.Timer runs this on its own thread; interrupt only sets the flag of the waiting
 * thread or wakes it from a blocking wait, and ending the work is up to that thread.
 */
package unnamed;

import java.util.TimerTask;

/**
 * The time limit of a run of the library's command-line tool (DeviceQuery): when the time is up,
 * the thread that waits for the tool is interrupted, and it ends the tool's process.
 */
class ThreadInterrupter extends TimerTask {

    private final Thread waiting;

    ThreadInterrupter(Thread waiting) {
        this.waiting = waiting;
    }

    @Override
    public void run() {
        waiting.interrupt();
    }
}
