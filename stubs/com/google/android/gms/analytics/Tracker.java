/*
 * Analytics stand-in (Google Analytics): each hit is logged under the tag "Analytics" with the
 * screen name set before it; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "screen " + mScreenName + " " + hit);
    }
}
