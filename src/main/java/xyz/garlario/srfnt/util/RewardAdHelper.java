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
 * Loads and plays one rewarded Vungle ad. Every path that ends without playing calls onFinished:
 * ads switched off, init error, load error, or no playable ad.
 */
public class RewardAdHelper {
    private final Context context;
    private final RewardAdListener callback;

    public interface RewardAdListener {
        void onRewarded();
        void onDismissed();
        void onFinished();
    }

    /**
     * The ad flow starts right away. With ads off, onFinished runs before this constructor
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
        // goes straight to onFinished.
        if (prefs.getString("ad", "").equals("yes")) {
            Vungle.init(context.getString(R.string.initVungle), context.getApplicationContext(), new InitCallback() {
                @Override
                public void onError(VungleException exception) {
                    callback.onFinished();
                }

                @Override
                public void onAutoCacheAdAvailable(String id) { }

                @Override
                public void onSuccess() {
                    Vungle.loadAd(context.getString(R.string.rewardVungle), new LoadAdCallback() {
                        @Override
                        public void onAdLoad(String placementId) {
                            // Play is tried 500 ms after the load rather than at once. If the ad
                            // still cannot play then, onFinished is called with no further retry.
                            new Handler().postDelayed(() -> retryShowReward(RewardAdHelper.this), 500);
                        }

                        @Override
                        public void onError(String placementId, VungleException exception) {
                            callback.onFinished();
                        }
                    });
                }
            });
        } else {
            callback.onFinished();
        }
    }

    static void retryShowReward(RewardAdHelper helper) {
        helper.showRewardAd();
    }

    private void showRewardAd() {
        if (Vungle.canPlayAd(context.getString(R.string.rewardVungle))) {
            AdConfig config = new AdConfig();
            config.g(false);
            config.e(2);
            config.h(true);

            Vungle.playAd(context.getString(R.string.rewardVungle), config, new PlayAdCallback() {
                @Override
                public void onError(String placementId, VungleException exception) {
                    callback.onFinished();
                }

                @Override
                public void b(String placementId) { }

                @Override
                public void g(String placementId) {
                    callback.onRewarded();
                }

                @Override
                public void h(String placementId) { }

                @Override
                public void onAdEnd(String placementId, boolean completed, boolean cta) {
                    // An ad that was not completed gives onDismissed and a long toast instead of
                    // onFinished.
                    if (completed) {
                        callback.onFinished();
                    } else {
                        callback.onDismissed();
                        Toast.makeText(context, context.getString(R.string.ad_not_completed), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void e(String placementId) { }

                @Override
                public void c(String placementId) { }

                @Override
                public void f(String placementId) { }
            });
        } else {
            callback.onFinished();
        }
    }
}
