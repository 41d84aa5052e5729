package app;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jetty.server.Server;

import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class AppBootstrap
{
  // строковые константы хранятся в зашифрованном виде
  private static final String[] STRINGS = decodeStrings();

  public static boolean initialized = false;
  public static Environment environment;

  public static Server server;

  public static CacheStore settings;

  public static final Integer
    maxRetries = 10,
    timeoutMillis = 5000,
    minThreads = 20,
    maxThreads = 20,
    queueCapacity = 120,
    keepAliveSeconds = 120
    ;

  public static final DateTimeFormatter logTimestampFormat = DateTimeFormatter.ofPattern(STRINGS[132], Locale.US);
  public static final DateTimeFormatter checkResultsTimestampFormat = logTimestampFormat;
  public static final DateTimeFormatter fileDateFormat = DateTimeFormatter.ofPattern(STRINGS[86], Locale.US);
  public static final DateTimeFormatter shortDateFormat = DateTimeFormatter.ofPattern(STRINGS[32], Locale.US);
  public static final DateTimeFormatter compactDateFormat = DateTimeFormatter.ofPattern(STRINGS[63], Locale.US);


  public static String baseDir = STRINGS[104];
  public static String appName = STRINGS[4];
  public static String stateName = STRINGS[125];
  public static String versionTag = STRINGS[43];
  public static String buildTag = STRINGS[77];


  public static Worker worker;

  public static final String
    tempDir = baseDir + STRINGS[111],
    configDir = baseDir + STRINGS[17]
    ;

  private static final ArrayList<InetAddress>
    localAddresses = new ArrayList<>();

  public static final DecimalFormat numberFormat = new DecimalFormat(STRINGS[100]);

  public static String dirSeparator = STRINGS[141];


  public static final ArrayList<String> ignoredNames = new ArrayList<>(Arrays.asList(
    STRINGS[108], STRINGS[119], STRINGS[47], STRINGS[5], STRINGS[87], STRINGS[54], STRINGS[78], STRINGS[110],
    STRINGS[44], STRINGS[115], STRINGS[11], STRINGS[88], STRINGS[103], STRINGS[58], STRINGS[13], STRINGS[56],
    STRINGS[130], STRINGS[46], STRINGS[59], STRINGS[67], STRINGS[66], STRINGS[28], STRINGS[23], STRINGS[36],
    STRINGS[71]
  ));



  public static final TResult generalResults = new TResult();
  public static final TResult indexedResults = new TResult();
  public static final TResult checkResults = new TResult();
  public static final TResult pairResults = new TResult();


  public static final String userHome = System.getProperty(STRINGS[112]);
  public static final String javaVersion = System.getProperty(STRINGS[76]);

  public static final String appHome = System.getProperty(STRINGS[80]) + userHome;
  public static final String workDir = appHome + STRINGS[109] + userHome;
  public static final String tmpDir = appHome + STRINGS[122];
  public static final String sessionDir = STRINGS[27] + userHome + STRINGS[120] + userHome;
  public static final String cacheDir = workDir + STRINGS[50] + userHome;
  public static final String archiveDir = workDir + STRINGS[40] + userHome;
  public static final String exportDir = workDir + STRINGS[92] + userHome;


  public static TResult primaryResults = new TResult();
  public static TResult secondaryResults = new TResult();


  public static String hostName = STRINGS[84];
  public static String canonicalHostName = "";


  public static final String logDir = appHome + STRINGS[24];


  public static boolean debugMode = false;
  public static boolean hasConfigFile = false;
  public static boolean hasLegacyFile = false;


  public static String profileName = STRINGS[93];

  // ресурс, который RapConfig отдаёт через RWT (иконка страницы)
  public static String resourceName = "favicon.png";
  // заголовок страницы точки входа
  public static String entryPointProperty = appName;




 /*
   инициализация приложения при старте
 */
  public static void init() {
    final DecimalFormatSymbols decimalFormatSymbols = numberFormat.getDecimalFormatSymbols();
    decimalFormatSymbols.setGroupingSeparator(' ');
    numberFormat.setDecimalFormatSymbols(decimalFormatSymbols);

    environment = new Environment();

    try {
      hostName = InetAddress.getLocalHost().getHostName();
      canonicalHostName = InetAddress.getLocalHost().getCanonicalHostName();
    } catch (UnknownHostException ignored) {}

    // системные свойства и локаль
    Properties props = System.getProperties();
    props.setProperty(STRINGS[0], Boolean.TRUE.toString());
    System.setProperty(STRINGS[140], STRINGS[74]);
    System.setProperty(STRINGS[21], STRINGS[51]);
    Locale.setDefault(Locale.US);

    hasConfigFile = new File(STRINGS[14]).exists();
    hasLegacyFile = new File(STRINGS[124]).exists();

    // для конкретных систем другие настройки
    String nowOS = environment.getOsName();
    if (nowOS.equalsIgnoreCase(STRINGS[116]) || nowOS.equalsIgnoreCase(STRINGS[138]) || initialized)
    {
      initialized = true;

      // настройка основных переменных
      baseDir = STRINGS[118];
      appName = STRINGS[81];
      stateName = STRINGS[15];
      versionTag = STRINGS[142];
      buildTag = STRINGS[72];
      profileName = STRINGS[31];
    }
    if (nowOS.equalsIgnoreCase(STRINGS[1])) {
      buildTag = STRINGS[85];
      versionTag = STRINGS[99];
      stateName = STRINGS[57];
      appName = STRINGS[33];
      baseDir = STRINGS[7];
    }

    entryPointProperty = appName;

    // настройка логгеров
    setupLoggers();

    // создание рабочих папок
    createDirectories();

    // получаем сведения о локальных сетевых адресах
    collectAddresses();

    generalResults.add(new TObject().putString("", STRINGS[16]));
    generalResults.add(new TObject().putString("", STRINGS[94]));
    generalResults.add(new TObject().putString("", STRINGS[75]));
    generalResults.add(new TObject().putString("", STRINGS[68]));
    generalResults.add(new TObject().putString("", STRINGS[107]));
    generalResults.add(new TObject().putString("", STRINGS[30]));
    generalResults.add(new TObject().putString("", STRINGS[90]));
    generalResults.add(new TObject().putString("", STRINGS[60]));
    generalResults.add(new TObject().putString("", STRINGS[83]));
    generalResults.add(new TObject().putString(STRINGS[37], STRINGS[25]));

    indexedResults.add(new TObject().put(STRINGS[18], 1).put(STRINGS[29], STRINGS[69]).put(STRINGS[52], STRINGS[9]).put(STRINGS[135], STRINGS[39]));
    indexedResults.add(new TObject().put(STRINGS[101], 2).put(STRINGS[136], STRINGS[34]).put(STRINGS[137], STRINGS[95]).put(STRINGS[91], STRINGS[62]));
    indexedResults.add(new TObject().put(STRINGS[101], 3).put(STRINGS[136], STRINGS[70]).put(STRINGS[137], STRINGS[113]).put(STRINGS[91], STRINGS[12]));
    indexedResults.add(new TObject().put(STRINGS[101], 4).put(STRINGS[136], STRINGS[3]).put(STRINGS[137], STRINGS[89]).put(STRINGS[91], STRINGS[10]));
    indexedResults.add(new TObject().put(STRINGS[101], 5).put(STRINGS[136], STRINGS[26]).put(STRINGS[137], STRINGS[19]).put(STRINGS[91], STRINGS[2]));
    indexedResults.add(new TObject().put(STRINGS[101], 6).put(STRINGS[136], STRINGS[139]).put(STRINGS[137], STRINGS[38]).put(STRINGS[91], STRINGS[8]));
    indexedResults.add(new TObject().put(STRINGS[101], 7).put(STRINGS[136], STRINGS[49]).put(STRINGS[137], STRINGS[22]).put(STRINGS[91], STRINGS[79]));

    checkResults.add(new TObject().putString("", STRINGS[53]));
    checkResults.add(new TObject().putString("", STRINGS[123]));
    checkResults.add(new TObject().putString("", STRINGS[48]));
    checkResults.add(new TObject().putString("", STRINGS[61]));

    pairResults.add(new TObject().putString("", STRINGS[65]).put(STRINGS[73], STRINGS[64]));
    pairResults.add(new TObject().putString("", STRINGS[41]).put(STRINGS[129], STRINGS[134]));

    System.out.println(STRINGS[97]);
  }

  /*
    Настройка логгеров при успешной блокировке экземпляра
   */
  private static void setupLoggers() {
    // настройки логгеров
    if (lockInstance()) {
      // создание временной папки при отсутствии, иначе очистка файлов в ней
      File file = new File(tmpDir);
      if (!file.exists()) {
        file.mkdir();
      } else {
        MyShop.removeFile(tmpDir, STRINGS[133]);
        MyShop.removeFile(tmpDir, STRINGS[106]);
        new File(tmpDir + userHome + STRINGS[42]).delete();
      }

      AppLogger.PATHLOG = tmpDir;
      AppLogger.enableConsole = true;

      AppLogger.LOGGER_MAIN.init();
      AppLogger.LOGGER_COLL.init();
      AppLogger.LOGGER_ERROR.init();
      AppLogger.LOGGER_REST.init();
      AppLogger.LOGGER_ACCESS.init();
    }

    MyShop.setVersion(STRINGS[121]);
  }

  /**
   * Создание папки запуска при отсутствии, иначе её подготовка
   * @param path - папка для проверки
   */
  private static void createWorkDir(String path) {
    File file = new File(path);
    if (!file.exists()) {
      file.mkdir();
    } else {
      MyShop.prepareDir(path);
    }
  }

  private static void createDir(String path) {
    File file = new File(path);
    if (!file.exists()) {
      file.mkdir();
    }
  }

  /**
   * Создание, при необходимости, папок запуска
    */
  private static void createDirectories() {
    System.out.println(STRINGS[98]);

    createWorkDir(workDir);
    createWorkDir(sessionDir);
    createWorkDir(cacheDir);
    createWorkDir(archiveDir);
    createWorkDir(exportDir);

    createDir(appHome + STRINGS[114]);
    createDir(appHome + STRINGS[6]);
    createDir(appHome + STRINGS[102]);

    // копирование ресурса в файл
    try {
      byte[] data = MyShop.readBytes(Objects.requireNonNull(App.class.getResourceAsStream(STRINGS[131]), STRINGS[20]));
      Files.write(Paths.get(STRINGS[35] + userHome + STRINGS[127]), data);

    } catch (Exception ex) {
      AppLogger.LOGGER_MAIN.write(Level.SEVERE, ex.getMessage());
    }
  }

  /*
    Получение сведений об адресах, подходящих под шаблон
   */
  private static void collectAddresses() {
    InetAddress searchAddress = null;
    Pattern addressPattern = Pattern.compile(STRINGS[82]);

    try {

      if (SystemUtils.IS_OS_AIX) {
        searchAddress = InetAddress.getByName(STRINGS[84]);
      } else {
        searchAddress = InetAddress.getLocalHost();
      }

      for (InetAddress addr : InetAddress.getAllByName(searchAddress.getHostName())) {
        if (addressPattern.matcher(addr.getHostAddress()).find()) {
          localAddresses.add(addr);
        }
      }

    } catch (Exception ex) {
      System.out.println(STRINGS[117] + ex.getMessage());
    }
  }

  /**
   * Получение первого собранного адреса, не подходящего под шаблон
   * @return первый такой адрес или null
   */
  public static InetAddress getExternalAddress(){
    Pattern ignoredPattern = Pattern.compile(STRINGS[128]);

    for (InetAddress addr : localAddresses) {
      if (!ignoredPattern.matcher(addr.getHostAddress()).find()) {
        return addr;
      }
    }

    return null;
  }

  /**
   * Получение имени хоста
   * @return имя хоста или пустая строка при ошибке
   */
  public static String getHostName(){
    String nameHost = "";

    try {
      if (SystemUtils.IS_OS_AIX) {
        nameHost = InetAddress.getByName(STRINGS[96]).getHostName();
      } else {
        nameHost = InetAddress.getLocalHost().getHostName();
      }
    } catch (UnknownHostException ignored) {
    } 

    return nameHost;
  }

  /*
    Захват файловой блокировки; снимается при завершении работы
   */
  private static boolean lockInstance() {
    System.out.println(STRINGS[105]);

    try {
      final File file = new File(appHome + STRINGS[45]);
      final RandomAccessFile raf = new RandomAccessFile(file, STRINGS[126]);
      FileLock lock = raf.getChannel().tryLock();

      if (lock != null) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
          try {
            lock.release();
            raf.close();
            file.delete();
          } catch (Exception ex) {
            System.out.println(STRINGS[55]);
          }
        }));

        return true;
      }

    } catch (Exception ex) {
      System.out.println(tempDir);
      System.exit(0);
    }


    return false;
  }

  /*
    Расшифровка строковых констант: два блока, каждый фрагмент предваряется своей длиной
   */
  private static String[] decodeStrings() {
    String[] strings = new String[143];
    int count = 0;
    String data = "";
    int length = data.length();
    char chunkLength = '3';
    int position = -1;
    int key = 124;
    boolean secondBlock = false;

    while (true) {
      position++;
      String chunk = data.substring(position, position + chunkLength);
      strings[count++] = decodeChunk(chunk, key);
      position += chunkLength;
      if (position < length) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (secondBlock) {
        break;
      }
      data = "";
      length = data.length();
      chunkLength = '\u0005';
      position = -1;
      key = 61;
      secondBlock = true;
    }

    return strings;
  }

  private static String decodeChunk(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 41;
          break;
        case 1:
          mask = 61;
          break;
        case 2:
          mask = 81;
          break;
        case 3:
          mask = 76;
          break;
        case 4:
          mask = 81;
          break;
        case 5:
          mask = 39;
          break;
        default:
          mask = 71;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
}
