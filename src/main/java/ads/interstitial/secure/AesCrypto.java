/*
 * Wraps AES in CBC mode with PKCS5 padding for strings. The String methods turn text, IV and key
 * into UTF-8 bytes, handle the Base64 step, and call the byte[] methods, which build a new Cipher
 * on each call. The enum has no constants and only holds static methods.
 */
package ads.interstitial.secure;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptographic functions
 */
public enum AesCrypto {
    ;

    /**
     * The UTF-8 bytes of iv and key are used as given, so the IV must be 16 bytes and the key 16,
     * 24 or 32 bytes. Otherwise init throws and this returns null, as it also does for bad Base64
     * or padding.
     */
    public static String decrypt(String base64Cipher, String iv, String key) {
        String decryptedText = null;
        try {
            byte[] raw = Base64.decode(base64Cipher, Base64.DEFAULT);
            byte[] plainBytes = decrypt(iv.getBytes("UTF-8"),
                    key.getBytes("UTF-8"),
                    raw);
            decryptedText = new String(plainBytes, "UTF-8");
        } catch (Exception e) {
            // returns null on failure
        }
        return decryptedText;
    }

    public static String encrypt(String plainText, String iv, String key) {
        String cipherText = null;
        try {
            byte[] bytes = encrypt(iv.getBytes("UTF-8"),
                    key.getBytes("UTF-8"),
                    plainText.getBytes("UTF-8"));
            // With DEFAULT, Base64 output longer than 76 characters is broken into lines.
            cipherText = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            // returns null on failure
        }
        return cipherText;
    }

    public static byte[] encrypt(byte[] iv, byte[] key, byte[] plainText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        return cipher.doFinal(plainText);
    }

    public static byte[] decrypt(byte[] iv, byte[] key, byte[] cipherText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        // doFinal checks the padding, so a wrong key or IV typically fails here with
        // BadPaddingException.
        return cipher.doFinal(cipherText);
    }
}
