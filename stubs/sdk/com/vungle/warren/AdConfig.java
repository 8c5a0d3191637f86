// Stand-in for the ad SDK's play settings (com.vungle.warren.AdConfig, SDK 6.x names): plain, the settings
// are kept and change nothing, as no ad is shown.
package com.vungle.warren;

public class AdConfig {
    private boolean muted;
    private int adOrientation;
    private boolean backButtonImmediatelyEnabled;

    public enum AdSize { BANNER }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setAdOrientation(int adOrientation) {
        this.adOrientation = adOrientation;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        this.backButtonImmediatelyEnabled = enabled;
    }
}
