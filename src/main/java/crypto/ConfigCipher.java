/*
 * Decrypts the remote config: Base64 text is decoded, then AES-CBC with PKCS5 padding is undone
 * under UTF-8 key and IV strings. It turns any cipher or decoding failure into null, so the caller
 * must check for it.
 */
package crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The remote config's cipher: Base64 text, AES/CBC/PKCS5Padding under the given key and iv. */
public class ConfigCipher {
    /** The plain text, or null when the data can't be read with this key and iv. */
    public static String decrypt(String data, String key, String iv) throws UnsupportedEncodingException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long and the IV's 16. Other lengths throw
            // a GeneralSecurityException, which gives null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(iv.getBytes("UTF-8")));
            // Malformed Base64 throws IllegalArgumentException, and a wrong key usually fails the
            // padding check; both end in null.
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
