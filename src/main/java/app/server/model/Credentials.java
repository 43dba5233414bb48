/*
 * Holds a username, a password stored in encrypted Base64 form, and the key used to read it.
 * getClearPwd passes the password and key to CryptoUtils.decrypt on demand, and toString renders
 * all fields as JSON through Gson.
 */
package app.server.model;

import android.text.TextUtils;

import app.server.crypto.CryptoUtils;

import com.google.gson.Gson;

import java.io.Serializable;

public class Credentials implements Serializable {
    public String username, password, encryptKey;
    public boolean useDefault;

    public Credentials() {

    }

    public Credentials(String username, String password, String encryptKey) {
        this.username = username;
        this.password = password;
        this.encryptKey = encryptKey;
    }

    /**
     * Returns an empty string when no password is set, and also whenever decryption fails, because
     * CryptoUtils.decrypt turns every error into an empty string.
     */
    public String getClearPwd() {
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        return CryptoUtils.decrypt(password, encryptKey);
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
