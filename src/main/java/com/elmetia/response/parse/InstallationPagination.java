/*
 * Keeps the "installations" field as one raw string; no item list is parsed, so all Pagination
 * counts are 0.
 */
package com.elmetia.response.parse;

import org.json.JSONObject;

public class InstallationPagination implements Pagination {
    
    private String installations;

    public static final InstallationPagination parse(JSONObject jsonObj) {
        InstallationPagination model = new InstallationPagination();
        model.fillFromJson(jsonObj);
        return model;
    }

    /**
     * An absent key gives an empty string through optString.
     */
    public void fillFromJson(JSONObject jsonObj) {
        installations = jsonObj.optString("installations");
    }

    public String getInstallations() {
        return installations;
    }
    
    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public long getCursor() {
        return 0;
    }

    @Override
    public int getTotal() {
        return 0;
    }
}
