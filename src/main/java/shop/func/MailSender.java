/*
 * Builds and sends one email through JavaMail, using server settings read once from a TObject in
 * the constructor. Both public send methods delegate to the private send. It assembles the session
 * properties, adds an authenticator in some cases, captures the session's debug output in memory
 * and then sends the message. The log keeps growing across calls on the same instance: the debug
 * transcript is added on success and the exception message on failure. Property keys and log text
 * come from a static string table filled in the class initializer.
 */
package shop.func;

import app.AppBootstrap;
import app.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Properties;
import java.util.logging.Level;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import shop.DateFormats;

import tobject.TObject;

/**
 * Встроенная отправка писем через настраиваемый почтовый сервер.
 * В случае успешной отправки возвращает true
 */
public class MailSender {

    /**
     * Grows with every send call on this instance and is never cleared here.
     */
    private final StringBuilder log = new StringBuilder();

    /**
     * h must be non-empty for send to try anything. A non-empty s switches on the authenticated
     * branch, and l is used only together with s.
     */
    private final String h, s, l, f;           // Переменные подключения к почтовому серверу
    private final boolean t, ti;               // Флаги настроек подключения
    private boolean o = false;                 // Отправлять тело письма простым текстом

    /**
     * Reads every setting once, so later changes to O do not reach this sender.
     */
    public MailSender(TObject O) {
        h = O.get(STRINGS[8]);
        f = O.get(STRINGS[20]);
        s = O.get(STRINGS[2]);
        l = DateFormats.decode(O.get(STRINGS[22]));
        t = O.getBool(STRINGS[14]);
        ti = O.getBool(STRINGS[10]);
        if (O.hasKey(STRINGS[13]))
            o = O.getBool(STRINGS[29]);
    }

    /**
     * Returns the live builder rather than a copy, so callers see later appends and can also
     * modify it.
     */
    public StringBuilder getLog() {
        return log;
    }

    /**
     * Returns false without touching the log when the host or the recipient T is empty. The
     * parameter f is the From address and shadows the field f, which only goes into the
     * properties.
     */
    private boolean send(String T, String f, String t, StringBuilder M, String a) {
		// Read once per call. It decides whether the authenticator survives and whether the
		// plain-text branch sends early.
		boolean P = MyShop.isConfigured();
        if (h.isEmpty() || T.isEmpty())
            return false;

		try {
            // Receives the JavaMail debug transcript, which is appended to log only after a
            // successful send.
            final ByteArrayOutputStream err = new ByteArrayOutputStream();
            Properties properties = new Properties();
            properties.put(STRINGS[24], h);
            properties.put(STRINGS[25], AppBootstrap.getHostName());
            properties.put(STRINGS[4], STRINGS[15]);
            properties.put(STRINGS[16], this.f);
            properties.put(STRINGS[21], STRINGS[17]);
            // Stored as an Integer, not a String, in the properties.
            properties.put(STRINGS[18], 10000);
            Session session;
            // An empty s means no authentication properties are set and the session has no
            // authenticator.
            if (!s.isEmpty()) {
                properties.put(STRINGS[23], STRINGS[12]);
                properties.put(STRINGS[30], s);
                properties.put(STRINGS[0], ti ? STRINGS[12] : STRINGS[1]);

                if (this.t)
                {
                    properties.put(STRINGS[7], STRINGS[12]);
                    properties.put(STRINGS[26], this.f);
                    properties.put(STRINGS[28], STRINGS[19]);
                    properties.put(STRINGS[9], STRINGS[6]);
                    properties.put(STRINGS[5], STRINGS[6]);
                }
                // ResultLoader2 is passed as the session's Authenticator, built from s and the
                // decoded l.
                session = Session.getInstance(properties, new ResultLoader2(s, l));
                // Без флага сессия пересоздаётся без аутентификатора
                if (!P)
                    session = Session.getInstance(properties);
            } else
                session = Session.getInstance(properties);
            // Debug must be on for the transcript to reach err.
            session.setDebug(true);
            session.setDebugOut(new PrintStream(err));
            Message m = new MimeMessage(session);
            m.setFrom(new InternetAddress(f));
            m.addRecipient(Message.RecipientType.TO, new InternetAddress(T));
            m.setSubject(t);
            // In plain-text mode with P set, the message goes out as text right away. With P
            // unset, that text is replaced below by setContent with the STRINGS[3] type and
            // possibly an attachment.
            if (o) {
                m.setText(M.toString());
                if (P) {
                    Transport.send(m);
                    log.append(err);
                    return true;
                }
            }
            m.setContent(M.toString(), STRINGS[3]);
            // With an attachment, the body is repeated as the first part and the file becomes the
            // second part, replacing the content set just above. A null or empty a keeps the
            // single-part body.
            if (a != null && !a.isEmpty()) {
                MimeBodyPart mbp1 = new MimeBodyPart();
                mbp1.setText(M.toString());
                Multipart mp = new MimeMultipart();
                mp.addBodyPart(mbp1);
                mbp1 = new MimeBodyPart();
                // Used only to take the bare file name; for example, the path dir/report.pdf gives
                // the attachment name report.pdf.
                final File file = new File(a);
                FileDataSource fds = new FileDataSource(a);
                mbp1.setDataHandler(new DataHandler(fds));
                mbp1.setFileName(file.getName());
                mp.addBodyPart(mbp1);
                m.setContent(mp);
            }
            Transport.send(m);
            log.append(err);
            return true;
        } catch (Exception E) {
            // Any exception from building or sending ends here. Its message is appended after
            // earlier log content, and the whole log is written to the main logger together with
            // the recipient.
            log.append(E.getMessage());
            AppLogger.LOGGER_MAIN.write(Level.SEVERE, STRINGS[11] + log + STRINGS[27] + T);
            return false;
        }
    }

    public boolean sendMail(String T, String f, String t, StringBuilder M) {
        return send(T, f, t, M, null);
    }

    public boolean sendMailWithAttachment(String T, String f, String t, StringBuilder M, String a) {
        return send(T, f, t, M, a);
    }

    /**
     * Filled once by the static initializer; the indexes used above are positions in this 31-entry
     * table.
     */
    private static final String[] STRINGS;

    static {
        // The table is filled from two data blocks in turn. Within a block, each entry is a run of
        // chunk characters starting just after pos, and the character after that run gives the
        // next run's length. Each character is XORed with seed XOR a mask chosen by its index
        // modulo 7.
        String[] table = new String[31];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunk = 25;
        int pos = -1;
        int seed = 81;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunk).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
                k++;
            } while (k < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += chunk) < length) {
                chunk = data.charAt(pos);
                continue;
            }
            // The end of the second block stops the loop; the end of the first block reloads the
            // state for the second.
            if (lastPart)
                break;
            // Второй блок данных со своей длиной фрагмента и ключом
            data = "";
            length = data.length();
            chunk = 5;
            pos = -1;
            seed = 10;
            lastPart = true;
        }
        STRINGS = table;
    }
}
