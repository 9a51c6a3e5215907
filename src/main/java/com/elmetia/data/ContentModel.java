/*
 * Wraps one "content" string from JSON. fromJson always builds a new model, and a null object
 * leaves content null rather than empty.
 */
package com.elmetia.data;

import org.json.JSONObject;

public class ContentModel {

    private String content;

    public ContentModel() {
    }

    public final static ContentModel fromJson(JSONObject json) {
        ContentModel model = new ContentModel();
        model.parseFields(json);
        return model;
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
