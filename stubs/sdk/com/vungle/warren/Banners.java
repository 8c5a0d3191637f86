// Stand-in for the ad SDK's banners (com.vungle.warren.Banners, SDK 6.x names): plain, no ad is shown.
// A load always succeeds (posted on the main Looper) and the banner is an empty view.
package com.vungle.warren;

import java.util.HashSet;
import java.util.Set;

public class Banners {
    private static final Set<String> loaded = new HashSet<>();

    public static void loadBanner(String placementId, AdConfig.AdSize adSize, LoadAdCallback callback) {
        loaded.add(placementId + "/" + adSize);
        Vungle.post(() -> callback.onAdLoad(placementId));
    }

    public static boolean canPlayAd(String placementId, AdConfig.AdSize adSize) {
        return loaded.contains(placementId + "/" + adSize);
    }

    /**
     * playAdCallback is never called here, unlike the ad SDK, which reports the banner's play
     * through it.
     */
    public static VungleBanner getBanner(String placementId, AdConfig.AdSize adSize, PlayAdCallback playAdCallback) {
        return canPlayAd(placementId, adSize) ? new VungleBanner(Vungle.context) : null;
    }
}
