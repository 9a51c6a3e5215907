/*
 * Parses a page of users for a game from the "users" array, together with "total" and a "time"
 * value that serves as the paging cursor.
 */
package com.elmetia.response.parse;

import com.elmetia.data.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameUsersPagination implements Pagination {

    private int total;

    private ArrayList<UserModel> users;

    private int gameId;

    private long time;

    public static final GameUsersPagination parse(JSONObject jsonObj) {

        GameUsersPagination model = new GameUsersPagination();
        model.fillFromJson(jsonObj);
        return model;
    }

    /**
     * A missing "users" array leaves an empty list. Missing numbers read as 0, so getCursor
     * returns 0 when "time" is absent.
     */
    public void fillFromJson(JSONObject jsonObj) {
        total = jsonObj.optInt("total");
        gameId = jsonObj.optInt("game_id");
        time = jsonObj.optLong("time");
        JSONArray childJsonArray = jsonObj.optJSONArray("users");
        int len = childJsonArray == null ? 0 : childJsonArray.length();
        users = new ArrayList<UserModel>();
        for (int i = 0; i < len; i++) {
            users.add(UserModel.fromJson(childJsonArray.optJSONObject(i)));
        }
    }

    public ArrayList<UserModel> getUsers() {
        return users;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int getItemCount() {
        return getUsers() == null ? 0 : getUsers().size();
    }

    /**
     * The cursor is the response's time value as a long, e.g. "time": 1500 gives 1500.
     */
    @Override
    public long getCursor() {
        return getTime();
    }

    @Override
    public int getTotal() {
        return total;
    }
}
