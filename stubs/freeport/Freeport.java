/* Stand-in for the freeport Go binding (a native library that can't be had here): asks the system
 * for a free local TCP port by binding port 0 on the loopback address. */
package freeport;

import java.net.InetAddress;
import java.net.ServerSocket;

public class Freeport {
    private Freeport() {
    }

    public static long getFreePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
