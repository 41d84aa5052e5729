package unnamed;

import app.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.logging.Level;

import org.apache.commons.lang3.SystemUtils;

import app.dialog.SessionState;

import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

// Запросы к устройству и команды ему выполняются через внешний процесс.
public class DeviceQuery
{
	private final TObject device;
	private final int timeCommand = 60000;
	private final int timeUpload = 600000;
	private String user = "";
	private final String info;
	private Flags type;
	private static final String[] STRINGS;

	// Расшифровка строковых констант
	static
	{
		String[] decoded = new String[87];
		int count = 0;
		String source = "";
		int length = ""
				.length();
		char partLength = '\u0004';
		int pos = -1;
		outer: while (true)
		{
			int key = 9;
			pos++;
			String part = source.substring(pos, pos + partLength);
			int mode = -1;
			while (true)
			{
				int currentMode = mode;
				char[] chars = part.toCharArray();
				int charsLength = chars.length;
				int index = 0;
				int step;
				if (charsLength <= 1)
				{
					step = 0;
				}
				else
				{
					step = 1;
				}
				while (true)
				{
					if (step != 0)
					{
						if (charsLength <= index)
						{
							String text = new String(chars).intern();
							switch (currentMode)
							{
								case 0:
									decoded[count++] = text;
									if ((pos += partLength) < length)
									{
										partLength = source.charAt(pos);
										break;
									}
									break outer;
								default:
									decoded[count++] = text;
									if ((pos += partLength) < length)
									{
										partLength = source.charAt(pos);
										continue outer;
									}
									source = "";
									length = ""
											.length();
									partLength = '\u000e';
									pos = -1;
									break;
							}
							key = 97;
							pos++;
							part = source.substring(pos, pos + partLength);
							mode = 0;
							break;
						}
						step = 0;
						continue;
					}
					int xorKey = key;
					char[] target = chars;
					int at = index;
					while (true)
					{
						char current = target[at];
						int salt;
						switch (index % 7)
						{
							case 0:
								salt = 73;
								break;
							case 1:
								salt = 34;
								break;
							case 2:
								salt = 14;
								break;
							case 3:
								salt = 85;
								break;
							case 4:
								salt = 72;
								break;
							case 5:
								salt = 36;
								break;
							default:
								salt = 32;
								break;
						}
						target[at] = (char) (current ^ (xorKey ^ salt));
						index++;
						if (key != 0)
						{
							step = 1;
							break;
						}
						xorKey = key;
						target = chars;
						at = key;
					}
				}
			}
		}
		STRINGS = decoded;
	}

	public DeviceQuery(TObject obj)
	{
		SessionState session = SessionState.getInstance();
		if(session != null)
			this.user = session.getUser().get(STRINGS[5]);
		this.device = obj.clone();
		this.info = app.AppBootstrap.pairResults.lookup(STRINGS[72], obj.get(STRINGS[76]), STRINGS[83]);
		if(this.info.contains(STRINGS[59]))
			this.type = Flags.TS3500;
		if(this.info.contains(STRINGS[37]))
			this.type = Flags.TS4500;
	}

	public TObject getRecord()
	{
		return this.device;
	}

	public boolean isModelOf(Flags... types)
	{
		for(Flags t : types)
			if(t == this.type)
				return true;
		return false;
	}

	public String getSerialNumber()
	{
		return this.device.get(STRINGS[7]);
	}

	private TResult parseTable(ArrayList<String> lines)
	{
		ArrayList<Integer> cols = new ArrayList<>();
		TResult result = new TResult();
		String[] fields = new String[0];
		for (int i1 = 0; i1 < lines.size(); i1++)
		{
			String line = lines.get(i1);
			if (i1 == 0)
			{
				fields = line.split("");
				for (int i2 = 0; i2 < fields.length; i2++)
				{
					cols.add(fields[i2].length());
					fields[i2] = fields[i2].trim().replaceAll(STRINGS[3], "").toUpperCase();
				}
				if (fields.length < 2) // Это не таблица
					return TResult.EMPTY;
				continue;
			}
			TObject obj = new TObject();
			int colPos = 0;
			for (int i3 = 0; i3 < cols.size(); i3++)
			{
				String value = line.substring(colPos, colPos + cols.get(i3));
				colPos += cols.get(i3) + 1;
				obj.put(fields[i3], value.trim());
			}
			result.add(obj);
		}
		return result;
	}

	private void parseCounts(TResult result)
	{
		for (TObject obj : result)
		{
			String[] fields = obj.get(STRINGS[41]).split("");
			int count1 = Integer.parseInt(fields[0].replaceAll(STRINGS[78], ""));
			int count2 = Integer.parseInt(fields[1].replaceAll(STRINGS[78], ""));
			int countLow = Integer.parseInt(fields[2].replaceAll(STRINGS[78], ""));
			obj.put(STRINGS[45], count1);
			obj.put(STRINGS[14], count2);
			obj.put(STRINGS[58], countLow);
		}
	}

	private TObject findRow(TResult result, int robot, int row)
	{
		for (TObject obj : result)
		{
			String[] fields = obj.get(STRINGS[33]).split("");
			int objRobot = Integer.parseInt(fields[0].replaceAll(STRINGS[26], ""));
			int objRow = Integer.parseInt(fields[1].replaceAll(STRINGS[78], ""));
			if (objRobot == robot && objRow == row)
				return obj;
		}
		return TObject.EMPTY;
	}

	public TResult readStatus()
	{
		if (type == Flags.TS4500)
			return readStatusTs4500();
		ArrayList<String> res = runCommand(STRINGS[73]);
		TResult tapes = parseTable(res);
		TResult robots = readMeter();
		for (TObject t1 : tapes)
		{
			TObject t2 = findRow(robots, t1.getInt(STRINGS[39]), t1.getInt(STRINGS[27]));
			t1.put(STRINGS[53], "");
			t1.put(STRINGS[4], "");
			t1.put(STRINGS[40], "");
			t1.put(STRINGS[54], "");
			if (!t2.isEmpty())
			{
				t1.put(STRINGS[53], t2.get(STRINGS[53]));
				t1.put(STRINGS[4], t2.get(STRINGS[30]));
				t1.put(STRINGS[40], t2.get(STRINGS[40]));
				t1.put(STRINGS[15], t2.get(STRINGS[68]));
			}
		}
		return tapes;
	}

	private TResult readStatusTs4500()
	{
		ArrayList<String> res = runCommand(STRINGS[12]);
		TResult tapes = parseTable(res);
		TResult robots = readMeter();
		for (TObject t1 : tapes)
		{
			TObject t2 = findRow(robots, t1.getInt(STRINGS[39]), t1.getInt(STRINGS[27]));
			t1.put(STRINGS[63], "");
			t1.put(STRINGS[80], "");
			t1.put(STRINGS[50], "");
			if (!t2.isEmpty())
			{
				t1.put(STRINGS[53], t2.get(STRINGS[53]));
				t1.put(STRINGS[4], t2.get(STRINGS[48]));
				t1.put(STRINGS[40], t2.get(STRINGS[40]));
			}
		}
		parseCounts(tapes);
		return tapes;
	}

	public TResult readErrors()
	{
		ArrayList<String> res = runCommand(STRINGS[84]);
		return parseTable(res);
	}

	public TResult readAlerts()
	{
		ArrayList<String> res = runCommand(STRINGS[43]);
		ArrayList<String> key = new ArrayList<>();
		for (String i : res)
			if (i.split("")[0].contains(STRINGS[31]))
				key.add(i);
		res.removeIf(line -> line.split("")[0].contains(STRINGS[22]));
		res.addAll(key);
		return parseTable(res);
	}

	public TResult readCounters()
	{
		ArrayList<String> res = runCommand(STRINGS[65]);
		return parseTable(res);
	}

	public TResult readLog()
	{
		ArrayList<String> res = runCommand(STRINGS[57]);
		return parseTable(res);
	}

	public TResult readDetails()
	{
		if (type == Flags.TS4500)
			return readTs4500Details();
		ArrayList<String> res = runCommand(STRINGS[70]);
		return parseTable(res);
	}

	private TResult readTs4500Details()
	{
		ArrayList<String> res = runCommand(STRINGS[24]);
		TResult result = parseTable(res);
		parseCounts(result);
		return result;
	}

	public TResult readInk()
	{
		ArrayList<String> res = runCommand(STRINGS[69]);
		return parseTable(res);
	}

	private TResult readMeter()
	{
		ArrayList<String> res = runCommand(STRINGS[21]);
		return parseTable(res);
	}

	public TResult readPaper()
	{
		ArrayList<String> res = runCommand(STRINGS[60]);
		return parseTable(res);
	}

	public void sendScript(ArrayList<String> steps, String type)
	{
		StringBuilder str = new StringBuilder();
    	steps.forEach(line -> str.append(line).append("").append(type).append(System.lineSeparator()));
    	Random r = new Random();
    	int name_id = r.nextInt(99999);
    	String filePath = STRINGS[46] + name_id + STRINGS[51];
    	MyShop.writeFile(app.AppBootstrap.cacheDir + filePath, str.toString()); // Файл для загрузки
    	uploadInBackground(STRINGS[8] + app.AppBootstrap.cacheDir + filePath);
	}

	public void sendCommands(ArrayList<String> steps)
	{
		StringBuilder str = new StringBuilder();
    	steps.forEach(line -> str.append(line).append(System.lineSeparator()));
    	Random r = new Random();
    	int name_id = r.nextInt(99999);
    	String filePath = STRINGS[71] + name_id + STRINGS[0];
    	MyShop.writeFile(app.AppBootstrap.cacheDir + filePath, str.toString());
    	uploadInBackground(STRINGS[9] + app.AppBootstrap.cacheDir + filePath);
	}

	public void sendCommand(String command)
	{
		uploadInBackground(STRINGS[49] + command);
	}

	public void sendSetting(String param, int low, int up)
	{
		uploadInBackground(STRINGS[85] + param + STRINGS[2] + low + STRINGS[47] + up);
	}

	public void sendSettingDetail(String param, int robot, int row, int up)
	{
		uploadInBackground(STRINGS[42] + param + STRINGS[28] + robot + STRINGS[79] + up + STRINGS[32] + row);
	}

	public void sendLevels(int low, int up)
	{
		uploadInBackground(STRINGS[66] + low + STRINGS[36] + up);
	}

	public void sendLevelsDetail(int robot, int row, int up)
	{
		uploadInBackground(STRINGS[29] + robot + STRINGS[79] + up + STRINGS[32] + row);
	}

	public void sendCancel()
	{
		uploadInBackground(STRINGS[35]);
	}

	public void sendCount(int low, int up)
	{
		uploadInBackground(STRINGS[44] + low + STRINGS[36] + up);
	}

	public void sendCountDetail(int robot, int row, int up)
	{
		uploadInBackground(STRINGS[6] + robot + STRINGS[79] + up + STRINGS[32] + row);
	}

	public void sendNotify()
	{
		uploadInBackground(STRINGS[86]);
	}

	public void sendPosition(int low, int up)
	{
		uploadInBackground(STRINGS[13] + low + STRINGS[36] + up);
	}

	public void sendPositionDetail(int robot, int row, int up)
	{
		uploadInBackground(STRINGS[11] + robot + STRINGS[81] + up + STRINGS[55] + row);
	}

	private void setWorkingDirectory(ProcessBuilder pb)
	{
		pb.directory(new File(STRINGS[23]));
	}

	private ArrayList<String> buildCommand(String command)
	{
		ArrayList<String> cmd = new ArrayList<>();
		String jvmHome = System.getProperty(STRINGS[56]);
		String jvmExec = SystemUtils.IS_OS_WINDOWS ? STRINGS[61] : STRINGS[82];
		cmd.add(jvmHome + STRINGS[62] + jvmExec);
		cmd.add(STRINGS[34]);
		cmd.add(info);
		cmd.add(STRINGS[16]);
		cmd.add(device.get(STRINGS[75]));
		cmd.add(STRINGS[77]);
		cmd.add(device.get(STRINGS[64]));
		cmd.add(STRINGS[1]);
		cmd.add(device.get(STRINGS[20]));
		cmd.addAll(new ArrayList<String>(Arrays.asList(command.split(STRINGS[25])))); // Разбить и перенести в cmd
		return cmd;
	}

	private ArrayList<String> runCommand(String command)
	{
		long t = System.currentTimeMillis();
		ArrayList<String> cmd = buildCommand(command);
		ArrayList<String> result = runProcess(cmd, timeCommand);
		AppLogger.LOGGER_MAIN.write(Level.INFO, device.get(STRINGS[10]) + "" + MyShop.formatElapsed(t, 30.0) + STRINGS[17] + command);
		return result;
	}

	private void uploadInBackground(String command)
	{
		new Thread(() -> {
			Long used = app.AppBootstrap.settings.addCommand(Integer.valueOf(device.getInt(STRINGS[38])), command, user);
            if (used != null)
            {
            	long t = System.currentTimeMillis();
            	ArrayList<String> cmd = buildCommand(command);
            	ArrayList<String> result = runProcess(cmd, timeUpload);
            	app.AppBootstrap.settings.setCommandResult(Integer.valueOf(used.intValue()), result.isEmpty() ? "" : result.get(0));
            	AppLogger.LOGGER_MAIN.write(Level.INFO, device.get(STRINGS[10]) + "" + MyShop.formatElapsed(t, 30.0) + STRINGS[67] + command);
            }
        }).start();
	}

	private ArrayList<String> runProcess(ArrayList<String> cmd1, int timeCmd)
	{
		ArrayList<String> result = new ArrayList<String>();
		Timer th = new Timer(STRINGS[52] + device.get(STRINGS[10]));
		Thread thisThread = Thread.currentThread();
		th.schedule(new ThreadInterrupter(thisThread), timeCmd);
		ProcessBuilder pb = new ProcessBuilder(cmd1);
		setWorkingDirectory(pb);
		Process p = null;
		try
		{
			p = pb.start();
			InputStream ir = p.getInputStream();
			StreamReader reader = new StreamReader(ir, result);
			reader.start();
			p.waitFor();
			reader.join(); // вывод дочитывается до конца, прежде чем его разбирать
		}
		catch (IOException e)
		{
			AppLogger.LOGGER_MAIN.write(Level.SEVERE, STRINGS[18] + e.getMessage());
    		return result;
		}
		catch (InterruptedException e)
		{
			AppLogger.LOGGER_MAIN.write(Level.SEVERE, STRINGS[74] + cmd1);
            result.clear();
            result.add(STRINGS[19]);
    		p.destroy();
    		Thread.interrupted();
    		return result;
		}
		finally
		{
			th.cancel();
		}
		return result;
	}

	// Чтения и команды под именами, которыми их зовут страницы SetupPage

	/** Таблица сигналов устройства (ActionPage2). */
	public TResult loadActions()
	{
		return readAlerts();
	}

	/** Подробная таблица устройства (InfoPage). */
	public TResult loadInfo()
	{
		return readDetails();
	}

	/** Журнал устройства (ResultPanel). */
	public TResult listAll()
	{
		return readLog();
	}

	/** Отмена выполняемых устройством действий (ResultPanel). */
	public void reset()
	{
		sendCancel();
	}

	/** Путь к программе устройства, через которую идут запросы. */
	public String getPath()
	{
		return info;
	}

	/** Журнал команд, отправленных устройству, из хранилища настроек (новые сверху). */
	public TResult loadCommands()
	{
		return app.AppBootstrap.settings.getFor(device.getInt(STRINGS[38]));
	}

	/** Номер робота строки таблицы состояния (readStatus). */
	public int getRobot(TObject row)
	{
		return row.getInt(STRINGS[39]);
	}

	/** Номер ряда строки таблицы состояния (readStatus). */
	public int getRow(TObject row)
	{
		return row.getInt(STRINGS[27]);
	}
}
