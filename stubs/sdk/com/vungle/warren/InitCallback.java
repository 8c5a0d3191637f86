// Stand-in for the ad SDK's init callback (com.vungle.warren.InitCallback, SDK 6.x names).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
