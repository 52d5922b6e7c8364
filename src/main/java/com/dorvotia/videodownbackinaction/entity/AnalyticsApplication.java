/*
 * Lazily creates one analytics Tracker from the global_tracker configuration and returns that same
 * instance to every caller; the method is synchronized so concurrent first calls cannot create
 * two.
 */
package com.dorvotia.videodownbackinaction.entity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dorvotia.videodownbackinaction.R;

public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
