/*
 * Encrypts a string to Base64 text and decrypts it back, with both directions turning the key
 * string into the same AES key through secretKey. Text from encrypt can only be read by decrypt
 * given the identical key string, because the IV travels inside the output rather than being
 * stored anywhere else.
 */
package kr.co.cysara.www.daily_memo;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode. The key is the first 16 bytes of the SHA-256 of the given string, and the
 * result is Base64 of a random IV followed by the cipher text.
 */
public class AESUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV on each call makes two encryptions of the same text differ.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // copyOf extends the IV with zeros to the full length, and arraycopy then fills from byte
        // 16 onward. For example, 5 bytes of text pad to 16 cipher bytes, giving 32 bytes before
        // Base64.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key) throws Exception {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 decoded bytes are taken as the IV, so the decoded input must be at least
        // that long.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // SHA-256 yields 32 bytes and only the first 16 are used, which fixes the key at AES-128.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
