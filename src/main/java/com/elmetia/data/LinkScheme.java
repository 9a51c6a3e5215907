/*
 * Holds the single string under the JSON key "link_schems", spelled as in the code. fromJson needs
 * a non-null object, and a missing key gives an empty string.
 */
package com.elmetia.data;

import org.json.JSONObject;

public class LinkScheme {

    private String linkSchemes;

    public LinkScheme() {
    }
    
    public String getLinkSchemes(){
        return linkSchemes;
    }

    public static final LinkScheme fromJson(JSONObject json) {
        LinkScheme model = new LinkScheme();
        model.parseFields(json);
        return model;
    }

    void parseFields(JSONObject json) {
        linkSchemes = json.optString("link_schems");
    }
}
