/*
 * Gson fills these package-private fields from the JSON keys named in the annotations; the getters
 * only read them, and a key missing from the answer leaves its field null.
 */
package com.dorderel.utils;

import com.google.gson.annotations.SerializedName;

/**
 * The sync server's answer to a token request.
 */
public class TokenResponseModel {

    @SerializedName("access_token")
    String accessToken;

    @SerializedName("userName")
    String userName;

    @SerializedName("password")
    String password;

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
