/*
 * Gives the mail session the fixed user name and password passed at construction each time it asks
 * for authentication.
 */
package shop.func;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Аутентификация на почтовом сервере именем и паролем из настроек отправки
 */
class ResultLoader2 extends Authenticator {

	private final String user;

	private final String password;

	ResultLoader2(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
