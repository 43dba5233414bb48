/*
 * Unchecked VPN error that carries a message and, optionally, its cause.
 */
package app.server.exception;

public class VpnRuntimeException extends RuntimeException {
    public VpnRuntimeException(String message) {
        super(message);
    }

    public VpnRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
