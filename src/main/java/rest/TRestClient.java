/*
 * Converts between JSON and the TObject/TResult model, and builds the HTTPS client that the REST
 * subclasses share. parseJson is the entry point for answers: it hands objects to toObject, and
 * every member passes through putElement, which recurses into toObject for nested objects and into
 * toResult for arrays. toJson goes the other way for request bodies, recursing through nested
 * objects and result sets. All conversions are static and keep no state.
 */
package rest;

import java.net.CookieHandler;
import java.net.http.HttpClient;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Map;

import javax.net.ssl.SSLContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import tobject.Property;
import tobject.TObject;
import tobject.TResult;
import tobject.ValueType;

/**
 * Base of the REST classes: the HTTPS client factory and the mapping between JSON and TObject/TResult.
 * JSON objects become TObjects (scalar members as text, booleans as booleans, nested objects as TObjects),
 * arrays become TResults stored under their member's key, so that getResult(key) returns them.
 */
public abstract class TRestClient {

	/** Media type of the request and response bodies. */
	protected static final String MEDIA_JSON = "application/json";

	/** Key under which a JSON answer that is an array, or a single value, is stored in the returned TObject. */
	public static final String KEY_ITEMS = "items";

	/** Time allowed to open a connection. */
	protected static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(15);

	protected TRestClient() {
	}

	/**
	 * The TLS context of the client: the JVM's default, which trusts the certificates of the JVM's trust
	 * store (a client node's certificate is added to it) and checks the host name.
	 */
	protected static SSLContext createSslContext() throws NoSuchAlgorithmException, KeyManagementException {
		return SSLContext.getDefault();
	}

	/** An HTTP client over the TLS context above that keeps its cookies in the given handler. */
	protected static HttpClient createHttpClient(CookieHandler cookies)
			throws NoSuchAlgorithmException, KeyManagementException {
		// Redirects are followed except from HTTPS to HTTP; the connect timeout bounds only the
		// opening of a connection, while RestSPClient sets its own timeout for each whole request.
		return HttpClient.newBuilder()
				.sslContext(createSslContext())
				.cookieHandler(cookies)
				.connectTimeout(CONNECT_TIMEOUT)
				.followRedirects(HttpClient.Redirect.NORMAL)
				.build();
	}

	/**
	 * Parses a response body. An object gives its TObject; an array, or a single value, is stored under
	 * KEY_ITEMS; an empty body gives an empty TObject. Throws com.google.gson.JsonParseException on bad JSON.
	 */
	protected static TObject parseJson(String body) {
		// A blank body, as from a 204 answer, maps to an empty object rather than a parse error.
		if (body == null || body.isBlank()) {
			return new TObject();
		}
		JsonElement element = JsonParser.parseString(body);
		if (element.isJsonObject()) {
			return toObject(element.getAsJsonObject());
		}
		TObject object = new TObject();
		// Example: the body [1,2] becomes an object whose "items" member is a TResult of two rows,
		// {"items":"1"} and {"items":"2"}.
		putElement(object, KEY_ITEMS, element);
		return object;
	}

	/** The TObject of a JSON object. */
	protected static TObject toObject(JsonObject json) {
		TObject object = new TObject();
		for (Map.Entry<String, JsonElement> member : json.entrySet()) {
			putElement(object, member.getKey(), member.getValue());
		}
		return object;
	}

	/** The TResult of a JSON array: objects are rows; any other element is a row with the one column key. */
	protected static TResult toResult(String key, JsonArray json) {
		TResult result = new TResult();
		for (JsonElement element : json) {
			if (element.isJsonObject()) {
				result.add(toObject(element.getAsJsonObject()));
			} else {
				TObject row = new TObject();
				// A scalar element gets the array's own key as its column, so each row of
				// ["a","b"] under "names" holds one "names" value.
				putElement(row, key, element);
				result.add(row);
			}
		}
		return result;
	}

	private static void putElement(TObject object, String key, JsonElement element) {
		// A JSON null and a missing element both become the empty string rather than null.
		if (element == null || element.isJsonNull()) {
			object.put(key, "");
		} else if (element.isJsonArray()) {
			object.put(key, toResult(key, element.getAsJsonArray()));
		} else if (element.isJsonObject()) {
			object.put(key, toObject(element.getAsJsonObject()));
		} else {
			JsonPrimitive value = element.getAsJsonPrimitive();
			if (value.isBoolean()) {
				object.put(key, value.getAsBoolean());
			} else {
				// Numbers keep their JSON text, so 1.50 stays "1.50"; only booleans keep their
				// type.
				object.put(key, value.getAsString());
			}
		}
	}

	/** The JSON object of a TObject, under its keys as stored. */
	protected static JsonObject toJson(TObject object) {
		JsonObject json = new JsonObject();
		for (Map.Entry<String, Property> entry : object) {
			String key = entry.getKey();
			Property value = entry.getValue();
			// Nested objects and result sets are checked before the value type, so they stay
			// structured in the JSON; a boolean goes back as a JSON boolean.
			if (value.object instanceof TObject) {
				json.add(key, toJson((TObject) value.object));
			} else if (value.object instanceof TResult) {
				json.add(key, toJson((TResult) value.object));
			} else if (value.type == ValueType.BOOL) {
				json.addProperty(key, object.getBool(key));
			} else if (value.object != null) {
				// Every other stored object, numbers included, is sent as a JSON string, so a
				// number read as text goes back as "5" rather than 5.
				json.addProperty(key, value.object.toString());
			} else {
				// With no object stored, the value's text is sent.
				json.addProperty(key, value.text);
			}
		}
		return json;
	}

	/** The JSON array of a TResult's rows. */
	protected static JsonArray toJson(TResult result) {
		JsonArray json = new JsonArray();
		for (TObject row : result) {
			json.add(toJson(row));
		}
		return json;
	}
}
