package com.elmetia.open;

import org.json.JSONObject;

/**
 * One reward the user claimed from a message, handed to the game.
 */
public class KTRewardItem {
    private String id;
    private String name;
    private int count;

    /**
     * Reads "id", "name" and "count" of one element of the reply's contents; a missing key leaves "" or 0.
     */
    public static KTRewardItem createFromJSON(JSONObject json) {
        KTRewardItem item = new KTRewardItem();
        // json must not be null. A missing key gives "" for the strings and 0 for count, and
        // optInt also turns a numeric string such as "3" into 3.
        item.id = json.optString("id");
        item.name = json.optString("name");
        item.count = json.optInt("count");
        return item;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
