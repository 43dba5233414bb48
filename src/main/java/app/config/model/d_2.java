/*
 * Data-only pair, read field by field by LocaleUtils.getSessions.
 */
package app.config.model;

/**
 * A subscription that the back end confirmed: its product id (a) and the end of its paid time in
 * milliseconds (b).
 */
public class d_2 {

    public String a;

    public long b;
}
