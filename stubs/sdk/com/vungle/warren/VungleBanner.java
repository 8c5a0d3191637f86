// Stand-in for the ad SDK's banner view (com.vungle.warren.VungleBanner, SDK 6.x names): plain, an empty
// view; no ad is shown.
package com.vungle.warren;

import android.content.Context;
import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {
    VungleBanner(Context context) {
        super(context);
    }

    public void destroyAd() {
        removeAllViews();
    }
}
