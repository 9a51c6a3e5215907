/*
 * Reads the single "email" field of a response into a model whose Pagination counts are all 0.
 */
package com.elmetia.response.parse;

import org.json.JSONObject;

public class EmailPagination implements Pagination {
    private String email;

    public static final EmailPagination parse(JSONObject jsonObj) {
        EmailPagination model = new EmailPagination();
        model.fillFromJson(jsonObj);
        return model;
    }

    /**
     * optString yields an empty string, not null, when the key is absent.
     */
    public void fillFromJson(JSONObject obj) {
        email = obj.optString("email");
    }

    public String getEmail() {
        return email;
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
