/*
 * Encrypts and decrypts whole files with AES in CBC mode under a key derived from a string by
 * SHA-256. encrypt rewrites a file in place as a random IV followed by the cipher text, and
 * decrypt reads that layout from one path and writes the plain bytes to another. Both get their
 * cipher from aes, which CredentialCipher also uses, so all three share one key derivation and IV
 * size.
 */
package com.fenteria.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Chapter files as AppUtils.extractZip stores them: AES/CBC under the first 16 bytes of SHA-256
 * of the key (the device id), the 16-byte IV first, then the cipher text.
 */
public class FileDecryptor {
    private static final int IV_LENGTH = 16;

    public static void decrypt(String src, String dst, String key) throws Exception {
        byte[] data = readBytes(new File(src));
        // The IV is the file's first IV_LENGTH bytes, and the cipher text starts right after it.
        Cipher cipher = aes(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH));
        try (OutputStream out = new FileOutputStream(dst)) {
            out.write(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH));
        }
    }

    /** Encrypts the file in place. */
    static void encrypt(File file, String key) throws IOException, GeneralSecurityException {
        // The whole file is read into memory before it is opened for writing, because opening a
        // FileOutputStream truncates the file.
        byte[] plain = readBytes(file);
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = aes(Cipher.ENCRYPT_MODE, key, iv);
        try (OutputStream out = new FileOutputStream(file)) {
            // The IV is written first, so decrypt can read it back from the same fixed offset.
            out.write(iv);
            out.write(cipher.doFinal(plain));
        }
    }

    static Cipher aes(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // Only the first 16 of the 32 digest bytes become the key, which gives an AES-128 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
