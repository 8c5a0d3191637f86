/*
 * Initializes Vungle, then loads an interstitial and plays it as soon as it loads, when the "s"
 * preferences hold "ad" = "yes". initSdk leads to loadAd and loadAd to showAd. After a play,
 * reloadIfEnabled repeats the cycle after the "a_per_min" delay and re-reads the ad switch each
 * time. Init, load and play failures each retry the same step after 5 seconds, using a new
 * Handler.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import xyz.garlario.srfnt.R;

public class InterstitialAdManager {

    /**
     * The owner implements this to learn that an ad has played; each manager calls onAdPlayed at
     * most once.
     */
    public interface AdCallback {
        void onAdPlayed();
    }

    private final Context context;
    private final AdCallback callback;
    private final SharedPreferences prefs;
    // The callback is only notified for the first played ad
    private boolean callbackPending = true;

    public InterstitialAdManager(Context context, AdCallback callback) {
        this.context = context;
        this.callback = callback;
        this.prefs = context.getSharedPreferences("s", Context.MODE_PRIVATE);

        boolean adsEnabled = prefs.getString("ad", "").equals("yes");
        if (adsEnabled) {
            initSdk();
        }
    }

    /**
     * Reading "ad" again here means a switch turned off after construction ends the play cycle at
     * the next reload.
     */
    private void reloadIfEnabled() {
        boolean adsEnabled = prefs.getString("ad", "").equals("yes");
        if (adsEnabled) {
            loadAd();
        }
    }

    private void loadAd() {
        try {
            Vungle.loadAd(context.getString(R.string.intersVungle), new LoadAdCallback() {
                @Override
                public void onAdLoad(String id) {
                    showAd();
                }

                @Override
                public void onError(String id, VungleException error) {
                    new Handler().postDelayed(() -> loadAd(), 5000);
                }
            });
        } catch (Exception e) {
            new Handler().postDelayed(() -> loadAd(), 5000);
        }
    }

    private void showAd() {
        try {
            if (Vungle.canPlayAd(context.getString(R.string.intersVungle))) {
                // playAd gets no config and no play callback, so the class is not told when the ad
                // closes. The owner's callback runs right after the play is requested.
                Vungle.playAd(context.getString(R.string.intersVungle), null, null);
                // The next load waits "a_per_min" milliseconds. A missing or non-numeric value
                // schedules no next load, and the callback still runs.
                try {
                    new Handler().postDelayed(() -> reloadIfEnabled(), Integer.parseInt(prefs.getString("a_per_min", "")));
                } catch (NumberFormatException ignored) {}
                if (callback != null && callbackPending) {
                    callbackPending = false;
                    callback.onAdPlayed();
                }
            } else {
                new Handler().postDelayed(() -> loadAd(), 5000);
            }
        } catch (Exception e) {
            new Handler().postDelayed(() -> loadAd(), 5000);
        }
    }

    private void initSdk() {
        try {
            Vungle.init(context.getString(R.string.initVungle), context.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    loadAd();
                }

                @Override
                public void onError(VungleException error) {
                    new Handler().postDelayed(() -> initSdk(), 5000);
                }

                @Override
                public void onAutoCacheAdAvailable(String id) {}
            });
        } catch (Exception e) {
            new Handler().postDelayed(() -> initSdk(), 5000);
        }
    }
}
