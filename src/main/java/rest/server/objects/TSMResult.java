/*
 * Carries one query request for the REST server: the listed server to use, the administrator's
 * credentials and the request whose rows come back.
 */
package rest.server.objects;

/**
 * JSON body of the REST server's request route: the server (its name in the server list), the administrator
 * and password to log in with, and the request whose result rows are answered. Gson fills the fields; the
 * field names are the JSON keys.
 */
public class TSMResult {

	public String server;
	public String admin;
	public String password;
	public String request;

	public TSMResult() {
	}
}
