/*
 * Starts the Vungle SDK and shows one interstitial when two preferences allow it: "ad" in "s" must
 * be "yes" and "m" in "m" must be "no". The steps are chained through callbacks: a successful init
 * loads the interstitial placement, and a completed load schedules play after one second. Play
 * happens only if the SDK reports the ad as playable, and errors at every step are ignored.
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

public class VungleAdManager {
    private final Context context;

    public VungleAdManager(Context context) {
        this.context = context;

        SharedPreferences s = context.getSharedPreferences("s", Context.MODE_PRIVATE);
        SharedPreferences m = context.getSharedPreferences("m", Context.MODE_PRIVATE);

        if (
                s.getString("ad", "").equals("yes")
                && m.getString("m", "").equals("no")
        ) {
            initVungleSdk();
        }
    }

    private void playInterstitial() {
        String placementToPresent = context.getString(R.string.intersVungle);
        // Skips silently when the ad is not ready to play.
        if (Vungle.canPlayAd(placementToPresent)) {
            Vungle.playAd(placementToPresent, null, null);
        }
    }

    private void loadInterstitial() {
        try {
            Vungle.loadAd(context.getString(R.string.intersVungle), new LoadAdCallback() {
                @Override
                public void onError(String placementReferenceID, VungleException exception) {}
                @Override
                public void onAdLoad(String placementReferenceID) {
                    showAdDelayed();
                }
            });
        } catch (Exception ignored) {}
    }

    private void showAdDelayed() {
        try {
            // new Handler() binds to the calling thread's looper and throws where there is none,
            // which the catch absorbs; the delay is 1000 ms.
            new Handler().postDelayed(this::playInterstitial, 1000);
        } catch (Exception ignored) {}
    }

    private void initVungleSdk() {
        try {
            Vungle.init(context.getString(R.string.initVungle), context.getApplicationContext(), new InitCallback() {
                @Override
                public void onError(VungleException initError) {}
                @Override
                public void onAutoCacheAdAvailable(String placementReferenceID) {}
                @Override
                public void onSuccess() {
                    loadInterstitial();
                }
            });
        } catch (Exception ignored) {}
    }

}
