/*
 * Stores per-host title and URL scripts as strings in the default shared preferences, under host +
 * "_title_script" and host + "_url_script". The getters return null for a host with no stored
 * script, and the putters overwrite any earlier value. DownloadApiManager fills these from its
 * fetched list.
 */
package com.dorvotia.videodownbackinaction.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvotia.videodownbackinaction.util.Constants;

public class ScriptManager implements Constants {

    public static String getTitleScript(Context context, String host) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getString(host + "_title_script", null);
    }

    public static String getUrlScript(Context context, String host) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getString(host + "_url_script", null);
    }

    public static void putTitleScript(Context context, String host, String script) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Passing a null script stores null, which SharedPreferences treats as removing the key.
        editor.putString(host + "_title_script", script);
        editor.apply();
    }

    public static void putUrlScript(Context context, String host, String script) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(host + "_url_script", script);
        editor.apply();
    }
}
