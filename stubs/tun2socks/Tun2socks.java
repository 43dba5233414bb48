/* Stand-in for the tun2socks Go binding (a native library that can't be had here): start and stop
 * move no packets, they only remember the state. */
package tun2socks;

public class Tun2socks {
    private static volatile String logLevel;
    private static volatile Tun2socksStartOptions startOptions;
    private static volatile boolean running;

    private Tun2socks() {
    }

    public static void setLoglevel(String level) {
        logLevel = level;
    }

    public static void start(Tun2socksStartOptions options) {
        startOptions = options;
        running = true;
    }

    public static void stop() {
        running = false;
    }
}
