/*
 * Checked VPN error with the standard Exception constructors; ServiceLifecycle.setProfile declares
 * it in its throws clause.
 */
package app.server.exception;

public class VpnException extends Exception {
    public VpnException() {
    }

    public VpnException(String message) {
        super(message);
    }

    public VpnException(String message, Throwable cause) {
        super(message, cause);
    }

    public VpnException(Throwable cause) {
        super(cause);
    }
}
