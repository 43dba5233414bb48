/*
 * Models one VPN server, read from a compact JSON object with short keys and written back in the
 * same shape. fromJSON fills the fields through chained setters that each return this. toJSON
 * rebuilds the object, joining the open and spare ports into one "p2" value. compareTo orders
 * servers by count alone. A parse error keeps whatever fields were set before it and still returns
 * the same instance.
 */
package app.server.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo implements Comparable<ServerInfo>, Serializable {
    public final static String TAG = ServerInfo.class.getSimpleName();

    /**
     * String fields start empty rather than null, so if a parse fails before they are set, the
     * getters and toJSON still see empty strings.
     */
    public String ip = "", countryCode = "", countryName = "", cityCode = "",
            cityName = "", sid = "", openPort = "", openSparePort = "", video = "";
    /**
     * count is the only field compareTo uses. When their keys are missing, fromJSON sets pingTime
     * to 0, ipsecPort to 500 and serverType to 1.
     */
    public int count, pingTime, serverType, ipsecPort;
    /**
     * Neither fromJSON nor toJSON touches useSparePort, so it changes only through
     * setUseSparePort.
     */
    public boolean useSparePort;

    public ServerInfo() {

    }

    /**
     * Changes and returns this instance rather than a new one. Keys read with getString or getInt
     * (i, co, con, sid, c) are required: a missing one throws, the exception is swallowed, and
     * only the setters reached before it have run. Keys read with opt methods fall back to empty,
     * zero or the given default.
     */
    public ServerInfo fromJSON(String data) {
        String openPort, sparePort;
        try {
            JSONObject json = new JSONObject(data);
            // "p2" holds the open port and the spare port separated by '|'.
            // Missing parts fall back to "0,80" and "1,53".
            String[] ports = json.optString("p2").split("\\|");

            if (ports.length > 0 && !TextUtils.isEmpty(ports[0])) {
                openPort = ports[0];
            } else {
                openPort = "0,80";
            }

            if (ports.length > 1 && !TextUtils.isEmpty(ports[1])) {
                sparePort = ports[1];
            } else {
                sparePort = "1,53";
            }

            this.setIp(json.getString("i"))
                    .setCountryCode(json.getString("co"))
                    .setCountryName(json.getString("con"))
                    .setCityCode(json.optString("ci"))
                    .setCityName(json.optString("cin"))
                    .setSid(json.getString("sid"))
                    .setCount(json.getInt("c"))
                    .setPingTime(json.optInt("pi"))
                    .setOpenPort(openPort)
                    .setOpenSparePort(sparePort)
                    .setIpsecPort(json.optInt("p1", 500))
                    .setServerType(json.optInt("st", 1))
                    .setVideo(json.optString("v"));
        } catch (Exception e) {
            // ignore
        }
        return this;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public int getCount() {
        return count;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getIp() {
        return ip;
    }

    public int getIpsecPort() {
        return ipsecPort;
    }

    public String getOpenPort() {
        return openPort;
    }

    public String getOpenSparePort() {
        return openSparePort;
    }

    public int getPingTime() {
        return pingTime;
    }

    public int getServerType() {
        return serverType;
    }

    public String getSid() {
        return sid;
    }

    public String getVideo() {
        return video;
    }

    public boolean isUseSparePort() {
        return useSparePort;
    }

    public ServerInfo setCityCode(String cityCode) {
        this.cityCode = cityCode;
        return this;
    }

    public ServerInfo setCityName(String cityName) {
        this.cityName = cityName;
        return this;
    }

    public ServerInfo setCount(int count) {
        this.count = count;
        return this;
    }

    public ServerInfo setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public ServerInfo setCountryName(String countryName) {
        this.countryName = countryName;
        return this;
    }

    public ServerInfo setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public ServerInfo setIpsecPort(int ipsecPort) {
        this.ipsecPort = ipsecPort;
        return this;
    }

    public ServerInfo setOpenPort(String openPort) {
        this.openPort = openPort;
        return this;
    }

    public ServerInfo setOpenSparePort(String openSparePort) {
        this.openSparePort = openSparePort;
        return this;
    }

    public ServerInfo setPingTime(int pingTime) {
        this.pingTime = pingTime;
        return this;
    }

    public ServerInfo setServerType(int serverType) {
        this.serverType = serverType;
        return this;
    }

    public ServerInfo setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public ServerInfo setUseSparePort(boolean useSparePort) {
        this.useSparePort = useSparePort;
        return this;
    }

    public ServerInfo setVideo(String video) {
        this.video = video;
        return this;
    }

    public String toJSON() {
        try {
            // p2 is written as openPort, then '|', then openSparePort, which fromJSON splits apart
            // again. All other keys match the ones fromJSON reads. A JSONException from put makes
            // this return an empty string.
            return new JSONObject()
                    .put("i", ip).put("co", countryCode)
                    .put("con", countryName).put("ci", cityCode)
                    .put("cin", cityName).put("sid", sid)
                    .put("c", count).put("pi", pingTime)
                    .put("p1", ipsecPort)
                    .put("p2", openPort + "|" + openSparePort)
                    .put("st", serverType).put("v", video)
                    .toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int compareTo(ServerInfo serverInfo) {
        if (this.getCount() > serverInfo.getCount()) {
            return 1;
        } else if (this.getCount() < serverInfo.getCount()) {
            return -1;
        }
        return 0;
    }
}
