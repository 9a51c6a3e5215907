/*
 * Parses a page of notifications from the "contents" array into NotificationMessage objects,
 * together with "total" and the id of the last message.
 */
package com.elmetia.response.parse;

import android.text.TextUtils;

import com.elmetia.data.NotificationMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticePagination implements Pagination {

    private int total;
    private String lastMsgId;
    public ArrayList<NotificationMessage> notices;

    private static JSONObject lastJson;

    public static final NoticePagination parse(JSONObject jsonObj) {
        lastJson = jsonObj;
        NoticePagination model = new NoticePagination();
        model.fillFromJson(jsonObj);
        return model;
    }

    /**
     * If "last_msg_id" is absent, empty or "0", the msgId of the first notice in the array is used
     * instead. With "last_msg_id": "0" and contents [A, B], lastMsgId becomes A's msgId. With an
     * empty array no fallback applies and the value stays as read.
     */
    public void fillFromJson(JSONObject jsonObj) {
        total = jsonObj.optInt("total");
        lastMsgId = jsonObj.optString("last_msg_id");
        JSONArray childJsonArray = jsonObj.optJSONArray("contents");
        int len = childJsonArray == null ? 0 : childJsonArray.length();
        notices = new ArrayList<NotificationMessage>();
        for (int i = 0; i < len; i++) {
            NotificationMessage notice = new NotificationMessage();
            notice.fromJson(childJsonArray.optJSONObject(i), null);
            notices.add(notice);
            if (i == 0) {
                if (TextUtils.isEmpty(lastMsgId) || "0".equals(lastMsgId)) {
                    lastMsgId = notice.msgId;
                }
            }
        }
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public ArrayList<NotificationMessage> getNotices() {
        return notices;
    }

    @Override
    public int getItemCount() {
        return getNotices() == null ? 0 : getNotices().size();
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
