/*
 * Decrypts a Base64 RSA ciphertext with the first key in a PKCS12 keystore loaded from the app
 * assets, and returns the plaintext decoded in the platform charset.
 */
package app.crypto;

import android.content.Context;
import android.util.Base64;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;

import javax.crypto.Cipher;

public class RsaDecryptor {

    public static String decrypt(Context context, String message) {
        if (message == null) return null;
        byte[] bytesToBeDecrypted = message.getBytes();
        // Starts as the input bytes, so if loading the key or decrypting throws, the exception is
        // swallowed and the input text comes back unchanged; only a null message returns null.
        byte[] resultBytes = bytesToBeDecrypted;

        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream keyStream = context.getAssets().open("private_key_hands.p12")) {
                ks.load(keyStream, "KEYSTORE_PASSWORD".toCharArray());
            }
            String alias = ks.aliases().nextElement();
            PrivateKey key = (PrivateKey) ks.getKey(alias, "KEYSTORE_PASSWORD".toCharArray());
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            resultBytes = cipher.doFinal(Base64.decode(bytesToBeDecrypted, Base64.DEFAULT));
            
        } catch(Exception e) {}

        return new String(resultBytes);
    }
}
