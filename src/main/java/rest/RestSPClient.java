/*
 * Talks to a client node's REST service over HTTPS with JSON bodies. The constructor normalizes
 * the base URL and builds one HttpClient with its own cookie store. initSession posts the login
 * and keeps either the cookie the node sets or a bearer token, which request() then adds to every
 * later call. The list, lookup and job methods build a request with get() or post() and pass it to
 * call(), which maps a 2xx body through TRestClient's JSON mapping and turns any failure into a
 * status object. Each failed call and each login overwrites the shared responseMessage, and the
 * other calls carry the session only after initSession has succeeded.
 */
package rest;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.logging.Level;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import app.AppLogger;

import tobject.TObject;
import tobject.TResult;

/**
 * Client of a client node's REST API (HTTPS, JSON bodies): logs in once, then lists the node's local,
 * backed-up and archived file systems, looks up the backup object of a file, and starts archive, restore
 * and retrieve jobs for selected rows.
 *
 * The API's paths, relative to the base URL (the callers' own literals are lost, so these plain paths
 * define it):
 * <ul>
 * <li>POST PATH_LOGIN, body {"server", "user", "password"}: opens the session. The session is the cookie
 * that the answer sets, or the member "token" of the answer, sent back as "Authorization: Bearer".</li>
 * <li>GET PATH_FS_LOCAL, PATH_FS_BACKUP, PATH_FS_ARCHIVE: the file systems; each array member of the
 * answer becomes a TResult under its key.</li>
 * <li>POST PATH_BACKUP_OBJECT, body: the file row; the answer holds the backup object(s) as an array.</li>
 * <li>POST PATH_ARCHIVE {"description", "objects"}, PATH_RESTORE and PATH_RETRIEVE {"replace", "objects"},
 * where "objects" is the array of the selected rows: the answer is the job's status object, with the
 * return code under KEY_RC (0 when started) and the text under KEY_MESSAGE.</li>
 * </ul>
 * When a call fails (no connection, an HTTP error without a JSON body, bad JSON), the returned object is a
 * status object built here with KEY_RC (the HTTP status, or -1) and KEY_MESSAGE, and getResponseMessage()
 * gives the same text.
 */
public class RestSPClient extends TRestClient {

	public static final String PATH_LOGIN = "/api/v1/login";
	public static final String PATH_FS_LOCAL = "/api/v1/filesystems/local";
	public static final String PATH_FS_BACKUP = "/api/v1/filesystems/backup";
	public static final String PATH_FS_ARCHIVE = "/api/v1/filesystems/archive";
	public static final String PATH_BACKUP_OBJECT = "/api/v1/backup/object";
	public static final String PATH_ARCHIVE = "/api/v1/jobs/archive";
	public static final String PATH_RESTORE = "/api/v1/jobs/restore";
	public static final String PATH_RETRIEVE = "/api/v1/jobs/retrieve";

	/** Return code of a job status object. */
	public static final String KEY_RC = "rc";
	/** Message of a job status object, and of a failed login. */
	public static final String KEY_MESSAGE = "message";
	/** Session token in the login answer, when the node does not use a cookie. */
	public static final String KEY_TOKEN = "token";

	/** Time allowed for one request. */
	private static final Duration REQUEST_TIMEOUT = Duration.ofMinutes(2);

	/**
	 * Base URL without a trailing slash, so that baseUrl + path gives exactly one slash before
	 * each path constant.
	 */
	private final String baseUrl;
	private final String server;
	private final String user;
	private final String password;
	private final HttpClient http;
	/**
	 * Bearer token of the current session; while it is empty no Authorization header is sent,
	 * which is the case when the node keeps the session in a cookie.
	 */
	private String token = "";
	/**
	 * Volatile because calls may run on background threads while another thread reads
	 * getResponseMessage(); each call overwrites it, so it only describes the last failure or
	 * login.
	 */
	private volatile String responseMessage = "";

	/**
	 * @param base base URL of the node's REST service ("https://" is added when it has no scheme)
	 * @param server the server the node's session logs in to
	 * @param user the login
	 * @param password the password
	 */
	public RestSPClient(String base, String server, String user, String password)
			throws KeyManagementException, NoSuchAlgorithmException {
		String url = base == null ? "" : base.trim();
		if (!url.contains("://")) {
			url = "https://" + url;
		}
		// Every trailing slash is removed, since each path constant already starts with one.
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		this.baseUrl = url;
		this.server = server;
		this.user = user;
		this.password = password;
		// The cookie manager belongs to this client alone and accepts every cookie, so a session
		// cookie set by the login answer goes out with all later requests of this instance.
		this.http = createHttpClient(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	/**
	 * Logs in and keeps the session (cookie or token).
	 * @return true when logged in; otherwise getResponseMessage() tells why
	 */
	public boolean initSession() {
		JsonObject body = new JsonObject();
		body.addProperty("server", server);
		body.addProperty("user", user);
		body.addProperty("password", password);
		// The old token is cleared first so that the login request goes out without a stale
		// Authorization header, and a failed login leaves no token behind.
		token = "";
		try {
			HttpResponse<String> response = send(post(PATH_LOGIN, body));
			// Parsed before the status check so that a failing answer's own message can be used; a
			// non-JSON error page gives an empty object here instead of throwing.
			TObject answer = parseBody(response.body());
			if (!isOk(response)) {
				// Example: a 401 with the body {"message":"bad password"} gives "bad password",
				// and a 401 with an HTML page gives "HTTP 401".
				responseMessage = failureText(response, answer);
				AppLogger.LOGGER_REST.write(Level.WARNING, "login to " + baseUrl + " as " + user + " failed: " + responseMessage);
				return false;
			}
			// The token, when the answer has one, is sent by request() as a bearer header from now
			// on.
			token = answer.get(KEY_TOKEN);
			responseMessage = answer.get(KEY_MESSAGE);
			return true;
		} catch (IOException e) {
			// No HTTP answer at all (host unreachable, TLS failure, timeout): the text names the
			// base URL and the exception.
			responseMessage = baseUrl + ": " + describe(e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the exception cleared, so the caller's thread still
			// sees the interruption.
			Thread.currentThread().interrupt();
			responseMessage = baseUrl + ": " + describe(e);
		}
		AppLogger.LOGGER_REST.write(Level.WARNING, "login as " + user + " failed: " + responseMessage);
		return false;
	}

	/** The text of the last answer: the reason of a failed call, or the message of the last login. */
	public String getResponseMessage() {
		return responseMessage;
	}

	/** The node's local file systems. */
	public TObject getFSLocal() {
		return call(get(PATH_FS_LOCAL));
	}

	/** The node's backed-up file systems. */
	public TObject getFSBackup() {
		return call(get(PATH_FS_BACKUP));
	}

	/** The node's archived file systems. */
	public TObject getFSArchive() {
		return call(get(PATH_FS_ARCHIVE));
	}

	/** The backup object(s) of a file row. */
	public TObject getBackupObject(TObject item) {
		// The row is sent as the JSON object built by TRestClient.toJson, so every stored key of
		// the row becomes a member of the body.
		return call(post(PATH_BACKUP_OBJECT, toJson(item)));
	}

	/** Starts the archive of the rows under the description; returns the job's status object. */
	public TObject startArchive(String description, TResult rows) {
		JsonObject body = new JsonObject();
		body.addProperty("description", description);
		// Each selected row becomes one element of the objects array, in the rows' order.
		body.add("objects", toJson(rows));
		return call(post(PATH_ARCHIVE, body));
	}

	/** Starts the restore of the backed-up rows; returns the job's status object. */
	public TObject startRestore(boolean replace, TResult rows) {
		return call(post(PATH_RESTORE, jobBody(replace, rows)));
	}

	/** Starts the retrieve of the archived rows; returns the job's status object. */
	public TObject startRetrieve(boolean replace, TResult rows) {
		return call(post(PATH_RETRIEVE, jobBody(replace, rows)));
	}

	/**
	 * Shared body of restore and retrieve, which differ only in their path.
	 */
	private static JsonObject jobBody(boolean replace, TResult rows) {
		JsonObject body = new JsonObject();
		body.addProperty("replace", replace);
		body.add("objects", toJson(rows));
		return body;
	}

	private HttpRequest.Builder get(String path) {
		return request(path).GET();
	}

	private HttpRequest.Builder post(String path, JsonObject body) {
		return request(path)
				.header("Content-Type", MEDIA_JSON)
				.POST(HttpRequest.BodyPublishers.ofString(body.toString()));
	}

	/**
	 * Every request carries the two-minute timeout and asks for JSON; the bearer header is added
	 * here so that every call gets it after a login that returned a token.
	 */
	private HttpRequest.Builder request(String path) {
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(baseUrl + path))
				.timeout(REQUEST_TIMEOUT)
				.header("Accept", MEDIA_JSON);
		if (!token.isEmpty()) {
			builder.header("Authorization", "Bearer " + token);
		}
		return builder;
	}

	/**
	 * Used only by the login, which checks the status itself; every other request goes through
	 * call().
	 */
	private HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException {
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Sends a request and maps its answer; a failure gives a status object (see the class comment). */
	private TObject call(HttpRequest.Builder request) {
		HttpRequest built = request.build();
		String target = built.method() + " " + built.uri();
		try {
			HttpResponse<String> response = http.send(built, HttpResponse.BodyHandlers.ofString());
			if (isOk(response)) {
				// A 2xx answer is mapped as it is; a body that is not JSON throws
				// JsonParseException here, and the catch below turns that into a status object
				// with rc -1.
				return parseJson(response.body());
			}
			TObject answer = parseBody(response.body());
			responseMessage = failureText(response, answer);
			AppLogger.LOGGER_REST.write(Level.WARNING, target + ": " + responseMessage);
			// Members that the node already sent are kept and only missing ones are filled; a 500
			// with an empty body, for example, gives rc 500 and the message "HTTP 500".
			if (!answer.hasKey(KEY_RC)) {
				answer.put(KEY_RC, response.statusCode());
			}
			if (!answer.hasKey(KEY_MESSAGE)) {
				answer.put(KEY_MESSAGE, responseMessage);
			}
			return answer;
		} catch (IOException | JsonParseException e) {
			responseMessage = target + ": " + describe(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			responseMessage = target + ": " + describe(e);
		}
		AppLogger.LOGGER_REST.write(Level.WARNING, responseMessage);
		// Failure without a usable answer: rc is -1 so callers can tell it apart from any HTTP
		// status, and the message equals getResponseMessage().
		return new TObject().put(KEY_RC, -1).put(KEY_MESSAGE, responseMessage);
	}

	/** The answer's JSON, where a body that is not JSON (an error page) gives an empty object. */
	private static TObject parseBody(String body) {
		try {
			return parseJson(body);
		} catch (JsonParseException e) {
			return new TObject();
		}
	}

	// the exception's message, or its class name when it has none (a refused connection)
	private static String describe(Exception e) {
		return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
	}

	private static boolean isOk(HttpResponse<String> response) {
		// Only 2xx counts as success; any 3xx that reaches here, one the client did not follow, is
		// treated as a failure.
		return response.statusCode() >= 200 && response.statusCode() < 300;
	}

	private static String failureText(HttpResponse<String> response, TObject answer) {
		// The node's own message wins; a missing or empty one falls back to the bare status, such
		// as "HTTP 404".
		String message = answer.get(KEY_MESSAGE);
		return message == null || message.isEmpty() ? "HTTP " + response.statusCode() : message;
	}
}
