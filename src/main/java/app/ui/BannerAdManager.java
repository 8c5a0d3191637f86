/*
 * Loads a Vungle banner into the given container when the "s" preferences hold "ad" = "yes", and
 * shows the container only once a banner is placed. Init and load run as a chain:
 * initAndLoadBanner starts the SDK, its success calls loadBanner, and each failure reposts the
 * same step on the shared handler after 5 seconds. destroyBanner sets the destroyed flag, which
 * each step checks on entry, so the chain stops after that call.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

import xyz.garlario.srfnt.R;

public class BannerAdManager {
    private final Context context;
    private final ViewGroup container;
    private VungleBanner bannerView;
    // Every retry is posted on this handler, so destroyBanner can cancel them.
    private final Handler handler = new Handler();
    private boolean destroyed = false;

    public BannerAdManager(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;

        SharedPreferences prefs = context.getSharedPreferences("s", Context.MODE_PRIVATE);
        // Any value other than exactly "yes" leaves ads off and starts nothing, including a
        // missing key, which is read as "".
        boolean adsEnabled = prefs.getString("ad", "").equals("yes");
        if (adsEnabled) {
            initAndLoadBanner();
        }
    }

    private void loadBanner() {
        if (destroyed) return;
        Banners.loadBanner(context.getString(R.string.bannerVungle), AdConfig.AdSize.BANNER, new LoadAdCallback() {
            @Override public void onAdLoad(String placementId) {
                AdConfig.AdSize adSize = AdConfig.AdSize.BANNER;
                // The load callback can arrive after destroyBanner, and this check keeps that late
                // banner out of the container.
                if (destroyed) return;
                if (Banners.canPlayAd(context.getString(R.string.bannerVungle), adSize)) {
                    bannerView = Banners.getBanner(context.getString(R.string.bannerVungle), adSize, null);
                    // The container is cleared first, so a reload replaces the earlier banner
                    // instead of stacking a second one beside it.
                    container.removeAllViews();
                    container.addView(bannerView);
                    container.setVisibility(View.VISIBLE);
                } else {
                    // A placement that reports loaded but still can't play is handled like an
                    // error and reloaded after 5 seconds.
                    handler.postDelayed(() -> loadBanner(), 5000);
                }
            }
            @Override public void onError(String placementId, VungleException exception) {
                // The container stays hidden while no banner is available, and loading retries
                // every 5 seconds until destroyBanner.
                container.setVisibility(View.GONE);
                handler.postDelayed(() -> loadBanner(), 5000);
            }
        });
    }

    private void initAndLoadBanner() {
        if (destroyed) return;
        Vungle.init(context.getString(R.string.initVungle), context.getApplicationContext(), new InitCallback() {
            @Override public void onSuccess() {
                loadBanner();
            }
            @Override public void onError(VungleException exception) {
                // Init failures retry after 5 seconds until destroyBanner.
                handler.postDelayed(() -> initAndLoadBanner(), 5000);
            }
            @Override public void onAutoCacheAdAvailable(String placementId) {}
        });
    }

    /**
     * Cancels the pending retries; the banner itself is destroyed only if one has been shown.
     */
    public void destroyBanner() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (bannerView != null) {
            bannerView.destroyAd();
        }
    }
}
