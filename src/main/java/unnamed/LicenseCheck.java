/*
 * Verifies a licence as a signature over a library's serial number, checked with the issuer's
 * public key. The constructor normalizes the serial and the key. isValid then reads the Base64
 * licence key from the prefixed secret setting and picks the signature algorithm from the type of
 * key that readKey produced. It verifies the serial's UTF-8 bytes against that key. Every failing
 * path logs a warning and returns false, so the caller sees only a yes or no.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Locale;
import java.util.logging.Level;

import app.AppBootstrap;
import app.AppLogger;
import shop.Validator;

/**
 * The licence check of the tape library pages (SetupPage): the licence key of a library is a
 * signature of the library's serial number, made by the issuer of the licences, which is checked
 * with the issuer's public key that the caller passes.
 * <p>
 * The key of a library is kept in the program's store as the secret setting named
 * "license." followed by the serial number (AppBootstrap.settings.getSecret), in Base64. The
 * public key is in X.509 form, in Base64 (RSA keys are checked with SHA256withRSA, EC keys with
 * SHA256withECDSA). There is no other way through the check: without a serial number, a stored
 * key or a public key, or when the signature does not match, the check fails.
 */
class LicenseCheck implements Validator {

    /** The prefix of the name of the secret setting that holds a library's licence key. */
    static final String SETTING_PREFIX = "license.";

    private final String serialNumber;
    private final String publicKey;

    /**
     * @param page the page the check guards
     * @param serialNumber the serial number of the library
     * @param publicKey the public key of the issuer of the licences (X.509, Base64)
     */
    LicenseCheck(SetupPage page, String serialNumber, String publicKey) {
        // The serial is trimmed and upper-cased with the root locale, so " abc1 " and "ABC1" give
        // the same setting name and the same signed bytes. A null serial is treated like a missing
        // one.
        this.serialNumber = serialNumber == null ? "" : serialNumber.trim().toUpperCase(Locale.ROOT);
        this.publicKey = publicKey == null ? "" : publicKey.trim();
    }

    @Override
    public boolean isValid() {
        // A missing settings store counts as a failed check, just like a missing serial or key.
        if (serialNumber.isEmpty() || publicKey.isEmpty() || AppBootstrap.settings == null) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, "licence check: no serial number or no public key");
            return false;
        }
        // The setting name is the prefix plus the normalized serial, for example "license.ABC1"
        // for the serial " abc1 ".
        final String licenseKey = AppBootstrap.settings.getSecret(SETTING_PREFIX + serialNumber).trim();
        if (licenseKey.isEmpty()) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, "licence check: no licence key for the library " + serialNumber);
            return false;
        }
        try {
            final PublicKey key = readKey(Base64.getDecoder().decode(publicKey));
            // readKey reports "EC" only for EC encodings, and every other key, RSA in practice, is
            // verified with SHA256withRSA.
            final Signature signature = Signature.getInstance(
                    key.getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA");
            signature.initVerify(key);
            // The signed message is the normalized serial, so a key issued for a lower-case or
            // padded spelling of the serial does not verify.
            signature.update(serialNumber.getBytes(StandardCharsets.UTF_8));
            if (signature.verify(Base64.getDecoder().decode(licenseKey))) {
                return true;
            }
            AppLogger.LOGGER_MAIN.write(Level.WARNING, "licence check: the licence key does not match the library " + serialNumber);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, "licence check: " + e.getMessage());
        }
        return false;
    }

    // the public key, RSA or EC
    private static PublicKey readKey(byte[] encoded) throws GeneralSecurityException {
        final X509EncodedKeySpec spec = new X509EncodedKeySpec(encoded);
        try {
            // RSA is tried first. If the bytes are not an RSA key, the same spec is parsed as EC,
            // and an error from that second attempt propagates to isValid.
            return KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (GeneralSecurityException e) {
            return KeyFactory.getInstance("EC").generatePublic(spec);
        }
    }
}
