package xyz.garlario.srfnt.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import xyz.garlario.srfnt.R;

/**
 * Loads and plays one rewarded Vungle ad. Every path that ends without playing calls onCompleted:
 * ads switched off, init error, load error, or no playable ad.
 */
public class RewardAdHelper {
    private final Context context;
    private final RewardAdListener callback;

    public interface RewardAdListener {
        void onStarting();
        void onCancelled();
        void onCompleted();
    }

    /**
     * The ad flow starts right away. With ads off, onCompleted runs before this constructor
     * returns, so the listener must be ready for that.
     */
    public RewardAdHelper(Context ctx, RewardAdListener listener) {
        context = ctx;
        callback = listener;
        initAds();
    }

    private void initAds() {
        SharedPreferences prefs = context.getSharedPreferences("s", Context.MODE_PRIVATE);
        // Ads run only when preference "ad" in file "s" is exactly "yes". A missing or other value
        // goes straight to onCompleted.
        if (prefs.getString("ad", "").equals("yes")) {
            Vungle.init(context.getString(R.string.initVungle), context.getApplicationContext(), new InitCallback() {
                @Override
                public void onError(VungleException exception) {
                    callback.onCompleted();
                }

                @Override
                public void onAutoCacheAdAvailable(String id) { }

                @Override
                public void onSuccess() {
                    Vungle.loadAd(context.getString(R.string.rewardVungle), new LoadAdCallback() {
                        @Override
                        public void onAdLoad(String placementId) {
                            // Play is tried 500 ms after the load rather than at once. If the ad
                            // still cannot play then, onCompleted is called with no further retry.
                            new Handler().postDelayed(() -> delayedShowRewardAd(RewardAdHelper.this), 500);
                        }

                        @Override
                        public void onError(String placementId, VungleException exception) {
                            callback.onCompleted();
                        }
                    });
                }
            });
        } else {
            callback.onCompleted();
        }
    }

    static void delayedShowRewardAd(RewardAdHelper helper) {
        helper.showRewardAd();
    }

    private void showRewardAd() {
        if (Vungle.canPlayAd(context.getString(R.string.rewardVungle))) {
            AdConfig config = new AdConfig();
            config.setMuted(false);
            config.setAdOrientation(2);
            config.setBackButtonImmediatelyEnabled(true);

            Vungle.playAd(context.getString(R.string.rewardVungle), config, new PlayAdCallback() {
                @Override
                public void onError(String placementId, VungleException exception) {
                    callback.onCompleted();
                }

                @Override
                public void creativeId(String creativeId) { }

                @Override
                public void onAdRewarded(String placementId) {
                    callback.onStarting();
                }

                @Override
                public void onAdLeftApplication(String placementId) { }

                @Override
                public void onAdEnd(String placementId, boolean completed, boolean cta) {
                    // An ad that was not completed gives onCancelled and a long toast instead of
                    // onCompleted.
                    if (completed) {
                        callback.onCompleted();
                    } else {
                        callback.onCancelled();
                        Toast.makeText(context, context.getString(R.string.ad_not_completed), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onAdEnd(String placementId) { }

                @Override
                public void onAdStart(String placementId) { }

                @Override
                public void onAdClick(String placementId) { }
            });
        } else {
            callback.onCompleted();
        }
    }
}
