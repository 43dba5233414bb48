/* Stand-in for the Google Play Billing Library 4.x, which can't be had here: the obfuscated ids a
 * purchase carries. */
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /** Null when the purchase carries none. */
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
