package com.elmetia.core;

/**
 * Status flags by slot: 1 notices are pending, 2 new notices arrived.
 */
public class CoreStatus {
    /**
     * Slots 0 to 2 exist; any other slot throws ArrayIndexOutOfBoundsException.
     */
    private static final boolean[] statuses = new boolean[3];

    public static void setStatus(int slot, boolean on) {
        statuses[slot] = on;
    }

    public static boolean getStatus(int slot) {
        return statuses[slot];
    }
}
