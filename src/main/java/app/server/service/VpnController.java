/*
 * Controls a VPN connection: status listeners, the selected port, the current state and the status
 * code.
 */
package app.server.service;

public interface VpnController {
    void addStatusListener(StatusCallback statusListener);

    void removeStatusListener(StatusCallback statusListener);

    int getSelectedPort();

    int getState();

    void setSelectedPort(int port);

    void setStatusCode(int code);
}
