/*
 * Reads a user's public profile and the games authorized for it from JSON. fromJson creates the
 * profile. parseFields builds one AuthorizedGame per array element, so callers read the games
 * through getAuthorizedGames.
 */
package com.elmetia.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile {

    private String userId;
    private String nickname;
    private String headUrl;
    private String username;
    private ArrayList<AuthorizedGame> authorizedGames;

    public UserProfile() {
    }
    
    public static UserProfile fromJson(JSONObject json) {
        UserProfile user = new UserProfile();
        user.parseFields(json);
        return user;
    }

    /**
     * json must be non-null. A missing authorized_games array gives an empty list rather than
     * null. An element that is not an object is passed to AuthorizedGame.fromJson as null, but the
     * game is still added, so the list length always equals the array length.
     */
    void parseFields(JSONObject json) {
        userId = json.optString("user_id");
        nickname = json.optString("nickname");
        headUrl = json.optString("head_url");
        username = json.optString("username");
        JSONArray gamesArray = json.optJSONArray("authorized_games");
        int size = ((gamesArray == null) ? 0 : gamesArray.length());
        authorizedGames = new ArrayList<AuthorizedGame>();
        AuthorizedGame game;
        JSONObject gameObject;
        for (int i = 0; i < size; i++) {
            game = new AuthorizedGame();
            gameObject = gamesArray.optJSONObject(i);
            game.fromJson(gameObject, null);
            authorizedGames.add(game);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getHeadUrl() {
        return headUrl;
    }
    
    public ArrayList<AuthorizedGame> getAuthorizedGames() {
        return authorizedGames;
    }
}
