/*
 * Carries one notification between JSON and Java fields. fromJson reads the object chosen by key,
 * and toJson writes the same keys back as text, so a stored message can be read again. expanded
 * lives only in memory and starts false.
 */
package com.elmetia.data;

import android.text.TextUtils;

import com.kryptanium.util.JsonUtil;

import org.json.JSONObject;

public class NotificationMessage {

    public String msgId;
    public String type;
    public long createTime;
    public String title;
    public String content;
    public String downloadUrl;
    public String iconUrl;

    public String alertLevel;
    public String status;
    public String buttonTitle;
    public String clicked;
    public boolean expanded = false;

    /**
     * When JsonUtil gives no object, every field keeps its previous value.
     */
    public void fromJson(JSONObject json, String key) {
        JSONObject jObject = JsonUtil.toJsonObject(key, json);
        if (jObject != null) {
            msgId = jObject.optString("msg_id");
            type = jObject.optString("type");
            
            // create_time is read as text and parsed as a long. A non-numeric value throws
            // NumberFormatException out of fromJson, leaving title and every later field
            // unchanged. A missing value leaves createTime as it was, 0 on a new object.
            String time = jObject.optString("create_time");
            if(!TextUtils.isEmpty(time)) {
                createTime = Long.parseLong(time);
            }
            
            title = jObject.optString("title");
            content = jObject.optString("content");

            downloadUrl = jObject.optString("download_url");
            iconUrl = jObject.optString("icon_url");

            alertLevel = jObject.optString("alert_level");
            status = jObject.optString("status");
            buttonTitle = jObject.optString("button_title");
            clicked = jObject.optString("clicked");
        }
    }

    /**
     * Any put failure is swallowed, so the result may lack later keys. expanded is never written.
     */
    public String toJson() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("msg_id", msgId);
            jObject.put("type", type);
            // Written as a number. fromJson's optString turns it back into digits, so 1234 is
            // stored as 1234, read as "1234", and parsed back to 1234.
            jObject.put("create_time", createTime);
            jObject.put("title", title);
            jObject.put("content", content);
            jObject.put("download_url", downloadUrl);
            jObject.put("icon_url", iconUrl);

            jObject.put("alert_level", alertLevel);
            jObject.put("status", status);
            jObject.put("button_title", buttonTitle);
            jObject.put("clicked", clicked);
        } catch (Exception e) {
            
        }
        
        return jObject.toString();
    }
}
