/*
 * Lite request body. createParams copies these fields, plus the app key, signature and time from
 * RequestParams, into a LoginParam, and fieldsOf turns it into a key-sorted map, so toJson and
 * RequestSigner both see the same keys.
 */
package net.params;

import com.fast.secure.free.user.domain.LoginParam;

import java.util.Map;

/**
 * The body of the lite config request; it goes out as a LoginParam, whose short field names are
 * the keys.
 */
public class AppInfoParams extends RequestParams {
    public long buildVersion;
    public Integer deviceType;
    public String locale;
    public String name;
    public String packageName;
    public String version;
    public String region;
    public int sdkInt;

    @Override
    public Map<String, Object> createParams() {
        LoginParam body = new LoginParam();
        body.setA(appKey);
        body.setBv(buildVersion);
        body.setDe(deviceType);
        body.setL(locale);
        body.setN(name);
        body.setP(packageName);
        body.setR(region);
        body.setS(signature);
        body.setSi(sdkInt);
        // The time goes out as a string here, but the signer appends values by their text, so 5
        // and "5" sign alike.
        body.setT(String.valueOf(timestamp));
        body.setV(version);
        return fieldsOf(body);
    }
}
