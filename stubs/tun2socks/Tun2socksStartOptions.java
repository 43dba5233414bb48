/* Stand-in for the tun2socks Go binding (a native library that can't be had here): the start
 * options, only held. */
package tun2socks;

public class Tun2socksStartOptions {
    private long tunFd;
    private String socks5Server;
    private boolean enableIPv6;
    private long mtu;
    private String fakeIPRange;

    public Tun2socksStartOptions() {
    }

    public void setTunFd(long tunFd) {
        this.tunFd = tunFd;
    }

    public void setSocks5Server(String socks5Server) {
        this.socks5Server = socks5Server;
    }

    public void setEnableIPv6(boolean enableIPv6) {
        this.enableIPv6 = enableIPv6;
    }

    public void setMTU(long mtu) {
        this.mtu = mtu;
    }

    public void setFakeIPRange(String fakeIPRange) {
        this.fakeIPRange = fakeIPRange;
    }
}
