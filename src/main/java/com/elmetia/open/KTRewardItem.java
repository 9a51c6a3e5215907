package com.elmetia.open;

import org.json.JSONObject;

/**
 * One reward the user claimed from a message, handed to the game.
 */
public class KTRewardItem {
    private String id;
    private int count;

    /**
     * Reads "id" and "count" of one element of the reply's contents; a missing key leaves "" or 0.
     */
    public static KTRewardItem createFromJSON(JSONObject json) {
        KTRewardItem item = new KTRewardItem();
        item.id = json.optString("id");
        item.count = json.optInt("count");
        return item;
    }

    public int getCount() {
        return count;
    }
}
