/*
 * Plain holder of per-server connection settings. A new instance starts with IPv6 off, port 443,
 * no SNI and the two cipher lists below, and any field can be overwritten afterwards.
 */
package app.vpn;

/**
 * The trojan settings a server's config string may override; the defaults are trojan's own client
 * defaults.
 */
public class ServerOptions {
    public boolean enableIpv6 = false;
    public int port = 443;
    /**
     * One colon-separated string of cipher names; the TLS 1.3 suites are kept in a separate field.
     */
    public String cipherList = "ECDHE-ECDSA-AES128-GCM-SHA256:ECDHE-RSA-AES128-GCM-SHA256:"
            + "ECDHE-ECDSA-CHACHA20-POLY1305:ECDHE-RSA-CHACHA20-POLY1305:ECDHE-ECDSA-AES256-GCM-SHA384:"
            + "ECDHE-RSA-AES256-GCM-SHA384:ECDHE-ECDSA-AES256-SHA:ECDHE-ECDSA-AES128-SHA:ECDHE-RSA-AES128-SHA:"
            + "ECDHE-RSA-AES256-SHA:DHE-RSA-AES128-SHA:DHE-RSA-AES256-SHA:AES128-SHA:AES256-SHA:DES-CBC3-SHA";
    public String tls13CipherList = "TLS_AES_128_GCM_SHA256:TLS_CHACHA20_POLY1305_SHA256:TLS_AES_256_GCM_SHA384";
    public String sni = "";
}
