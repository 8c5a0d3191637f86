// Stand-in for the push SDK (com.onesignal.OneSignal, 4.x names): plain, no push service is reached.
// The host side delivers an opened notification with notificationOpened(additionalData).
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class OneSignal {
    private static OSNotificationOpenedHandler openedHandler;

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    /**
     * Empty here; in the push SDK this call starts the SDK with the context.
     */
    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /**
     * Stand-in only: the user opened a notification carrying additionalData (may be null). The registered
     * handler runs on the main thread; with none registered, nothing happens.
     */
    public static void notificationOpened(JSONObject additionalData) {
        OSNotificationOpenedHandler handler = openedHandler;
        if (handler == null) return;
        OSNotificationOpenedResult result = new OSNotificationOpenedResult(new OSNotification(additionalData));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.notificationOpened(result);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> handler.notificationOpened(result));
        }
    }
}
