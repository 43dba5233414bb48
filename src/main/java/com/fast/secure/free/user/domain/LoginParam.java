/*
 * Holds the values of a login request as a mutable bean on top of BaseParam. Each field is public
 * and also has a getter and setter, so both paths read and write the same value. Nothing here
 * checks or links the values.
 */
package com.fast.secure.free.user.domain;

import androidx.annotation.Keep;

import app.core.net.api.request.domain.BaseParam;

/**
 * Parameters of a login request. The short field names are the serialized keys.
 */
@Keep
public class LoginParam extends BaseParam {
    public long bv;
    /**
     * Boxed, so it starts as null while si and bv start at 0. Unboxing getDe() into an int before
     * setDe runs throws NullPointerException.
     */
    public Integer de;
    public int si;
    public String v;
    /**
     * These strings start empty, whereas v starts as null.
     */
    public String a = "";
    public String l = "";
    public String n = "";
    public String p = "";
    public String r = "";
    public String s = "";
    public String t = "";

    public String getA() {
        return a;
    }

    public long getBv() {
        return bv;
    }

    public Integer getDe() {
        return de;
    }

    public String getL() {
        return l;
    }

    public String getN() {
        return n;
    }

    public String getP() {
        return p;
    }

    public String getR() {
        return r;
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

    public String getV() {
        return v;
    }

    /**
     * Setters store the argument unchecked, so passing null replaces the empty default.
     */
    public void setA(String a) {
        this.a = a;
    }

    public void setBv(long bv) {
        this.bv = bv;
    }

    public void setDe(Integer de) {
        this.de = de;
    }

    public void setL(String l) {
        this.l = l;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setR(String r) {
        this.r = r;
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

    public void setV(String v) {
        this.v = v;
    }
}
