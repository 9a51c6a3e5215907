/*
 * Parses the "users" array of a response into UserProfile objects; only the item count is
 * meaningful, as getTotal and getCursor return 0.
 */
package com.elmetia.response.parse;

import com.elmetia.data.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPagination implements Pagination {

    private ArrayList<UserProfile> users;
    private static JSONObject lastJson;

    public static final UserPagination parse(JSONObject jsonObj) {
        lastJson = jsonObj;
        UserPagination model = new UserPagination();
        model.fillFromJson(jsonObj);
        return model;
    }

    /**
     * A missing array gives an empty list. Each element goes to UserProfile.fromJson, which
     * receives null for an element that is not an object, because optJSONObject returns null for
     * it.
     */
    public void fillFromJson(JSONObject jsonObj) {

        JSONArray childJsonArray = jsonObj.optJSONArray("users");
        int len = childJsonArray == null ? 0 : childJsonArray.length();
        users = new ArrayList<UserProfile>();
        for (int i = 0; i < len; i++) {
            users.add(UserProfile.fromJson(childJsonArray.optJSONObject(i)));
        }
    }

    public ArrayList<UserProfile> getUsers() {
        return users;
    }

    @Override
    public int getItemCount() {
        return getUsers() == null ? 0 : getUsers().size();
    }

    @Override
    public int getTotal() {
        return 0;
    }

    @Override
    public long getCursor() {
        return 0;
    }
}
