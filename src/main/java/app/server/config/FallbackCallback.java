/*
 * Applies successful replies as lite configs and turns failures into further requests. onError
 * restarts the whole fetch with the same parameters and cipher, while onFallback sends a lite
 * request to request.version as base URL. If that lite request also fails, each of the three
 * stored server lists that holds more than one entry is shuffled and saved back.
 */
package app.server.config;

import android.content.Context;

import app.prefs.settings.AccountConfig;
import net.sign.Crypter;
import net.params.OptionParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On error, restarts the fetch; on fallback, tries the lite config from the fallback URL
 * and shuffles the stored server lists if that request fails too.
 */
public class FallbackCallback implements ConfigFetcher.ConfigCallback {

    public final ConfigFetcher fetcher;
    public final Context context;
    public final OptionParams request;
    public final Crypter cipher;

    public FallbackCallback(ConfigFetcher fetcher, Context context, OptionParams params, Crypter cipher) {

        this.fetcher = fetcher;
        this.context = context;
        this.request = params;
        this.cipher = cipher;
    }

    @Override
    public void onConfig(JSONObject response) throws JSONException {

        fetcher.applyConfig(response, context, false);
    }

    @Override
    public void onError() {

        fetcher.fetch(context, request, cipher);
    }

    @Override
    public void onFallback() {

        fetcher.sendLiteAsync(context, request.version, request, new ConfigFetcher.ConfigCallback() {

            @Override
            public void onConfig(JSONObject response) throws JSONException {

                fetcher.applyConfig(response, context, false);
            }

            // sendLiteAsync reports failures only through onFallback, so it never reaches this
            // restart.
            @Override
            public void onError() {

                fetcher.fetch(context, request, cipher);
            }

            @Override
            public void onFallback() {

                List<String> list;

                list = AccountConfig.loadServerList("3963287D");
                // Lists with zero or one entry are left alone, since shuffling them changes
                // nothing.
                if (((ArrayList<String>) list).size() > 1) {

                    Collections.shuffle(list);
                    AccountConfig.saveServerList("3963287D", list);
                }

                list = AccountConfig.loadServerList("ECB186A1");
                if (((ArrayList<String>) list).size() > 1) {

                    Collections.shuffle(list);
                    AccountConfig.saveServerList("ECB186A1", list);
                }

                list = AccountConfig.loadServerList("DFDB9F8F");
                if (((ArrayList<String>) list).size() > 1) {

                    Collections.shuffle(list);
                    AccountConfig.saveServerList("DFDB9F8F", list);
                }
            }
        }, cipher);
    }
}
