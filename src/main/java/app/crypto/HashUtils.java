/*
 * Hashes a string to lowercase hex MD5; on any failure, including a null input, it logs the error
 * and returns a random UUID string instead.
 */
package app.crypto;

import android.util.Log;

import mdm.core.DebugLogger;

import java.security.MessageDigest;
import java.util.UUID;

public final class HashUtils {
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Masking with 0xFF maps a negative byte into 0..255, so -1 gives ff; the loop
                // pads short values, so 10 gives 0a.
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Throwable e) {
            DebugLogger.logError(e, "mdm-core", Log.INFO);
        }
        return UUID.randomUUID().toString();
    }

}
