/*
 * Creates and checks PBKDF2-HMAC-SHA256 password hashes. hash draws a random salt, derives a key
 * and stores the iteration count, the salt and the key as one colon-separated text. verify splits
 * that text and derives again with the stored count, salt and key length, then compares in
 * constant time. Any output of hash is accepted by verify for the same password.
 */
package shop.func;

import java.security.MessageDigest;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Проверка пароля местного пользователя по сохранённому хешу.
 * Хеш хранится строкой "ИТЕРАЦИИ:СОЛЬ:ХЕШ" (соль и хеш в Base64) и вычисляется PBKDF2WithHmacSHA256
 * с длиной ключа, равной длине сохранённого хеша.
 */
public final class PasswordCheck {

	/**
	 * Both methods must use this same algorithm name, or verify would derive different bytes than
	 * hash stored.
	 */
	private static final String ALGORITHM = "PBKDF2WithHmacSHA256";

	private PasswordCheck() {
	}

	/**
	 * Хеш пароля в том виде, который проверяет verify: "ИТЕРАЦИИ:СОЛЬ:ХЕШ" (случайная соль 16 байт,
	 * 210000 итераций, ключ 256 бит)
	 */
	public static String hash(String plain) throws Exception {
		byte[] salt = new byte[16];
		// A fresh random salt on every call makes two hashes of the same password differ.
		new java.security.SecureRandom().nextBytes(salt);
		int iterations = 210000;
		KeySpec spec = new PBEKeySpec(plain.toCharArray(), salt, iterations, 256);
		byte[] hash = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
		Base64.Encoder encoder = Base64.getEncoder();
		return iterations + ":" + encoder.encodeToString(salt) + ":" + encoder.encodeToString(hash);
	}

	/**
	 * Совпадает ли пароль с сохранённым хешем; пустой или не того вида хеш не совпадает ни с чем
	 */
	public static boolean verify(String plain, String storedHash) throws Exception {
		if (plain == null || storedHash == null) {
			return false;
		}
		String[] parts = storedHash.trim().split(":");
		if (parts.length != 3) {
			return false;
		}
		// A non-numeric count or text that is not valid Base64 throws out of verify instead of
		// returning false.
		int iterations = Integer.parseInt(parts[0]);
		byte[] salt = Base64.getDecoder().decode(parts[1]);
		byte[] expected = Base64.getDecoder().decode(parts[2]);
		if (iterations <= 0 || salt.length == 0 || expected.length == 0) {
			return false;
		}
		// The key length in bits is the stored byte count times 8, so a 32-byte stored hash is
		// derived as 256 bits and hashes of any length can be checked.
		KeySpec spec = new PBEKeySpec(plain.toCharArray(), salt, iterations, expected.length * 8);
		byte[] actual = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
		// MessageDigest.isEqual compares the whole arrays in time that does not depend on where
		// they first differ.
		return MessageDigest.isEqual(expected, actual);
	}
}
