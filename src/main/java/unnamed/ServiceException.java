/*
 * The unchecked exception that Session2 throws when a command fails or cannot run. It carries the
 * server's message, a detail (Session2 passes the server's name) and an info (Session2 passes the
 * id of the failing message, such as an E or S message id). Neither getter ever returns null.
 */
package unnamed;

/**
 * A failed command of the backup server's administrative client (see Session2).
 * The message is the server's message or the error text, the detail names what
 * failed (usually the server), the info holds the return code or extra information.
 * Unchecked: the pages call session methods both inside and outside try blocks that catch it.
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String detail;
    private final String info;

    public ServiceException(String message) {
        // The short form leaves detail and info empty.
        this(message, "", "");
    }

    public ServiceException(String message, String detail, String info) {
        super(message);
        // Null detail or info becomes "", so callers can compare or print them without checking
        // for null.
        this.detail = detail == null ? "" : detail;
        this.info = info == null ? "" : info;
    }

    public String getDetail() {
        return detail;
    }

    public String getInfo() {
        return info;
    }
}
