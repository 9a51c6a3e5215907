/*
 * Parses a list of KTRewardItem from the "contents" array; the total is simply the number of items
 * that parsed.
 */
package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;
import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardsPagination implements Pagination {

    public ArrayList<KTRewardItem> rewards;

    private static JSONObject lastJson;

    public static final RewardsPagination parse(JSONObject jsonObj) {
        lastJson = jsonObj;
        RewardsPagination model = new RewardsPagination();
        model.fillFromJson(jsonObj);
        return model;
    }

    /**
     * Each element is parsed in its own try block, so one bad entry is logged and skipped while
     * the rest are kept. With three entries where the second is not an object, getJSONObject
     * throws for it and rewards ends with two items.
     */
    public void fillFromJson(JSONObject jsonObj) {
        JSONArray childJsonArray = jsonObj.optJSONArray("contents");
        int len = childJsonArray == null ? 0 : childJsonArray.length();
        rewards = new ArrayList<KTRewardItem>();
        for (int i = 0; i < len; i++) {
            try {
                KTRewardItem item = KTRewardItem.createFromJSON(childJsonArray.getJSONObject(i));
                rewards.add(item);
            } catch (Exception e) {
                KTLog.e("YpGameRewardsPagination", "parse failed", e);
            }
        }
    }

    public ArrayList<KTRewardItem> getRewards() {
        return rewards;
    }

    @Override
    public int getItemCount() {
        return getRewards() == null ? 0 : getRewards().size();
    }

    @Override
    public long getCursor() {
        return 0;
    }

    /**
     * Equals getItemCount once fillFromJson has run, since rewards is then non-null.
     */
    @Override
    public int getTotal() {
        return rewards.size();
    }

}
