package shop.func;

import app.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.transform.JDOMSource;

/**
 * Общие статические функции: время, числа, строки, XML, файлы и сеть.
 */
public final class MyShop {

	// Вид даты и даты-времени, в котором их принимает хранилище настроек и отдаёт сервер
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

	// Разделитель элементов в строке-списке
	private static final String LIST_SEPARATOR = ",";

	private MyShop() {
	}

	// ---- время

	/**
	 * Момент времени в миллисекундах (часовой пояс системы)
	 */
	public static Long toMillis(LocalDateTime dateTime) {
		return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * Момент времени в миллисекундах по тексту даты-времени (см. parseDateTime)
	 */
	public static Long toMillis(String dateTime) {
		LocalDateTime parsed = parseDateTime(dateTime);
		if (parsed == null) {
			throw new DateTimeParseException("empty date", String.valueOf(dateTime), 0);
		}
		return toMillis(parsed);
	}

	/**
	 * Дата-время по миллисекундам (часовой пояс системы)
	 */
	public static LocalDateTime toDateTime(long millis) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
	}

	/**
	 * Дата в виде yyyy-MM-dd
	 */
	public static String formatDate(LocalDateTime dateTime) {
		return dateTime.format(DATE);
	}

	/**
	 * Дата-время в виде yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(LocalDateTime dateTime) {
		return dateTime.format(DATE_TIME);
	}

	/**
	 * Дата по тексту yyyy-MM-dd (или по началу текста даты-времени); null, если текст пуст или не дата
	 */
	public static LocalDate parseDate(String text) {
		if (StringUtils.isBlank(text) || text.trim().length() < 10) {
			return null;
		}
		try {
			return LocalDate.parse(text.trim().substring(0, 10), DATE);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * Дата по тексту, а если он пуст или не дата - по запасному тексту
	 */
	public static LocalDate parseDateOr(String text, String fallback) {
		LocalDate date = parseDate(text);
		return date != null ? date : parseDate(fallback);
	}

	/**
	 * Дата-время по тексту сервера: yyyy-MM-dd HH:mm:ss, также с долями секунды, с 'T',
	 * без секунд или одна дата (полночь); null для пустого текста
	 */
	public static LocalDateTime parseDateTime(String text) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		String value = text.trim().replace('T', ' ');
		if (value.length() == 10) {
			value += " 00:00:00";
		} else if (value.length() == 16) {
			value += ":00";
		} else if (value.length() > 19) {
			value = value.substring(0, 19);
		}
		return LocalDateTime.parse(value, DATE_TIME);
	}

	/**
	 * Разница между двумя моментами в заданных единицах (положительна, если second позже first)
	 */
	public static long difference(LocalDateTime first, LocalDateTime second, ChronoUnit unit) {
		return unit.between(first, second);
	}

	/**
	 * Время, прошедшее с момента startMillis, в секундах; если оно больше limitSeconds,
	 * к тексту добавляется отметка о превышении
	 */
	public static String formatElapsed(long startMillis, double limitSeconds) {
		double seconds = (System.currentTimeMillis() - startMillis) / 1000.0;
		String text = String.format(Locale.US, "%.1f s", seconds);
		if (seconds > limitSeconds) {
			text += String.format(Locale.US, " (> %.1f s)", limitSeconds);
		}
		return text;
	}

	/**
	 * Пауза вызывающего потока на заданное число секунд: даёт перезапущенной вызывающим фоновой
	 * работе (DetailView: ShopSyncer.resetStage()) закончить проход до перезагрузки данных
	 */
	public static void trigger(Integer seconds) {
		try {
			Thread.sleep(seconds.longValue() * 1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---- числа

	/**
	 * Округление до places знаков после запятой (половина - вверх);
	 * NaN и бесконечность дают NumberFormatException (BigDecimal)
	 */
	public static Double round(double value, int places) {
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	// ---- строки и списки

	/**
	 * Начало текста не длиннее max символов
	 */
	public static String subString(String text, int max) {
		if (text == null) {
			return "";
		}
		return text.length() <= max ? text : text.substring(0, Math.max(max, 0));
	}

	/**
	 * Текст без последнего символа
	 */
	public static String chop(String text) {
		return StringUtils.chop(text);
	}

	/**
	 * Элементы строки-списка через запятую, без пробелов по краям и без пустых
	 */
	public static ArrayList<String> toList(String text) {
		return split(text, LIST_SEPARATOR);
	}

	/**
	 * Элементы текста, разделённого separator (разделитель берётся как есть), без пробелов по краям и без пустых
	 */
	public static ArrayList<String> split(String text, String separator) {
		ArrayList<String> list = new ArrayList<>();
		if (StringUtils.isBlank(text)) {
			return list;
		}
		for (String part : StringUtils.splitByWholeSeparator(text, separator)) {
			if (!part.isBlank()) {
				list.add(part.trim());
			}
		}
		return list;
	}

	/**
	 * Значение, а если оно пусто - значение по умолчанию
	 */
	public static String resolve(String value, String defaultValue) {
		return StringUtils.isBlank(value) ? defaultValue : value;
	}

	// ---- XML

	/**
	 * Документ JDOM из текста XML; null, если текст не разобран (ошибка пишется в журнал)
	 */
	public static Document parseXml(String xml) {
		try {
			return new SAXBuilder().build(new StringReader(xml));
		} catch (Exception e) {
			AppLogger.LOGGER_MAIN.write(Level.SEVERE, "XML parse error: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Преобразование документа таблицей стилей XSLT; результат - текст (при ошибке пустой, ошибка пишется в журнал)
	 */
	public static String transform(Document document, InputStream xslt) {
		try (InputStream in = xslt) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(in));
			StringWriter out = new StringWriter();
			transformer.transform(new JDOMSource(document), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			AppLogger.LOGGER_MAIN.write(Level.SEVERE, "XSLT error: " + e.getMessage());
			return "";
		}
	}

	// ---- файлы

	/**
	 * Всё содержимое потока (поток закрывается)
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	/**
	 * Распаковка данных, сжатых gzip
	 */
	public static byte[] unpack(byte[] packed) {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(packed));
				ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			in.transferTo(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Запись текста в файл (UTF-8), файл заменяется
	 */
	public static void writeFile(String path, String text) {
		try {
			Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Удаление файлов папки, чьи имена подходят под шаблон (glob: *, ?; простое имя - один файл)
	 */
	public static void removeFile(String dir, String pattern) {
		Path folder = Paths.get(dir);
		if (!Files.isDirectory(folder)) {
			return;
		}
		try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, pattern)) {
			for (Path file : files) {
				if (Files.isRegularFile(file)) {
					Files.deleteIfExists(file);
				}
			}
		} catch (IOException e) {
			AppLogger.LOGGER_MAIN.write(Level.WARNING, "cannot remove " + dir + File.separator + pattern + ": " + e.getMessage());
		}
	}

	/**
	 * Подготовка существующей рабочей папки: удаление оставшихся в ней файлов (вложенные папки остаются)
	 */
	public static void prepareDir(String path) {
		removeFile(path, "*");
	}

	/**
	 * Запись версии программы в основной журнал
	 */
	public static void setVersion(String version) {
		AppLogger.LOGGER_MAIN.write(Level.INFO, "version " + version);
	}

	// ---- сеть

	/**
	 * Доступен ли порт узла (соединение TCP за timeout мс)
	 */
	public static boolean checkSocket(String host, int port, int timeout) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeout);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
	}

	// ---- флаги проходов (нейтральные значения)

	/**
	 * Циклы идут по всем элементам
	 */
	public static boolean multiPass() {
		return true;
	}

	/**
	 * Циклы не прерываются после первого элемента
	 */
	public static boolean singlePass() {
		return false;
	}

	/**
	 * Поток опроса работает, пока его shouldContinue() возвращает true
	 */
	public static boolean isPersistent() {
		return false;
	}

	/**
	 * Сеанс почты создаётся с проверкой подлинности, письмо простым текстом отправляется сразу
	 */
	public static boolean isConfigured() {
		return true;
	}
}
