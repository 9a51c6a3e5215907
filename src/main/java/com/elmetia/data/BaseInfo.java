/*
 * Keeps the app's base configuration in static fields shared by the whole process. parse fills
 * them from a JSON string. save stores either the raw JSON as Base64 or only the two analytics
 * keys in shared preferences. load reads them back, preferring to parse the stored JSON again. A
 * later parse overwrites only the sections present in the new JSON. isEnabled needs both a
 * completed parse and an "enabled" value other than "off".
 */
package com.elmetia.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.kryptanium.util.KTLog;
import com.kryptanium.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseInfo {
    
    public static boolean ready = false;
    /**
     * Set true only when parse reaches its end without throwing, and never set back to false here,
     * so a later failed parse leaves it true.
     */
    private static boolean parsed = false;
    
    public static String rawJson;
    public static int gameId;
    public static int groupId;
    public static String appName;
    public static String appIconUrl;
    public static String appDownloadUrl;
    
    public static String sdkSign;
    
    public static class TopicCategory {
        public int categoryId;
        public String name;
        
        public void parse(JSONObject obj) {
            if (null != obj) {
                categoryId = obj.optInt("id");
                name = obj.optString("name");
            }
        }
    }
    
    public static ArrayList<TopicCategory> topicCategories = new ArrayList<TopicCategory>();
    
    /**
     * Keys 0 to 3 stand for mainpage, discussion, userpage and profile. A value is true only when
     * its node is exactly "on", so a missing node gives false.
     */
    private static Hashtable<Integer, Boolean> storeTriggers = new Hashtable<Integer, Boolean>();
    
    public static String gameAnalyticsKey;
    public static String ktAnalyticsKey;
    
    /**
     * Starts true, and parse sets it false only for the exact value "off"; a missing key gives an
     * empty string and keeps it true.
     */
    private static boolean enabled = true;
    public static final boolean isEnabled() {
        return enabled && parsed;
    }
    
    private static boolean isOn(String nodeValue) {
        return "on".equals(nodeValue);
    }
    
    /**
     * An empty or null value is only logged here. The JSONObject constructor then fails and the
     * catch logs again, leaving every field unchanged. rawJson is set before the sections are
     * read, so an exception further on keeps the new rawJson and the sections already read, but
     * does not set parsed.
     */
    public static void parse(String value) {
        if (TextUtils.isEmpty(value)) {
            KTLog.e("KTBaseInfo", "Parse KT base info failed! empty string");
        }
        
        try {
            JSONObject json = new JSONObject(value);
            KTLog.v("KTBaseInfo", "-----base info: " + json);

            rawJson = value;
            enabled = !"off".equals(json.optString("enabled"));
            sdkSign = json.optString("s_s");
            JSONObject childNode = null;
            
            childNode = json.optJSONObject("app_info");
            if (null != childNode) {
                gameId = childNode.optInt("game_id");
                groupId = childNode.optInt("game_groupid");
                appName = childNode.optString("app_name");
                appIconUrl = childNode.optString("app_icon_url");
                appDownloadUrl = childNode.optString("app_download_url");
            }

            childNode = json.optJSONObject("store_config");
            if (null != childNode) {
                // A store_config without display_storetrigger_in leaves the triggers as they are.
                childNode = childNode.optJSONObject("display_storetrigger_in");
                if (null != childNode && null != storeTriggers) {
                    storeTriggers.put(0, isOn(childNode.optString("mainpage")));
                    storeTriggers.put(1, isOn(childNode.optString("discussion")));
                    storeTriggers.put(2, isOn(childNode.optString("userpage")));
                    storeTriggers.put(3, isOn(childNode.optString("profile")));
                }
            }
            
            childNode = json.optJSONObject("topic_config");
            if (null != childNode) {
                // The list is replaced only when category_list is present. getJSONObject throws on
                // an element that is not an object, which skips the analytics keys and the parsed
                // flag.
                JSONArray array = childNode.optJSONArray("category_list");
                if (null != array) {
                    topicCategories.clear();
                    final int len = array.length();
                    for (int i = 0; i < len; ++i) {
                        TopicCategory category = new TopicCategory();
                        category.parse(array.getJSONObject(i));
                        topicCategories.add(category);
                    }
                }
            }
            
            childNode = json.optJSONObject("thirdparty_keys");
            if (null != childNode) {
                ktAnalyticsKey = childNode.optString("analytics_elmetia");
                gameAnalyticsKey = childNode.optString("analytics_game");
            }
            
            parsed = true;
        } catch (Exception e) {
            KTLog.e("KTBaseInfo", "Parse KT base info failed!", e);
        }
    }

    /**
     * When rawJson exists, only its Base64 form is stored, since load parses it again to recover
     * the keys. Otherwise each analytics key is stored only if non-empty, so a stored value is
     * never blanked. An encoding failure is swallowed, and commit still runs.
     */
    public static final void save(Context context) {
        SharedPreferences.Editor editor = PreferenceUtil.getEditor(context);
        if (!TextUtils.isEmpty(rawJson)) {
            try {
                String base64 = Base64.encodeToString(rawJson.getBytes("utf-8"), Base64.DEFAULT);
                editor.putString("kt_app_baseinfo", base64);
            } catch (Exception e) {
                
            }
        } else {
            if (!TextUtils.isEmpty(gameAnalyticsKey)) {
                editor.putString("kt_analytics_appkey_for_game", gameAnalyticsKey);
            }
            
            if (!TextUtils.isEmpty(ktAnalyticsKey)) {
                editor.putString("kt_analytics_appkey_for_kt", ktAnalyticsKey);
            }
        }
        PreferenceUtil.commit(editor);
    }
    
    /**
     * When stored raw JSON is present, load returns right after parse, even if that parse failed.
     * The two separate keys are read only when no raw entry exists or UTF-8 decoding fails, and
     * they become null when absent.
     */
    public static final void load(final Context context) {
        SharedPreferences pref = PreferenceUtil.getPreferences(context);

        final String rawkey = "kt_app_baseinfo";
        String rawString = pref.getString(rawkey, null);
        if (!TextUtils.isEmpty(rawString)) {
            byte[] decode = Base64.decode(rawString, Base64.DEFAULT);
            try {
                String json = new String(decode, "utf-8");
                parse(json);
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        
        ktAnalyticsKey = pref.getString("kt_analytics_appkey_for_kt", null);
        gameAnalyticsKey = pref.getString("kt_analytics_appkey_for_game", null);
    }
}
