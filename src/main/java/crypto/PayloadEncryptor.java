/*
 * create stores a secret, a salt and a copy of the IV. Each encrypt derives the AES key from the
 * secret and salt, builds a CBC cipher with that IV and returns the ciphertext as Base64. Only
 * encryption is offered, and every failure of the crypto API is thrown to the caller.
 */
package crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts store keys with AES/CBC; the key is derived (PBKDF2) from a secret and a salt, the IV
 * is given. Output is Base64 without line breaks.
 */
public final class PayloadEncryptor {

    private final String secret;
    private final String salt;
    private final byte[] iv;

    private PayloadEncryptor(String secret, String salt, byte[] iv) {
        this.secret = secret;
        this.salt = salt;
        // The IV array is cloned, so later changes to the caller's array do not alter encryption.
        this.iv = iv.clone();
    }

    public static PayloadEncryptor create(String secret, String salt, byte[] iv) {
        return new PayloadEncryptor(secret, salt, iv);
    }

    private SecretKey key() throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // PBEKeySpec takes the iteration count, 1000, and the key length in bits, 128, so the
        // derived key is 16 bytes and the cipher is AES-128; the salt is used as its UTF-8 bytes.
        PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), salt.getBytes("UTF-8"), 1000, 128);
        return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
    }

    private Cipher cipher(int mode) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is derived again on each call rather than cached, so every encryption repeats
        // the derivation.
        cipher.init(mode, key(), new IvParameterSpec(iv));
        return cipher;
    }

    public String encrypt(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeySpecException, InvalidAlgorithmParameterException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
        // PKCS5 padding rounds the input up to whole 16-byte blocks: a 10-byte text gives 16
        // bytes, which is 24 Base64 characters, and a 16-byte text gives 32 bytes.
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
