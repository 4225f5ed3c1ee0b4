/*
 * Encrypt turns text into UTF-8 bytes, encrypts them with AES in CBC mode with PKCS5 padding and
 * returns one-line Base64; Decrypt runs the same steps backwards. Both build a new Cipher per call
 * through cipher(), so no cipher state is shared between calls.
 */
package com.galrerio.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 16-byte key and iv; cipher text travels as Base64.
 */
public class AES {

    public static String Encrypt(String text, String key, String iv) throws Exception {
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
        // Padding always adds 1 to 16 bytes. The 5-byte "hello" becomes one 16-byte block, 24
        // Base64 characters; a 16-byte text becomes 32 bytes, 44 characters.
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String Decrypt(String text, String key, String iv) throws Exception {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
        // A wrong key or iv, or altered text, usually fails here with a padding exception that is
        // thrown to the caller.
        byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes in UTF-8 and the iv exactly 16 bytes, or init throws.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}
