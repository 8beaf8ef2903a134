/*
 * Keeps one interstitial ad for the whole process. loadAd builds a new ad and starts loading it
 * whenever none exists or the current one is not yet loaded. show displays the ad only when it is
 * loaded, and loadAd must have run first. After an ad is closed, the listener requests the next
 * one on the same object.
 */
package insect.cockroach.prank.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import insect.cockroach.prank.R;

/**
 * AdMob 工具类 单例
 */

public class AdUtil {
    private static InterstitialAd interstitialAd;

    private AdUtil() {
    }

    public static AdUtil getInstance() {
        return SingleAdUtil.instance;
    }

    public void loadAd(Context context) {
        // An ad still loading is replaced and its request restarted with the given context.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            // Create the InterstitialAd and set the adUnitId.
            interstitialAd = new InterstitialAd(context);
            // Defined in res/values/strings.xml
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdClosed() {
                    // Load the next ad.
                    interstitialAd.loadAd(new AdRequest.Builder().build());

                }
            });

            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Begin loading your interstitial.
            interstitialAd.loadAd(adRequest);
        }
    }

    public void show() {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialisation makes it thread-safe.
     */
    private static class SingleAdUtil {
        private static AdUtil instance = new AdUtil();
    }
}
