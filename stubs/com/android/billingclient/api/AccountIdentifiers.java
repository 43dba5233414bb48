/* Stand-in for the Google Play Billing Library 4.x, which can't be had here: the obfuscated ids a
 * purchase carries. */
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    /** Null when the purchase carries none. */
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    /** Null when the purchase carries none. */
    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
