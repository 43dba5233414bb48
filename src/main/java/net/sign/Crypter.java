package net.sign;

/**
 * A cipher for request and reply payloads.
 */
public interface Crypter {
}
