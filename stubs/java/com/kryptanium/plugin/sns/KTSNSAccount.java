// Stands in for the outside library com.kryptanium: part of the SNS sign-in stand-in, no network.
package com.kryptanium.plugin.sns;

/**
 * What a sign-in gives: the SNS user id and an access token.
 */
public class KTSNSAccount {
    private final String userId;
    private final String accessToken;

    public KTSNSAccount(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
