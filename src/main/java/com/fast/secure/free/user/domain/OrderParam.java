/*
 * Holds the values of an order request as a mutable bean on top of BaseParam, with public fields
 * that also have plain getters and setters. It has no boxed or null-default field: numbers start
 * at 0 and every String starts as an empty string.
 */
package com.fast.secure.free.user.domain;

import androidx.annotation.Keep;

import app.core.net.api.request.domain.BaseParam;

/**
 * Parameters of an order request. The short field names are the serialized keys.
 */
@Keep
public class OrderParam extends BaseParam {
    public long bv;
    public int si;
    public String a = "";
    public String l = "";
    public String n = "";
    /**
     * Unlike the login and registration params, this one carries pid and re but no v, de, p or r.
     */
    public String pid = "";
    public String re = "";
    public String s = "";
    public String t = "";

    public String getA() {
        return a;
    }

    public long getBv() {
        return bv;
    }

    public String getL() {
        return l;
    }

    public String getN() {
        return n;
    }

    public String getPid() {
        return pid;
    }

    public String getRe() {
        return re;
    }

    public String getS() {
        return s;
    }

    public int getSi() {
        return si;
    }

    public String getT() {
        return t;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setBv(long bv) {
        this.bv = bv;
    }

    public void setL(String l) {
        this.l = l;
    }

    public void setN(String n) {
        this.n = n;
    }

    /**
     * Stored as given, so setPid(null) turns the empty default into null.
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public void setS(String s) {
        this.s = s;
    }

    public void setSi(int si) {
        this.si = si;
    }

    public void setT(String t) {
        this.t = t;
    }
}
