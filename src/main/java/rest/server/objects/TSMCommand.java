/*
 * Carries one command request for the REST server: the listed server to use, the administrator's
 * credentials and the command text to run.
 */
package rest.server.objects;

/**
 * JSON body of the REST server's command route: the server (its name in the server list), the administrator
 * and password to log in with, and the command to run. Gson fills the fields; the field names are the JSON keys.
 */
public class TSMCommand {

	public String server;
	public String admin;
	public String password;
	public String command;

	public TSMCommand() {
	}
}
