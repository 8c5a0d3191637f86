// Stand-in for the ad SDK (com.vungle.warren, SDK 6.x names): plain, no ad is shown. Init succeeds, a load
// succeeds, and a play runs its callbacks to the end (completed, not rewarded unless a test sets it). Every
// callback is posted on the main Looper.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    static Context context;
    private static final Set<String> loaded = new HashSet<>();
    private static boolean rewarded;

    public static void init(String appId, Context context, InitCallback callback) {
        Vungle.context = context;
        // appId is ignored and onAutoCacheAdAvailable is never called, though the ad SDK calls it
        // when an auto-cached placement is ready.
        post(callback::onSuccess);
    }

    public static void loadAd(String id, LoadAdCallback callback) {
        loaded.add(id);
        post(() -> callback.onAdLoad(id));
    }

    public static boolean canPlayAd(String id) {
        return loaded.contains(id);
    }

    /**
     * Plays nothing: with a callback, runs creativeId, onAdStart, onAdRewarded (only when a test set it),
     * onAdEnd(id, true, false) and onAdEnd(id). The placement must be loaded again before the next play.
     */
    public static void playAd(String id, AdConfig settings, PlayAdCallback callback) {
        loaded.remove(id);
        if (callback == null) return;
        boolean reward = rewarded;
        post(() -> {
            callback.creativeId(id);
            callback.onAdStart(id);
            if (reward) callback.onAdRewarded(id);
            callback.onAdEnd(id, true, false);
            callback.onAdEnd(id);
        });
    }

    /** Stand-in only, for tests: whether the next plays report onAdRewarded. */
    public static void setRewardedForTest(boolean rewarded) {
        Vungle.rewarded = rewarded;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
