/*
 * Holds one game's id, icon and url, read through JsonUtil from the object chosen by key; keys
 * absent from that object become empty strings.
 */
package com.elmetia.data;

import com.kryptanium.util.JsonUtil;

import org.json.JSONObject;

public class AuthorizedGame {

    public String gameId;
    public String icon;
    public String url;

    public AuthorizedGame() {
    }
    
    public void fromJson(JSONObject json, String key) {
        JSONObject jObject = JsonUtil.toJsonObject(key, json);
        if (jObject != null) {
            gameId = jObject.optString("game_id");
            icon = jObject.optString("icon");
            url = jObject.optString("url");
        }
    }
}
