package ru.pelvaFen.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login answer's encoding: Base64 of a 16-byte IV and the AES/CBC cipher text. The server
 * (stubs/server/Server.java) holds the same key.
 */
public class EncryptHelper {

    private static final byte[] KEY = "pelvaFen-fon-key".getBytes(StandardCharsets.UTF_8);

    /** Returns null when the text can't be decrypted. */
    public static String decrypt(String text) {
        try {
            byte[] b = Base64.decode(text, Base64.DEFAULT);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(b, 0, 16));
            return new String(c.doFinal(b, 16, b.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
