package com.elmetia.data;

import org.json.JSONObject;

/**
 * Wraps a single content string. A null json leaves content null.
 */
public class ContentModel {

    private String content;

    public ContentModel() {
    }

    public final static ContentModel fromJson(JSONObject json) {
        ContentModel content = new ContentModel();
        content.parseFields(json);
        return content;
    }

    void parseFields(JSONObject json) {
        if (json != null) {
            content = json.optString("content");
        }
    }

    public String getContent() {
        return content;
    }

}
