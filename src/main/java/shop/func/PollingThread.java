/*
 * Base for daemon threads that run execute() either once or repeatedly with a fixed pause until
 * shouldContinue() turns false or halt() is called. Subclasses supply execute and shouldContinue
 * and may override onStart and onStop, which bracket the run. A persistent flag read from MyShop
 * at start keeps the loop alive regardless of shouldContinue and halt.
 */
package shop.func;

import app.AppLogger;

import java.util.logging.Level;

public abstract class PollingThread extends Thread {

	/**
	 * Both time and initDelay are milliseconds, as passed to Thread.sleep.
	 */
	private final int time; // Пауза между запусками; 0 — однократный запуск

	private final int initDelay; // Задержка перед первым запуском

	private final String n; // Имя потока

	/**
	 * Set by halt and after run ends. It is checked only at the top of each loop pass, so a halted
	 * thread still finishes its current execute and sleep.
	 */
	private boolean s = false;

	public PollingThread(String name, int time, int initDelay) {
		super(name);
		this.initDelay = initDelay;
		this.time = time;
		n = name;
		// As a daemon, this thread does not keep the JVM alive.
		setDaemon(true);
	}

	public PollingThread(String name, int time) {
		this(name, time, 0);
	}

	/**
	 * Этот метод должен описывать полезную нагрузку потока
	 */
	protected abstract void execute();

	/**
	 * Продолжать ли периодический запуск потока
	 */
	protected abstract boolean shouldContinue();

	@Override
	public void run() {
		// Read once, so later changes do not affect a running thread.
		boolean persistent = MyShop.isPersistent();
		try {
			onStart();
			// One-shot mode skips initDelay and swallows any exception from execute; onStop still
			// runs through finally.
			if (time == 0) {
				// Однократный запуск: ошибки не логируются
				try {
					execute();
				} catch (Exception e) {
				}
				return;
			}
			try {
				sleep(initDelay);
			} catch (InterruptedException e) {
			}
			// When persistent is set, the loop ignores both shouldContinue and halt. It ends only
			// on an exception or an interrupted sleep.
			while (shouldContinue() || persistent) {
				if (s && !persistent)
					return;
				execute();
				try {
					sleep(time);
				} catch (InterruptedException ingored) {
					// An interrupt ends the loop only in persistent mode; otherwise it just cuts
					// the pause short.
					if (persistent)
						return;
				}
			}
		} catch (Exception E) {
			// An exception from execute or shouldContinue in looping mode is logged with the
			// thread name and message.
			AppLogger.LOGGER_MAIN.write(Level.SEVERE, STRINGS[0] + n + STRINGS[1]
					+ E.getMessage());
		} finally {
			// Runs on every exit path, including one-shot runs and exceptions.
			onStop();
			s = true;
		}
	}

	public void halt() {
		s = true;
	}

	protected void onStart() {
	};

	protected void onStop() {
	};

	private static final String[] STRINGS;

	static {
		// Each entry is a run of chunk characters after pos, and the character after that run
		// gives the next length. Characters are XORed with 77 XOR a mask chosen by index modulo 7.
		String[] table = new String[2];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunk = 8;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunk).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 68;
						break;
					case 1:
						mask = 67;
						break;
					case 2:
						mask = 47;
						break;
					case 3:
						mask = 19;
						break;
					case 4:
						mask = 15;
						break;
					case 5:
						mask = 5;
						break;
					default:
						mask = 59;
						break;
				}
				chars[k] = (char) (chars[k] ^ (77 ^ mask));
				k++;
			} while (k < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += chunk) < length) {
				chunk = data.charAt(pos);
				continue;
			}
			break;
		}
		STRINGS = table;
	}
}
