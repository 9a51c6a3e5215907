package com.elmetia.open;

/**
 * Account API for the game.
 */
public class KTAccountManager {

    /**
     * Told once per login: the user on success, the error otherwise (a closed login gives
     * "Cancelled").
     */
    public interface KTLoginListener {
        /**
         * user is null on failure, and may also be null on success.
         */
        public void onLoginResult(boolean isSuccess, KTUser user, KTError error);
    }
}
