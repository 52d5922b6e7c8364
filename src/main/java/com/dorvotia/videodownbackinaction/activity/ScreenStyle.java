/*
 * Styles the history and settings screens from the app's stored colours, read afresh from
 * ColorDataManager on each call. apply uses colour type 1 for the status bar, action bar and task
 * card, and colour type 2 for the title; it also sets the orientation from a preference.
 * tintMenuIcon uses colour type 3, and sendScreenView reports the screen to the application's
 * analytics tracker. Because apply rereads everything, calling it again after a colour edit
 * restyles the open screen.
 */
package com.dorvotia.videodownbackinaction.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.entity.AnalyticsApplication;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;

/**
 * What the history and settings screens share with the bookmark screen: the colours of the bars,
 * the title in the title colour, the task card, the screen orientation and the screen view.
 */
final class ScreenStyle {

    private ScreenStyle() {
    }

    static void apply(Activity activity, int titleId) {
        String colorActionBar = ColorDataManager.getColorData(activity, 1);
        // Status bar colouring exists only from Lollipop, and setStatusBarColor has no effect
        // while the translucent flag is set or the system bar background flag is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(colorActionBar));
        }

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorActionBar)));
            actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor(colorActionBar)));
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // The test is strictly greater than Lollipop, so the task card is recoloured only from the
        // next API level up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Bitmap iconLauncher = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            activity.setTaskDescription(new ActivityManager.TaskDescription(activity.getString(R.string.app_name),
                    iconLauncher, Color.parseColor(colorActionBar)));
        }

        // True lets the sensor turn the screen to any of the four orientations; false keeps it in
        // portrait, either way up.
        boolean isLandscape = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key_screen_orientation", false);
        activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // The font tag takes "#RRGGBB", so the alpha of "#AARRGGBB" is dropped.
        String colorTitle = ColorDataManager.getColorData(activity, 2);
        // For example, "#FF112233" has 9 characters and substring(3, 9) gives "112233", so the
        // title is wrapped in "#112233"; a 7-character "#112233" passes unchanged.
        if (colorTitle.length() > 7) {
            colorTitle = "#" + colorTitle.substring(3, 9);
        }
        activity.setTitle(Html.fromHtml("<font color=\"" + colorTitle + "\">" + activity.getString(titleId) + "</font>"));
    }

    static void tintMenuIcon(Activity activity, MenuItem item) {
        String colorMenuIcon = ColorDataManager.getColorData(activity, 3);
        // The item must have an icon, since getIcon is used without a check; SRC_IN keeps the
        // icon's shape and replaces its colour.
        item.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);
    }

    static void sendScreenView(Activity activity) {
        Tracker tracker = ((AnalyticsApplication) activity.getApplication()).getDefaultTracker();
        // getLocalClassName is relative to the package, so HistoryActivity is reported as
        // "com.dorvotia.videodownbackinaction.activity.HistoryActivity".
        tracker.setScreenName(activity.getPackageName() + "." + activity.getLocalClassName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
