/*
 * Static AES-GCM helpers that take and return Base64 strings. decrypt reads the last 16 decoded
 * bytes as the IV and the rest as cipher text with its 128-bit tag appended. encrypt builds a
 * 16-byte key from the given string and emits key, nonce, tag and cipher text as one Base64 blob.
 * Both methods catch every exception and return an empty string, so callers cannot tell a failure
 * from an empty result.
 */
package app.server.crypto;

import android.util.Base64;

import app.locale.LocaleUtils;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    public static String decrypt(String data, String key) {
        try {
            byte[] inputBytes = Base64.decode(data, Base64.DEFAULT);
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            byte[] iv = new byte[16];
            // Input shorter than 16 decoded bytes makes this length negative; the exception that
            // follows is caught and an empty string is returned.
            byte[] cipherTextArray = new byte[inputBytes.length - 16];
            System.arraycopy(inputBytes, inputBytes.length - 16, iv, 0, 16);
            System.arraycopy(inputBytes, 0, cipherTextArray, 0, cipherTextArray.length);

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // With a 128-bit tag length, doFinal treats the last 16 bytes of cipherTextArray as
            // the tag and throws if it does not match, which also ends in an empty string.
            GCMParameterSpec ivSpecs = new GCMParameterSpec(128, iv, 0, 16);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpecs);
            return new String(cipher.doFinal(cipherTextArray), Charset.defaultCharset());
        } catch (Exception e) {
            return "";
        }
    }

    public static String encrypt(String data, String key) {
        try {
            byte[] keyArr = key.getBytes(Charset.forName("UTF-8"));
            byte[] tempKey = new byte[16];

            // build a 16-byte key from randomly picked bytes of the given key
            for (int i = 0; i < 16; i++) {
                tempKey[i] = keyArr[LocaleUtils.randomInt(0, keyArr.length - 1)];
            }

            byte[] nonce = new byte[16];
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            secureRandom.nextBytes(nonce);
            SecretKeySpec keySpec = new SecretKeySpec(tempKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(128, nonce, 0, 16));
            // The cipher returns the cipher text followed by the 16-byte tag. For 5 input bytes
            // that is 21 bytes, split below into a 16-byte mac and 5 bytes of cipher text, for a
            // 53-byte blob in all.
            byte[] encrypted = cipher.doFinal(data.getBytes());
            byte[] mac = Arrays.copyOfRange(encrypted, encrypted.length - 16, encrypted.length);
            byte[] cipherText = Arrays.copyOfRange(encrypted, 0, encrypted.length - 16);

            // output layout: key | nonce | mac | cipher text
            byte[] complete = new byte[tempKey.length + nonce.length + mac.length + cipherText.length];
            System.arraycopy(tempKey, 0, complete, 0, tempKey.length);
            System.arraycopy(nonce, 0, complete, tempKey.length, nonce.length);
            System.arraycopy(mac, 0, complete, tempKey.length + nonce.length, mac.length);
            System.arraycopy(cipherText, 0, complete, tempKey.length + nonce.length + mac.length, cipherText.length);
            return new String(Base64.encode(complete, Base64.NO_WRAP), Charset.forName("UTF-8"));
        } catch (Exception e) {
            return "";
        }
    }
}
