/*
 * Lazy singleton that reads and writes a few community preferences as "true"/"false" strings in
 * LocalStorage under one storage type. isAlwaysLoadImage caches its value in a field after the
 * first read, while isAlwaysSendMessage reads storage on every call. destroy drops the singleton,
 * so the next getInstance starts with empty fields.
 */
package com.elmetia.observer;

import com.kryptanium.util.LocalStorage;
import com.elmetia.core.AppContext;
import com.elmetia.network.Destroyable;

public class CommunitySettings implements Destroyable {
    /**
     * Null means not read yet; the other two fields are written only by their setters.
     */
    Boolean alwaysLoadImage;
    Boolean alwaysSendToSns;
    String sendToSnsType;

    private static CommunitySettings instance;

    private CommunitySettings() {
    }

    public static CommunitySettings getInstance() {
        if (instance == null) {
            instance = new CommunitySettings();
        }
        return instance;
    }

    public boolean isAlwaysLoadImage() {
        if (alwaysLoadImage == null) {
            String setting = LocalStorage.getString(AppContext.getContext(), "rms_community_setting_type", "rms_community_name_isAlwaysLoadImage", null);
            // A missing value reads as false, but any stored value other than "false" reads as
            // true: null gives false, "yes" gives true.
            alwaysLoadImage = (setting != null) && !"false".equals(setting);
        }
        return alwaysLoadImage;
    }

    private void saveSetting(String key, String value) {
        LocalStorage.putString(AppContext.getContext(), "rms_community_setting_type", key, value);
    }

    /**
     * Defaults to true; only the exact stored string "false" turns it off.
     */
    public boolean isAlwaysSendMessage() {
        String setting = LocalStorage.getString(AppContext.getContext(), "rms_community_setting_type", "rms_community_name_isAlwaysSendMessige", null);
        if (setting == null) {
            return true;
        } else if ("false".equals(setting)) {
            return false;
        } else {
            return true;
        }

    }

    public void setAlwaysSendMessage(boolean isAlways) {
        saveSetting("rms_community_name_isAlwaysSendMessige", isAlways ? "true" : "false");
    }

    /**
     * Stores the flag and returns the same value, so a caller can use the result inline.
     */
    public boolean updateAlwaysSendMessage(boolean isAlways) {
        setAlwaysSendMessage(isAlways);
        return isAlways;
    }

    /**
     * @param isAlways : set whether to the SNS network Synchronous
     */
    public void setAlwaysSendToSns(boolean isAlways) {
        // The field is set before saving, so the cached value matches what is stored.
        alwaysSendToSns = isAlways;
        saveSetting("rms_community_name_isAlwaysSendToSns", alwaysSendToSns ? "true" : "false");
    }

    /**
     * @param snsType : save the Sns Type to the local
     */
    public void setAlwaysSendToSnsType(String snsType) {
        sendToSnsType = snsType;
        saveSetting("rms_community_name_isAlwaysSendToSnsSelectedType", snsType);
    }

    /**
     * Clears only the singleton reference; the stored values stay in LocalStorage.
     */
    @Override
    public void destroy() {
        instance = null;
    }
}
