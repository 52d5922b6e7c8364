/*
 * Ad SDK stand-in (Adfurikun): interstitial settings are accepted and no ad is ever shown.
 */
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;

public class AdfurikunIntersAd {

    public static void addIntersAdSetting(Activity activity, String appId, String title, int frequency,
                                          int max, String customButtonName, String skipButtonName) {
    }

    public static void adfurikunIntersAdFinalizeAll() {
    }
}
