/*
 * Holds a user's account data, counters, sns accounts and new-notification setting. It converts
 * between JSON through parseFields and toJson, and converts to KTUser. fromJson also reads the
 * notification setting from shared preferences under a key built from userId, so that flag is
 * stored apart from the JSON; saveNewStatus writes it back. toString gives the toJson text, and
 * copy and clone give a shallow copy.
 */
package com.elmetia.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kryptanium.util.KTLog;
import com.kryptanium.util.PreferenceUtil;
import com.elmetia.core.AppContext;
import com.elmetia.open.KTUser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel implements Cloneable {
    
    public String userToken;
    public String userId;
    public String nickname;
    public String username;
    
    /** 用户性别 */
    public int gender = 0;

    public String email;
    public String headUrl;
    public String city;

    /** 被回复数 */
    public int replyCount;
    public int topicCount;
    public int topicFollowCount;
    
    public int beLikedCount;

    /** 最后所赞日期**/
    public long lastLikeDate;
    
    /**
     * Read from and written to the JSON key "password" as an int.
     */
    public int passwordFlag;
    /**
     * 当前登录的用户Id
     */
    public String loginUserId;
    /**
     * 新通知设置: 默认为开启
     */
    public boolean receiveNewStatus = true;
    
    /**
     * Null only until a parse. parseFields then sets it from "sns_type", giving an empty string
     * when the key is absent.
     */
    public String snsType = null;
    /**
     * sns 帐号数量
     */
    public int snsCount;
    /**
     * 第三方帐号
     */
    public Hashtable<String, String> snsAccounts = new Hashtable<String, String>();
    
    /**
     * The result comes from copy, a shallow copy, so the clone shares the same snsAccounts table
     * with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public UserModel() {
        gender = 0;
    }
    
    /**
     * loadNewStatus runs after parseFields because its preference key uses userId. If AppContext
     * gives a null context, receiveNewStatus stays true.
     */
    public final static UserModel fromJson(JSONObject json) {
        UserModel user = new UserModel();
        user.parseFields(json);
        user.loadNewStatus(AppContext.getContext());
        return user;
    }

    /**
     * A null object leaves every field untouched; absent keys give empty strings or 0.
     */
    void parseFields(JSONObject json) {
        if (json != null) {
            userId = json.optString("user_id");
            nickname = json.optString("nickname");
            username = json.optString("username");

            // Only values of 3 or more are reset, so 5 becomes 0, 2 stays 2, and a negative value
            // such as -1 is kept.
            int gender = json.optInt("gender"); 
            // 超出范围的性别值按 0 处理
            if (gender >= 3) {
                gender = 0;
            }
            this.gender = gender;

            email = json.optString("email");
            headUrl = json.optString("head_url");
            city = json.optString("city");

            replyCount = json.optInt("reply_count");
            topicCount = json.optInt("topic_count");
            topicFollowCount = json.optInt("topic_follow_count");
            
            beLikedCount = json.optInt("be_liked_count");
            // Example: a stored 1500 seconds becomes 1500000 milliseconds.
            lastLikeDate = json.optLong("last_like_date") * 1000L;
            
            userToken = json.optString("user_token");

            passwordFlag = json.optInt("password");
            loginUserId = json.optString("login_user_id");
            
            // Cleared first so a new parse keeps no accounts from earlier JSON. Values pass
            // through optString, so a numeric id is kept as its text.
            snsAccounts.clear();
            snsType = json.optString("sns_type");
            JSONObject snsList = json.optJSONObject("sns_list");
            if (null != snsList && snsList.length() > 0) {
                Iterator<String> snsTypeIterator = snsList.keys();
                while (snsTypeIterator.hasNext()) {
                    String key = snsTypeIterator.next();
                    String value = snsList.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        snsAccounts.put(key, value);
                    }
                }
            }
            
            snsCount = snsAccounts.size();
        }
    }
    
    public String getSnsAccount(String snsType) {
        return snsAccounts.get(snsType);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_token", userToken);
            json.put("user_id", userId);
            json.put("nickname", nickname);
            json.put("username", username);
            json.put("gender", gender);
            json.put("email", email);
            json.put("head_url", headUrl);
            json.put("city", city);

            json.put("reply_count", replyCount);
            json.put("topic_count", topicCount);
            json.put("topic_follow_count", topicFollowCount);
            json.put("be_liked_count", beLikedCount);

            json.put("password", passwordFlag);

            // Example: 1500000 milliseconds is written as 1500 seconds, the unit parseFields
            // expects.
            json.put("last_like_date", (int) (lastLikeDate / 1000));
            json.put("login_user_id", loginUserId);
            
            // Builds sns_list in the same type-to-id shape that parseFields reads, so toJson
            // output can be parsed back into a model.
            JSONObject snsList = new JSONObject();
            Enumeration<String> snsTypes = snsAccounts.keys();
            while (snsTypes.hasMoreElements()) {
                String snsType = snsTypes.nextElement();
                String snsId = snsAccounts.get(snsType);
                snsList.put(snsType, snsId);
            }
            
            json.put("sns_list", snsList);
            json.put("sns_type", snsType);
        } catch (JSONException e) {
            KTLog.e("UserModel", "toJson failed", e);
        }

        return json;
    }
    
    /**
     * Returns a new list, so changes to it do not touch snsAccounts; the order follows the
     * Hashtable and is not fixed.
     */
    public ArrayList<String> getSnsTypes() {
        Set<String> types = snsAccounts.keySet();
        ArrayList<String> snsTypes = new ArrayList<String>();
        if (null != types) {
            for (String type : types) {
                snsTypes.add(type);
            }
        }
        return snsTypes;
    }

    /**
     * super.clone copies fields shallowly. The class implements Cloneable, so the catch is not
     * expected to run; if it did, the method would return null.
     */
    public UserModel copy() {
        UserModel user = null;
        try {
            user = (UserModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Passes only city, gender, head URL, nickname and userId; counters, sns data and the token
     * are not carried over.
     */
    public KTUser toKTUser() {
        KTUser user = new KTUser();

        user.setCity(city);
        user.setGender(gender);
        user.setHeaderUrl(headUrl);
        user.setNickname(nickname);
        user.setUserId(userId);
        
        return user;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
    
    /**
     * A stored 2 means off, while 1, a missing entry read as 0, or any other value means on. The
     * key includes userId, so each user keeps a separate setting, and a null userId makes the key
     * end in "null".
     */
    public void loadNewStatus(Context context) {
        if (context != null) {
            SharedPreferences pref = PreferenceUtil.getPreferences(context);
            String key = "receive_new_status" +  userId;
            receiveNewStatus = (pref.getInt(key, 0) != 2);
        }
    }
    
    /**
     * Writes 1 for on and 2 for off, matching loadNewStatus. userId must be set first, because the
     * key depends on it.
     */
    public void saveNewStatus(Context context) {
        if (context != null) {
            String key = "receive_new_status" +  userId;
            SharedPreferences.Editor editor = PreferenceUtil.getEditor(context);
            editor.putInt(key, receiveNewStatus ? 1 : 2);
            PreferenceUtil.commit(editor);
        }
    }
}
