// Stands in for the outside library com.kryptanium: part of the SNS sign-in stand-in, no network.
package com.kryptanium.plugin.sns;

/**
 * An SNS profile. The stand-in knows only the user id and the SNS type; nickname, city and
 * avatar are null and gender is 0 (unset; 1 male, 2 female).
 */
public class KTSNSUser {
    private String userId;
    private String snsType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSnsType() {
        return snsType;
    }

    public void setSnsType(String snsType) {
        this.snsType = snsType;
    }

    /** The display name on the SNS. */
    public String getNickname() {
        return null;
    }

    /** The same display name as getNickname. */
    public String getScreenName() {
        return null;
    }

    public int getGender() {
        return 0;
    }

    public String getCity() {
        return null;
    }

    public String getAvatarUrl() {
        return null;
    }
}
