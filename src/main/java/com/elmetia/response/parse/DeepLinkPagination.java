/*
 * Builds a link string from the nested "contents" object of a response by handing it to
 * LinkScheme; the counting methods required by Pagination all return 0.
 */
package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;
import com.elmetia.data.LinkScheme;

import org.json.JSONObject;

public class DeepLinkPagination implements Pagination {

    public String link;

    private static JSONObject lastJson;

    public static final DeepLinkPagination parse(JSONObject jsonObj) {
        lastJson = jsonObj;
        DeepLinkPagination model = new DeepLinkPagination();
        model.fillFromJson(jsonObj);
        return model;
    }

    /**
     * A missing or non-object "contents" makes getJSONObject throw. The error is logged and link
     * keeps its previous value, which is null for a fresh model from parse.
     */
    public void fillFromJson(JSONObject jsonObj) {
        try {
            JSONObject contents = jsonObj.getJSONObject("contents");
            LinkScheme scheme = LinkScheme.fromJson(contents);
            this.link = scheme.getLinkSchemes();
        } catch (Exception e) {
            KTLog.e("YpGameDeepLinkPagination", "parse failed", e);
        }
    }

    public String getLink() {
        return link;
    }


    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public long getCursor() {
        return 0;
    }

    @Override
    public int getTotal() {
        return 0;
    }
}
