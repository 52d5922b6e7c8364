/*
 * Stores a per-host blacklist flag in the default shared preferences under the key host +
 * "_is_blacklist". Hosts that were never written read as false.
 */
package com.dorvotia.videodownbackinaction.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvotia.videodownbackinaction.util.Constants;

public class BlacklistManager implements Constants {

    public static boolean isBlacklist(Context context, String host) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(host + "_is_blacklist", false);
    }

    public static void putBlacklist(Context context, String host, boolean isBlacklist) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(host + "_is_blacklist", isBlacklist);
        // apply writes to disk in the background, but isBlacklist sees the new value at once
        // through the in-memory preferences.
        editor.apply();
    }
}
