/*
 * Reads and writes server-selection preferences in the shared key-value store and parses stored
 * JSON lists into ServerInfo objects. A city lookup falls back to the first entry when no code
 * matches. The code default_city goes to pickNextServer, which draws from the first three entries
 * and wraps the pick as an auto-select server, or builds one from the settings url if none exists.
 */
package app.server.select;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.model.AppSettings;
import app.config.model.ProxyItem;
import app.prefs.KVHelper;
import app.prefs.KeyValueStore;
import app.prefs.settings.AccountConfig;
import app.server.model.ServerInfo;

import app.locale.LocaleUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ServerRepository {

    // index picked by the last call of pickNextServer
    public static int lastIndex = 0;

    public static List<ProxyItem> getCachedProxies() {
        // A missing stamp defaults to 0, far outside the window; Math.abs also accepts a stamp up
        // to two hours in the future.
        long cacheTime = ((KVHelper) KVHelper.get()).
                preferences.getLong("42A8269E", 0);

        // the cached list is only used for two hours
        if (Math.abs(System.currentTimeMillis() - cacheTime) < TimeUnit.HOURS.toMillis(2)) {
            String json = ((KVHelper) KVHelper.get()).
                    preferences.getString("8F5F43D6", "");

            // An empty string or an expired stamp returns the immutable empty list, so callers
            // must not add to it.
            if (!TextUtils.isEmpty(json)) {
                Type type = new TypeToken<List<ProxyItem>>() {
                }.getType();
                return new Gson().fromJson(json, type);
            }
        }

        return Collections.emptyList();
    }

    public static void setServerCache(String json) {
        ((KVHelper) KVHelper.get()).preferences.edit().putString("5BEB1DD2", json).apply();
    }

    public static int getPreferredPort() {
        KeyValueStore store = KVHelper.get();
        // Applies only when no port is stored: 2 if isSecondaryDefault holds, otherwise 1.
        int fallback = LocaleUtils.isSecondaryDefault() ? 2 : 1;
        return ((KVHelper) store).preferences.getInt("F3CA993F", fallback);
    }

    public static void setServerSelection(String displayName) {
        ((KVHelper) KVHelper.get()).preferences.edit().putString("3EF45B45", displayName).apply();
    }

    public static void setPreferredPort(int port) {
        ((KVHelper) KVHelper.get()).preferences.edit().putInt("F3CA993F", port).apply();
    }

    public static void setDefaultCity(String cityCode) {
        ((KVHelper) KVHelper.get()).preferences.edit().putString("E2926EA6", cityCode).apply();
    }

    public static String getDefaultCity() {
        // When unset, returns the default_city code, which findCity and findCityInCache treat as a
        // request for automatic selection.
        return ((KVHelper) KVHelper.get()).preferences.getString("E2926EA6", "default_city");
    }

    @Nullable
    public static ServerInfo findCityInAssets(String cityCode) {
        // Unlike findCity, this has no default_city case, so that code falls back to the first
        // city.
        List<String> data = AccountConfig.loadServerList("DFDB9F8F");
        List<ServerInfo> cities = new ArrayList<>();
        for (String d : data) {
            cities.add(new ServerInfo().fromJSON(d));
        }
        if (cities.isEmpty()) return null;

        ServerInfo found = null;
        for (ServerInfo city : cities) {
            // cityCode must not be null; once any city is loaded, a null code throws
            // NullPointerException.
            if (cityCode.equals(city.getCityCode())) {
                found = city;
                break;
            }
        }

        if (found == null && !cities.isEmpty()) {
            found = cities.get(0);
        }

        return found;
    }

    @Nullable
    public static ServerInfo findCity(String cityCode) {
        // Reads cities without the auto entry; an empty list gives null before the default_city
        // check.
        List<ServerInfo> locations = loadCities(false);
        if (locations.isEmpty()) return null;

        if ("default_city".equals(cityCode)) {
            // Skips matching and returns a new auto-select wrapper, so repeated calls may pick
            // different servers.
            return pickNextServer(locations);
        }

        ServerInfo found = null;
        for (ServerInfo location : locations) {
            if (cityCode.equals(location.getCityCode())) {
                found = location;
                break;
            }
        }

        if (found == null && !locations.isEmpty()) {
            found = locations.get(0);
        }

        return found;
    }

    @Nullable
    public static ServerInfo findCityInCache(String cityCode) {
        // Same lookup as findCity, but over the server list.
        List<ServerInfo> locations = getServerList();
        if (locations.isEmpty()) return null;

        if ("default_city".equals(cityCode)) {
            return pickNextServer(locations);
        }

        ServerInfo found = null;
        for (ServerInfo location : locations) {
            if (cityCode.equals(location.getCityCode())) {
                found = location;
                break;
            }
        }

        if (found == null && !locations.isEmpty()) {
            found = locations.get(0);
        }

        return found;
    }


    public static ServerInfo createRandomServer() {
        // Each pipe-separated piece of the url is one candidate; "a|b" gives two, picked with
        // randomInt bounds 0 and 1.
        String[] addresses = AppSettings.getInstance().url.split("\\|");
        int idx = LocaleUtils.randomInt(0, addresses.length - 1);
        String ip = addresses[idx];
        ServerInfo next = new ServerInfo()
                .setIp(ip)
                .setIpsecPort(443);
        return createAutoServer(next);
    }

    public static ServerInfo createAutoServer(ServerInfo server) {
        // Builds a new object: network fields are copied from server, while sid, country and city
        // are fixed, and the default_city code routes lookups back to automatic selection.
        return new ServerInfo()
                .setSid("00001")
                .setIp(server.getIp())
                .setOpenPort(server.getOpenPort())
                .setOpenSparePort(server.getOpenSparePort())
                .setIpsecPort(server.getIpsecPort())
                .setServerType(server.getServerType())
                .setCountryCode("default_country")
                .setCityCode("default_city")
                .setCityName("Faster server")
                .setCountryName("Auto Select");
    }

    public static ServerInfo pickNextServer(List<ServerInfo> list) {
        ServerInfo next = null;
        if (list != null && !list.isEmpty()) {
            // Caps the choice at the first three entries: a 10-item list gets bounds 0 to 2, a
            // 1-item list 0 to 0.
            int upperBound = Math.min(list.size(), 3) - 1;

            int candidate = LocaleUtils.randomInt(0, upperBound);

            // avoid picking the same index twice in a row
            if (candidate != lastIndex) {
                lastIndex = candidate;
            } else {
                // A repeated 0 moves to 1 if a second entry exists, else stays 0; a repeated 2
                // moves to 1.
                if (candidate == 0) {
                    lastIndex = (list.size() > 1) ? 1 : 0;
                } else {
                    lastIndex = candidate - 1;
                }
            }

            try {
                // An out-of-range index leaves next null, which falls through to
                // createRandomServer.
                next = list.get(lastIndex);
            } catch (IndexOutOfBoundsException ignored) {

            }
        }

        if (next != null) {
            return createAutoServer(next);
        } else {
            // Null or empty input also ends here, so the result is never null.
            return createRandomServer();
        }
    }

    @NonNull
    public static List<ServerInfo> getServerList() {
        List<ServerInfo> regionList = loadServers(false);

        return regionList;
    }

    public static boolean isGermanyAvailable() {
        List<ServerInfo> regionList = getServerList();
        for (ServerInfo info : regionList) {
            // Compares against Locale.GERMANY's country code, DE; only the first German entry
            // decides the result.
            if (!TextUtils.equals(info.getCountryCode(), Locale.GERMANY.getCountry())) {
                continue;
            }

            // No German entry at all yields false.
            return TextUtils.equals(info.getIp(), "203.0.113.94");
        }

        return false;
    }

    @NonNull
    public static List<ServerInfo> loadServers(boolean includeDefault) {
        List<String> data = AccountConfig.loadServerList("ECB186A1");
        ArrayList<ServerInfo> result = new ArrayList<>();

        for (String d : data) {
            ServerInfo server = new ServerInfo().fromJSON(d);
            result.add(server);
        }
        // pickNextServer runs before the insert, so index 0 wraps a loaded server, or a random one
        // when the list is empty.
        if (includeDefault) result.add(0, pickNextServer(result));
        return result;
    }

    @NonNull
    public static List<ServerInfo> loadCities(boolean includeDefault) {
        // Same as loadServers but reads the city list stored under its own key.
        List<String> data = AccountConfig.loadServerList("3963287D");
        ArrayList<ServerInfo> result = new ArrayList<>();

        for (String d : data) {
            ServerInfo server = new ServerInfo().fromJSON(d);
            result.add(server);
        }
        if (includeDefault) result.add(0, pickNextServer(result));
        return result;
    }

}
