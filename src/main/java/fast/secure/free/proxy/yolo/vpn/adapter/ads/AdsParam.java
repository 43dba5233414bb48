/*
 * Holds the fields of an ad request and flattens them into a map keyed by short names, together
 * with the app key, signature and timestamp inherited from RequestParams. Setters return this, so
 * a request can be built in one chained expression before createParams is called.
 */
package fast.secure.free.proxy.yolo.vpn.adapter.ads;

import androidx.annotation.Keep;

import net.params.RequestParams;

import java.util.HashMap;
import java.util.Map;

@Keep
public class AdsParam extends RequestParams {
    public int bv;
    public String i;
    public String l;
    public String n;
    public String pn;

    /**
     * Every key is put even when unset, so a missing string goes in as a null value and bv goes in
     * as 0.
     */
    @Override
    public Map<String, Object> createParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("a", appKey);
        map.put("s", signature);
        map.put("t", timestamp);
        map.put("n", n);
        map.put("bv", bv);
        map.put("pn", pn);
        map.put("i", i);
        map.put("l", l);

        return map;
    }


    public int getBv() {
        return bv;
    }

    public AdsParam setBv(int bv) {
        this.bv = bv;
        return this;
    }

    public String getI() {
        return i;
    }

    public AdsParam setI(String i) {
        this.i = i;
        return this;
    }

    public String getL() {
        return l;
    }

    public AdsParam setL(String l) {
        this.l = l;
        return this;
    }

    public String getN() {
        return n;
    }

    public AdsParam setN(String n) {
        this.n = n;
        return this;
    }

    public AdsParam setPn(String pn) {
        this.pn = pn;
        return this;
    }

    public String getPn() {
        return pn;
    }
}
