/*
 * encrypt and decrypt are a static pair. encrypt draws a 16-byte salt and a 12-byte nonce and
 * derives a 256-bit AES key from the password with PBKDF2-HMAC-SHA256 at 65536 rounds. It then
 * seals the UTF-8 text with a 128-bit GCM tag, and decrypt splits the same layout back apart. The
 * dialog encrypts once, in its constructor, and only shows the result.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import shop.BaseEditor;

/**
 * Encrypts a text of a schedule form (ExportDialog) with a password: AES-GCM with a key derived
 * from the password (PBKDF2, random salt), written as Base64 of salt, nonce and cipher text.
 * The dialog shows the encrypted text; after open() returned true, getResult() gives it.
 */
class EncryptDialog extends BaseEditor
{
    private static final long serialVersionUID = 1L;

    /**
     * These lengths fix the layout: bytes 0 to 15 hold the salt, bytes 16 to 27 the nonce, and the
     * rest the cipher text followed by its tag.
     */
    private static final int SALT = 16;
    private static final int NONCE = 12;
    private static final int ITERATIONS = 65536;

    private final String result;

    EncryptDialog(String password, String text)
    {
        super("Encrypt");
        // Encryption runs once here, so getResult always returns the same text. A new dialog with
        // the same inputs gives a different text, because the salt and nonce are random.
        this.result = encrypt(password, text);
        setMessage("The text encrypted with the password; OK puts it in place of the text.");
        setWidth(560);
    }

    @Override
    protected void createContents(Composite parent)
    {
        Text view = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 120;
        view.setLayoutData(data);
        view.setText(result);
    }

    @Override
    protected boolean apply()
    {
        // Nothing is checked: the text shown is already final, so OK always closes the dialog.
        return true;
    }

    String getResult()
    {
        return result;
    }

    static String encrypt(String password, String text)
    {
        try
        {
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[SALT];
            byte[] nonce = new byte[NONCE];
            random.nextBytes(salt);
            random.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Each call uses a fresh random nonce and a fresh salt, and so a new key; GCM must not
            // reuse a nonce under the same key.
            cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // For example, a 5-byte text seals to 5 plus 16 tag bytes, which is 21. Then 16 + 12 +
            // 21 = 49 bytes go to Base64, which gives 68 characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(SALT + NONCE + sealed.length)
                    .put(salt).put(nonce).put(sealed).array());
        }
        catch (GeneralSecurityException e)
        {
            // Checked failures become an unchecked IllegalStateException, so callers of encrypt
            // need no handler.
            throw new IllegalStateException(e);
        }
    }

    /** The text that encrypt made; an exception when the password is wrong or the text is not one. */
    static String decrypt(String password, String encrypted) throws GeneralSecurityException
    {
        byte[] all;
        try
        {
            all = Base64.getDecoder().decode(encrypted.trim());
        }
        catch (IllegalArgumentException e)
        {
            throw new GeneralSecurityException("Not an encrypted text", e);
        }
        // Input of 28 bytes or fewer holds no cipher text, so it is refused before any key is
        // derived.
        if (all.length <= SALT + NONCE)
            throw new GeneralSecurityException("Not an encrypted text");
        ByteBuffer buffer = ByteBuffer.wrap(all);
        byte[] salt = new byte[SALT];
        byte[] nonce = new byte[NONCE];
        byte[] sealed = new byte[all.length - SALT - NONCE];
        buffer.get(salt).get(nonce).get(sealed);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(password, salt), new GCMParameterSpec(128, nonce));
        // doFinal verifies the GCM tag, so a wrong password or an altered text fails with a
        // GeneralSecurityException instead of returning wrong text.
        return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String password, byte[] salt) throws GeneralSecurityException
    {
        // The same password and salt always give the same key, which is why the salt is stored in
        // front of the text.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
