/*
 * Turns a string into its MD5 digest written as lowercase hex, two characters per byte. It returns
 * an empty string for empty or null input, or when the platform lacks MD5.
 */
package nl.bririlio.whattowear.util;

import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HashUtil {
    private static final String TAG = HashUtil.class.getCanonicalName();

    static String md5(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so non-ASCII input is hashed in that encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking makes each byte non-negative, and the loop pads it to two digits: byte
                // 0x0A gives "a" then "0a", byte -1 gives "ff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Bo such algorithm for md5", e);
        }
        return "";
    }

}
