/*
 * Adds a string encrypt/decrypt pair on top of Crypter; AesGcmCipher implements it.
 */
package app.server.config;

import net.sign.Crypter;

/**
 * Encrypts a request payload and decrypts a reply with a shared key.
 */
public interface PayloadCrypter extends Crypter {
    String encrypt(String plain, String key);

    String decrypt(String cipherText, String key);
}
