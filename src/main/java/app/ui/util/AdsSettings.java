/*
 * Lazily created process-wide holder of ad settings, enabled with frequency 3 by default;
 * double-checked locking on a volatile field creates a single instance across threads.
 */
package app.ui.util;

public final class AdsSettings {
    // 单例实例
    public static volatile AdsSettings instance;

    public boolean enabled = true;
    public int frequency = 3;

    // 获取单例实例
    public static AdsSettings getInstance() {
        if (instance == null) {
            synchronized (AdsSettings.class) {
                if (instance == null) {
                    instance = new AdsSettings();
                }
            }
        }
        return instance;
    }

}
