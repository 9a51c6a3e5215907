// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.notification;

/**
 * One notification: its name and the object posted with it (may be null).
 */
public class KTNotification {
    public final String name;
    public final Object object;

    public KTNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }
}
