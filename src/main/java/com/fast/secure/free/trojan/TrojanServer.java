/*
 * Holds one server's connection fields, filled through the setters, and turns them into the JSON
 * client config string. The local side is fixed to TrojanProtocol.TUN2SOCKS5_SERVER_HOST and
 * localPort. The remote address and port, password, TLS checks, certificate path, ciphers and SNI
 * come from the fields. Fields that are never set keep Java's defaults: 0, false or null.
 */
package com.fast.secure.free.trojan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.vpn.VpnSetup;

/**
 * One trojan server as the native client takes it: generateTrojanServerJSON writes trojan's client
 * config, listening for SOCKS5 on 127.0.0.1 at the local port and checking the server against the
 * CA certificate that VpnSetup.installCaCert copied.
 */
public class TrojanServer {
    public int localPort;
    public String remoteAddr;
    public int remotePort;
    public String password;
    public String sni;
    public String cipherList;
    public String tls13CipherList;
    /**
     * This field is not written into the JSON; it stays on the object for callers that read
     * getEnableIpv6.
     */
    public boolean enableIpv6;
    public boolean verifyCert;
    public boolean verifyHostname;

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSNI(String sni) {
        this.sni = sni;
    }

    public void setCipherList(String cipherList) {
        this.cipherList = cipherList;
    }

    public void setTls13CipherList(String tls13CipherList) {
        this.tls13CipherList = tls13CipherList;
    }

    public boolean getEnableIpv6() {
        return enableIpv6;
    }

    public void setEnableIpv6(boolean enableIpv6) {
        this.enableIpv6 = enableIpv6;
    }

    public void setVerifyCert(boolean verifyCert) {
        this.verifyCert = verifyCert;
    }

    public void setVerifyHostname(boolean verifyHostname) {
        this.verifyHostname = verifyHostname;
    }

    public String generateTrojanServerJSON() {
        try {
            // With org.json, putting a null String value removes that key, so an unset string
            // field such as sni or remoteAddr is left out of the output rather than written as
            // null.
            return new JSONObject()
                    .put("run_type", "client")
                    .put("local_addr", TrojanProtocol.TUN2SOCKS5_SERVER_HOST)
                    .put("local_port", localPort)
                    .put("remote_addr", remoteAddr)
                    .put("remote_port", remotePort)
                    .put("password", new JSONArray().put(password))
                    .put("ssl", new JSONObject()
                            .put("verify", verifyCert)
                            .put("verify_hostname", verifyHostname)
                            .put("cert", VpnSetup.getCaCertPath())
                            .put("cipher", cipherList)
                            .put("cipher_tls13", tls13CipherList)
                            .put("sni", sni))
                    .toString();
        } catch (JSONException e) {
            // A JSONException can only come from put; the caller then gets an empty string, never
            // a partly built config.
            return "";
        }
    }
}
