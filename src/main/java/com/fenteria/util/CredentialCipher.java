/*
 * Turns a password into Base64 text and back using the AES helper of FileDecryptor, keyed by a
 * string built from the user name, so decrypt only recovers text that was encrypted for the same
 * user name.
 */
package com.fenteria.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Encrypts the stored Chess Publishing password under a key made from the user name: Base64 of
 * a random IV followed by the AES/CBC cipher text.
 */
public class CredentialCipher {
    private final String key;

    public CredentialCipher(String username) {
        this.key = "chesspub:" + username;
    }

    public String encrypt(String password) {
        try {
            // Each call makes a fresh random 16-byte IV, so the same password gives different text
            // every time; the IV is stored in front of the cipher text for decrypt to read back.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] data = FileDecryptor.aes(Cipher.ENCRYPT_MODE, key, iv)
                    .doFinal(password.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            // The first 16 decoded bytes are the IV and the rest is the cipher text; a padding or
            // key failure is rethrown as IllegalStateException.
            byte[] plain = FileDecryptor.aes(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16))
                    .doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
