// Stand-in for the ad SDK's load callback (com.vungle.warren.LoadAdCallback, SDK 6.x names).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
