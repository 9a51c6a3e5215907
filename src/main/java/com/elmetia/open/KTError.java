package com.elmetia.open;

/**
 * An error handed to the game's listeners. code is the server's error code when there is one.
 */
public class KTError {
    public int code;
    public String description;
    public String failureReason;
    public String recoverySuggestion;

    /**
     * code is not set here and stays 0 until the caller assigns the server's code.
     */
    public KTError(String description, String failureReason, String recoverySuggestion) {
        this.description = description;
        this.failureReason = failureReason;
        this.recoverySuggestion = recoverySuggestion;
    }
}
