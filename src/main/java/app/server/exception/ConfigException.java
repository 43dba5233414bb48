/*
 * Checked exception for configuration errors, with the four usual constructors passing message and
 * cause straight to Exception.
 */
package app.server.exception;

public class ConfigException extends Exception {
    public ConfigException() {
    }

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigException(Throwable cause) {
        super(cause);
    }
}
