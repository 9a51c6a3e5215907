/*
 * Turns a response into a list of GameInfo from the "games" array plus the server-side "total";
 * parse creates the model and fills it in one step.
 */
package com.elmetia.response.parse;

import com.elmetia.data.GameInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamePagination implements Pagination {

    private int total;
    public ArrayList<GameInfo> games;
    private static JSONObject lastJson;

    public static final GamePagination parse(JSONObject jsonObj) {
        lastJson = jsonObj;
        GamePagination model = new GamePagination();
        model.fillFromJson(jsonObj);
        return model;
    }

    /**
     * Total and item count are independent: a total of 57 with 20 games in the array gives
     * getTotal 57 and getItemCount 20. A missing array yields an empty list, not null.
     */
    public void fillFromJson(JSONObject jsonObj) {
        total = jsonObj.optInt("total");
        JSONArray childJsonArray = jsonObj.optJSONArray("games");
        int len = childJsonArray == null ? 0 : childJsonArray.length();
        games = new ArrayList<GameInfo>();
        for (int i = 0; i < len; i++) {
            games.add(GameInfo.fromJson(childJsonArray.optJSONObject(i)));
        }
    }

    public ArrayList<GameInfo> getGames() {
        return games;
    }

    @Override
    public int getItemCount() {
        return getGames() == null ? 0 : getGames().size();
    }

    @Override
    public long getCursor() {
        return 0;
    }

    @Override
    public int getTotal() {
        return total;
    }

}
