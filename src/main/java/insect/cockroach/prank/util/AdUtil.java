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
        if (interstitialAd == null || !interstitialAd.a()) {
            // Create the InterstitialAd and set the adUnitId.
            interstitialAd = new InterstitialAd(context);
            // Defined in res/values/strings.xml
            interstitialAd.a(context.getString(R.string.interstitial_ad_unit_id));
            interstitialAd.a(new AdListener() {
                @Override
                public void a() {

                }

                @Override
                public void a(int errorCode) {

                }

                @Override
                public void c() {
                    // Load the next ad.
                    interstitialAd.a(new AdRequest.Builder().a());

                }
            });

            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().a();
            // Begin loading your interstitial.
            interstitialAd.a(adRequest);
        }
    }

    public void show() {
        if (interstitialAd.a())
            interstitialAd.b();
    }

    private static class SingleAdUtil {
        private static AdUtil instance = new AdUtil();
    }
}
