// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.util;

import org.json.JSONObject;

public class JsonUtil {
    /**
     * The object under key in json, or json itself when key is null. Null when json is null or
     * the key holds no object.
     */
    public static JSONObject toJsonObject(String key, JSONObject json) {
        if (json == null || key == null) {
            return json;
        }
        return json.optJSONObject(key);
    }
}
