/*
 * Produces hex-encoded SHA-1 and SHA-256 digests of strings. Each hash method encodes the text as
 * ISO-8859-1, digests it, and passes the bytes to toHex, which writes two lower-case hex digits
 * per byte, giving 40 characters for SHA-1 and 64 for SHA-256. An encoding error returns a fixed
 * marker string instead of a digest. An unavailable algorithm returns null, and only sha1Logged
 * also logs that exception.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashUtils {

    /**
     * Hashes with SHA1
     */
    public static String sha1(String message)  {
        String sha1 = null;

        try {
            MessageDigest md;

            md = MessageDigest.getInstance("SHA-1");

            // ISO-8859-1 gives one byte per character for Latin-1 text, so message.length() serves
            // as the byte count.
            md.update(message.getBytes("iso-8859-1"), 0, message.length());

            sha1 = toHex(md.digest());
        } catch (UnsupportedEncodingException e) {
            sha1 = "SHA1: wrong encoding";
        } catch (NoSuchAlgorithmException e) {
            //Fail silently...
        }
        
        return sha1;
    }
    
    /**
     * Hashes with SHA-256
     */
    public static String sha256(String message)  {
        String sha256 = null;

        try {
            MessageDigest md;

            md = MessageDigest.getInstance("SHA-256");

            md.update(message.getBytes("iso-8859-1"), 0, message.length());

            sha256 = toHex(md.digest());
        } catch (UnsupportedEncodingException e) {
            // On an encoding error this returns the same marker text as sha1.
            sha256 = "SHA1: wrong encoding";
        } catch (NoSuchAlgorithmException e) {
            //Fail silently...
        }
        
        return sha256;
    }

    private static String toHex(byte[] hash) {
        StringBuilder hexString = new StringBuilder();

        // 1 byte = 2 char
        // 1 byte = 8 bit

        for (int i = 0; i < hash.length; i++) {
            byte b = hash[i];
            // The byte is sign-extended to int before the shift, and the mask keeps only the high
            // nibble. For byte 0xA5 this yields 0xA, the second pass uses the low nibble 0x5, and
            // the output is "a5".
            int hashValue = b >>> 4 & 0x0f;
            for (int j=0; j<2; j++) {
                if (0 <= hashValue && hashValue <= 9) {
                    hexString.append((char) (hashValue + '0'));
                } else {
                    // 0xa - 0xf = 10 - 15
                    hexString.append((char) (hashValue - 10 + 'a'));
                }
                hashValue = b & 0x0f;
            }
        }
        return hexString.toString();
    }

    public static String sha1Logged(String message)  {
        String sha1 = null;

        try {
            MessageDigest md;

            md = MessageDigest.getInstance("SHA-1");

            md.update(message.getBytes("iso-8859-1"), 0, message.length());

            sha1 = toHex(md.digest());
        } catch (UnsupportedEncodingException e) {
            sha1 = "SHA1: wrong encoding";
        } catch (NoSuchAlgorithmException e) {
            // The digest is the same as sha1's, but a missing algorithm is logged under the
            // "CryptoUtils" tag before null is returned.
            AppLogger.logError("CryptoUtils", e.getMessage(), e);
        }
        return sha1;
    }
}
