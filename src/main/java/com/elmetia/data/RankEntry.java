/*
 * Holds one leaderboard row read from JSON with every value kept as a string, and turns it into a
 * KTUser. The rank becomes a number only during that conversion.
 */
package com.elmetia.data;

import android.text.TextUtils;

import com.kryptanium.util.JsonUtil;
import com.elmetia.open.KTUser;

import org.json.JSONObject;

public class RankEntry {

    public String score;
    public String rank;
    public String friendRank;
    public String userId;
    public String nickName;
    public String headUrl;

    public KTUser toKTUser() {
        KTUser user = new KTUser();
        user.setUserId(userId);
        user.setNickname(nickName);
        user.setHeaderUrl(headUrl);
        user.setScore(score);
        // rank is used when non-empty, otherwise friend_rank, and 0 when both are empty. For
        // example, rank "" with friend_rank "7" gives 7. A non-numeric string throws
        // NumberFormatException.
        long rankLong = 0;
        String rankStr = rank;
        if (TextUtils.isEmpty(rank)) {
            rankStr = friendRank;
        }
        
        if (!TextUtils.isEmpty(rankStr)) {
            rankLong = Long.parseLong(rankStr);
        }
        
        user.setRank(rankLong);
        
        return user;
    }
    
    public void fromJson(JSONObject json, String key) {
        JSONObject jObject = JsonUtil.toJsonObject(key, json);
        if (jObject != null) {
            friendRank = jObject.optString("friend_rank");
            rank = jObject.optString("rank");
            score = jObject.optString("score");
            userId = jObject.optString("user_id");
            nickName = jObject.optString("nick_name");
            headUrl = jObject.optString("head_url");
        }
    }

}
