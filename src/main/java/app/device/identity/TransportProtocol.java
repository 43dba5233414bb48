/*
 * Maps TCP and UDP to their IP protocol numbers and to two names each, which fromName matches
 * without regard to case.
 */
package app.device.identity;

/** 传输层协议及其 IP 协议号 */
public enum TransportProtocol {

    TCP((byte)0x06, "tcp", "tcp6"),
    UDP((byte)0x11, "udp", "udp6");

    public final byte mValue;

    public String[] mNames;

    TransportProtocol(byte value, String... names) {
        this.mValue = value;
        this.mNames = names;
    }

    public byte getValue() {
        return mValue;
    }

    /**
     * Returns the first protocol whose name list holds the given name, ignoring case, so "TCP6"
     * gives TCP; an unknown or null name gives null.
     */
    public static TransportProtocol fromName(String name) {
        for (TransportProtocol item : values()) {
            for (String itemName : item.mNames) {
                if (itemName.equalsIgnoreCase(name)) {
                    return item;
                }
            }
        }
        return null;
    }
}
