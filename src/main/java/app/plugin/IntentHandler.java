/*
 * Contract for named handlers that turn an intent, server info and credentials into a result
 * bundle.
 */
package app.plugin;

import android.content.Intent;
import android.os.Bundle;

import app.server.model.Credentials;
import app.server.model.ServerInfo;

public interface IntentHandler {
    String getName();

    Bundle handle(Intent intent, ServerInfo serverInfo, Credentials credentials);
}
