/*
 * Holds one mutable, process-wide set of connection strings and hosts, created on the first
 * getInstance call.
 */
package app.config.model;

public class AppSettings {
    /**
     * Holds shared application settings.
     */

    public String url = "";

    public String encryptKey = "";

    public String secret = "";

    public String uuid = "";

    public String[] hosts = new String[0];

    public static volatile AppSettings instance;

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                // Checked again under the lock so two racing first calls create only one object.
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }

        return instance;
    }
}
