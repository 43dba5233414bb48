/*
 * Listener that receives a status code and a message from a VpnController.
 */
package app.server.service;

public interface StatusCallback {
    void onStatus(int status, String message);
}
