/*
 * Holds a game's id, name, description, icon URL and download URL, which fromJson fills from a
 * JSON object. Absent keys become empty strings. parseFields does not check for null, so it needs
 * a non-null object.
 */
package com.elmetia.data;

import org.json.JSONObject;

public class GameInfo {

    //游戏编号
    private String id;
    //游戏名称
    private String name;
    //游戏描述
    private String description;
    //游戏icon地址
    private String iconUrl;
    //游戏下载地址
    private String downloadUrl;

    public static final GameInfo fromJson(JSONObject json) {
        GameInfo game = new GameInfo();
        game.parseFields(json);
        return game;
    }

    void parseFields(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        description = json.optString("description");
        iconUrl = json.optString("icon_url");
        
        downloadUrl = json.optString("download_url");
    }
}
