/*
 * encrypt and decrypt are a matched pair: both derive the same AES key from the key text through
 * secretKey and share the IV-then-ciphertext layout, so a value only decrypts with the key text
 * that encrypted it. decrypt never throws, while encrypt wraps any failure in
 * IllegalStateException.
 */
package com.teldeto.tianyi.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of a stored value (the saved password): AES-GCM with a key derived from
 * the given key text by SHA-256. The result is Base64 of a random 12-byte IV followed by the
 * ciphertext and its tag.
 */
public class CyptoUtil {
    private static final int IV_LENGTH = 12;

    public static String encrypt(String key, String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on every call makes two encryptions of the same password differ, and GCM
            // needs an IV that is never reused under one key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits, so doFinal returns the ciphertext followed by 16
            // bytes of tag.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the value unchanged when it is null or not a value made by encrypt with this key
     * (UserManager.updateUser passes an already decrypted password through here).
     */
    public static String decrypt(String key, String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV. doFinal then checks the tag, so a wrong key, altered
            // text or input shorter than an IV throws and falls to the catch.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // SHA-256 turns key text of any length into 32 bytes, which is an AES-256 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(hash, "AES");
    }
}
