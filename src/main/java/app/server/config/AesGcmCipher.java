/*
 * encrypt and decrypt build their Cipher through the same factory, so both hash the key text the
 * same way and must be given the same key string. The output layout is IV (12 bytes), then cipher
 * text, then a 16-byte tag, all in Base64 without line breaks; decrypt splits at byte 12 to match.
 */
package app.server.config;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/GCM with the SHA-256 of the key text as key: Base64 of a random 12-byte IV followed by
 * the cipher text and tag. Either way a failure gives "".
 */
public class AesGcmCipher implements PayloadCrypter {

    @Override
    public String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[12];
            // A fresh random IV for every call, since GCM must not reuse an IV under one key.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // copyOf widens the IV to the full length and the sealed bytes fill in from index 12;
            // a 5-byte text gives 12 + 5 + 16 = 33 bytes.
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String decrypt(String cipherText, String key) {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            // Bytes 0–11 are the IV and the rest is cipher text plus tag; a wrong key or changed
            // bytes fail the tag check and throw.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 12)).doFinal(in, 12, in.length - 12);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // SHA-256 always yields 32 bytes, so any key string becomes an AES-256 key.
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag length matches the 16 bytes that encrypt appends.
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
