package com.elmetia.core;

import com.elmetia.res.R;

/**
 * Where the game's server is: the settings resource elmetia_server_url.
 */
public class ServerConfig {

    /**
     * @return the server's base URL, ending with "/"; request paths are added to it
     */
    public static String getBaseUrl() {
        // Needs AppContext.init first. Before it the context is null and this throws
        // NullPointerException.
        return AppContext.getContext().getString(R.string.elmetia_server_url);
    }
}
