/*
 * Application entry point. On creation it sets up push notification handling, configures the
 * shared download manager, registers the "sn_downloads" channel that download notifications are
 * built for, and saves the WebView's default user agent. It also keeps a static reference to
 * itself for getInstance. Opening a push notification that carries the expected extra data starts
 * the search screen with that data.
 */
package xyz.garlario.srfnt.util;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import download.DefaultDownloadSettings;
import download.DownloadSettings;
import downloader.DownloadManager2;
import support.DownloadService;
import support.SizeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.garlario.srfnt.activity.SearchAct;

public class AppClass extends Application {
    /**
     * Assigned in initDownloader during onCreate; getInstance returns null before that.
     */
    private static AppClass instance;

    /**
     * Of these settings, only getMaxRunningTasks is read here, which passes 2 to
     * setMaxRunningTasks.
     */
    public DownloadSettings downloadSettings = new DefaultDownloadSettings() {
        @Override
        public String getDownloadFolder() {
            return "video";
        }

        @Override
        public String getExecutorName() {
            return "executor";
        }

        @Override
        public int getMaxRunningTasks() {
            return 2;
        }
    };

    private void createNotificationChannel() {
        CharSequence name = "Downloads";
        String description = "Monitor download progress when downloading. It is recommended to enable this notification if you want to see your download's progress live without going to the app to check.";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // The channel id matches the one the download notification builders use.
        NotificationChannel notificationChannel = new NotificationChannel("sn_downloads", name, importance);
        notificationChannel.setDescription(description);
        notificationChannel.enableLights(true);
        notificationChannel.setVibrationPattern(new long[]{0});
        notificationChannel.enableVibration(true);
        notificationChannel.setLightColor(Color.GREEN);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static AppClass getInstance() {
        return instance;
    }

    private void initOneSignal() {
        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        OneSignal.setNotificationOpenedHandler(result -> AppClass.this.handleNotificationOpened(result));
    }

    private void initDownloader() {
        instance = this;
        // The space limit argument works out to 5 * 10240 * 1000 = 51,200,000. The service builder
        // gets the HTTP client from SizeUtils and this application as its context.
        DownloadManager2.config().setMaxRunningTasks(downloadSettings.getMaxRunningTasks()).setSpaceLimit(5 * 10240 * 1000).setServiceBuilder(
                new DownloadService.DownloadServiceBuilder(SizeUtils.createClient(), this)
        ).apply();
    }

    private void handleNotificationOpened(OSNotificationOpenedResult result) {
        JSONObject data = result.getNotification().getAdditionalData(); // optional data brought alongside the notification

        if (data != null) {
            // getString throws JSONException when any of the four keys is missing, and then no
            // activity is started.
            try {
                // NEW_TASK is needed to start an activity from the application context;
                // REORDER_TO_FRONT brings an existing search screen forward instead of stacking
                // another.
                startActivity(
                    new Intent(getApplicationContext(), SearchAct.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("notif_poster", data.getString("poster"))
                        .putExtra("notif_link", data.getString("link"))
                        .putExtra("notif_title", data.getString("title"))
                        .putExtra("notif_src_title", data.getString("src_title"))
                );
            } catch (JSONException ignored) {}
        }
    }

    private void storeUserAgent() {
        // Creates a throwaway WebView only to read its default user agent, saved under
        // "user_agent" in the same "s" preferences file ClickDebouncer reads.
        getSharedPreferences("s", MODE_PRIVATE).edit().putString("user_agent", new WebView(this).getSettings().getUserAgentString()).apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initOneSignal();
        initDownloader();
        createNotificationChannel();
        storeUserAgent();
    }
}
