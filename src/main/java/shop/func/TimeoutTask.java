/*
 * Timer task that destroys the runner's process if it is still alive when the task fires; a
 * finished or missing process is left alone.
 */
package shop.func;

import java.util.TimerTask;

/**
 * Задача таймера CommandRunner: по истечении времени ожидания завершает процесс команды,
 * после чего чтение её вывода прекращается.
 */
public class TimeoutTask extends TimerTask {

	private final CommandRunner runner;

	public TimeoutTask(CommandRunner runner) {
		this.runner = runner;
	}

	@Override
	public void run() {
		// The field is read once, so the check and destroy act on the same process.
		Process process = runner.process;
		if (process != null && process.isAlive()) {
			process.destroy();
		}
	}
}
