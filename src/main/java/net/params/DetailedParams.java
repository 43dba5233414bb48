/*
 * Full request body, built like the lite one but with more device details. createParams fills a
 * RegisterParam from these fields and from the inherited app key, signature and time, and fieldsOf
 * turns it into a key-sorted map for toJson and for signing.
 */
package net.params;

import com.fast.secure.free.user.domain.RegisterParam;

import java.util.Map;

/**
 * The body of the full config request; it goes out as a RegisterParam, whose short field names
 * are the keys.
 */
public class DetailedParams extends RequestParams {
    public String appVersion;
    public String brand;
    public long buildVersion;
    public String deviceId;
    /**
     * This field is boxed, unlike sdkInt: when left null, Gson drops it on serialization, so its
     * key is missing rather than sent as 0.
     */
    public Integer deviceCode;
    public String locale;
    public String name;
    public String osVersion;
    public String packageName;
    public String id;
    public String event;
    public String region;
    public String version;
    public int sdkInt;

    @Override
    public Map<String, Object> createParams() {
        RegisterParam body = new RegisterParam();
        body.setA(appKey);
        body.setAv(appVersion);
        body.setBr(brand);
        body.setBv(buildVersion);
        body.setD(deviceId);
        body.setDe(deviceCode);
        body.setE(event);
        body.setI(id);
        body.setL(locale);
        body.setN(name);
        body.setOv(osVersion);
        body.setPn(packageName);
        body.setR(region);
        body.setS(signature);
        body.setSi(sdkInt);
        body.setT(String.valueOf(timestamp));
        body.setV(version);
        return fieldsOf(body);
    }
}
