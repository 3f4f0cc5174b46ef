/*
 * Computes SHA-1 and SHA-256 digests of UTF-8 text and returns them as lowercase hex; hash is the
 * SHA-256 form.
 */
package com.dorrefen.bk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of texts (UTF-8), as the server expects for passwords and request checks.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    private static String digest(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // A null text is digested as the empty string.
            byte[] bytes = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Writes two lowercase digits per byte, high nibble first. The masks undo sign
                // extension, so byte 0xAB (-85) gives a then b.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide both algorithms, so this branch is not expected to run.
            throw new IllegalStateException(algorithm + " not available", e);
        }
    }

    public static String SHA1(String text) {
        return digest("SHA-1", text);
    }

    public static String SHA256(String text) {
        return digest("SHA-256", text);
    }

    /** The password hash: SHA-256. */
    public static String hash(String password) {
        return SHA256(password);
    }
}
