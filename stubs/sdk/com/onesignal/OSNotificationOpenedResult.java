// Stand-in for the push SDK's opened-notification result (com.onesignal.OSNotificationOpenedResult, 4.x names).
package com.onesignal;

public class OSNotificationOpenedResult {
    private final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
