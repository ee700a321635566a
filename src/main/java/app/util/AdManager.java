/*
 * Stand-in for the ad service, which is not rebuilt: there is never an ad, so every request
 * answers onAdError.
 */
package app.util;

import android.app.Activity;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void showAd(Activity activity, ViewConfig config) {
        config.onAdError();
    }
}
