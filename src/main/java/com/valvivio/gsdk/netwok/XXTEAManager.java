/*
 * Both ends must build the key the same way. Because chn, key and iv are joined with no separator,
 * chn "ab" with key "c" gives the same MD5 as chn "a" with key "bc".
 */
package com.valvivio.gsdk.netwok;

import org.xxtea.XXTEA;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request and response bodies are XXTEA text in Base64, under a key made from the channel and the
 * session's key and iv.
 */
public class XXTEAManager {
    /**
     * The 16-byte key: the MD5 of chn, key and iv together.
     */
    public static byte[] getXXteaSecretKey(String chn, String key, String iv) {
        try {
            return MessageDigest.getInstance("MD5").digest((chn + key + iv).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5, so this path is not expected. The exception is
            // rethrown unchecked so that callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String xxteaEncrypt(String data, byte[] key) {
        return XXTEA.encryptToBase64String(data, key);
    }

    /**
     * Gives null when the text is not a body encrypted under this key.
     */
    public static String xxteaDecrypt(String data, byte[] key) {
        return XXTEA.decryptBase64StringToString(data, key);
    }
}
