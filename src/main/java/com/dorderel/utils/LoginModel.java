/*
 * The SerializedName values fix the JSON keys the server receives, so the Java fields can be
 * renamed freely.
 */
package com.dorderel.utils;

import com.google.gson.annotations.SerializedName;

/**
 * Credentials posted to the sync server's token route.
 */
public class LoginModel {

    @SerializedName("userName")
    String userName;

    @SerializedName("password")
    String password;

    @SerializedName("imei")
    String imei;

    /**
     * deviceToken can only be set. While it is null, Gson's default settings leave the key out of
     * the JSON.
     */
    @SerializedName("deviceToken")
    String deviceToken;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
