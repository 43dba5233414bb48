/*
 * Holds the values of a registration request as a mutable bean on top of BaseParam, with public
 * fields that also have plain getters and setters. It shares most field names with the login
 * params, lacking p but adding av, br, d, e, i, ov and pn. The shared fields keep the same types
 * and defaults.
 */
package com.fast.secure.free.user.domain;

import androidx.annotation.Keep;

import app.core.net.api.request.domain.BaseParam;

/**
 * Parameters of a registration request. The short field names are the serialized keys.
 */
@Keep
public class RegisterParam extends BaseParam {
    public long bv;
    /**
     * Boxed Integer starting as null, so callers that unbox getDe() must call setDe first or check
     * for null to avoid NullPointerException.
     */
    public Integer de;
    public int si;
    /**
     * v is the only String here without an initializer, so it is null until setV runs, while the
     * rest start empty.
     */
    public String v;
    public String a = "";
    public String av = "";
    public String br = "";
    public String d = "";
    public String e = "";
    public String i = "";
    public String l = "";
    public String n = "";
    public String ov = "";
    public String pn = "";
    public String r = "";
    public String s = "";
    public String t = "";

    public String getA() {
        return a;
    }

    public String getAv() {
        return av;
    }

    public String getBr() {
        return br;
    }

    public long getBv() {
        return bv;
    }

    public String getD() {
        return d;
    }

    public Integer getDe() {
        return de;
    }

    public String getE() {
        return e;
    }

    public String getI() {
        return i;
    }

    public String getL() {
        return l;
    }

    public String getN() {
        return n;
    }

    public String getOv() {
        return ov;
    }

    public String getPn() {
        return pn;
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

    public void setA(String a) {
        this.a = a;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public void setBr(String br) {
        this.br = br;
    }

    public void setBv(long bv) {
        this.bv = bv;
    }

    public void setD(String d) {
        this.d = d;
    }

    /**
     * Accepts null, which puts de back to its unset state.
     */
    public void setDe(Integer de) {
        this.de = de;
    }

    public void setE(String e) {
        this.e = e;
    }

    public void setI(String i) {
        this.i = i;
    }

    public void setL(String l) {
        this.l = l;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setOv(String ov) {
        this.ov = ov;
    }

    public void setPn(String pn) {
        this.pn = pn;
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

    /**
     * Like the other setters, this stores the reference unchecked, with no trimming or validation.
     */
    public void setV(String v) {
        this.v = v;
    }
}
