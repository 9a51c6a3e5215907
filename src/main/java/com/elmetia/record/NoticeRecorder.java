package com.elmetia.record;

import com.elmetia.data.NotificationMessage;

/**
 * Records that the user acted on a notice (its button), so it no longer counts as unclicked.
 */
public class NoticeRecorder {
    private static NoticeRecorder instance;

    public static NoticeRecorder getInstance() {
        if (instance == null) {
            instance = new NoticeRecorder();
        }
        return instance;
    }

    public void record(NotificationMessage notice) {
        // Only this field of the given notice changes; "1" means acted on. A null notice throws.
        notice.clicked = "1";
    }
}
