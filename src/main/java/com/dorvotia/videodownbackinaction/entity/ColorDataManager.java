/*
 * Reads and writes theme colors as hex strings in the default shared preferences, keyed
 * "key_color_type_" plus a type number from 1 to 11. getColorData falls back to the matching
 * default color resource when nothing is stored for the type. The two putColorData overloads store
 * either a color built from scaled RGB values or a ready-made string.
 */
package com.dorvotia.videodownbackinaction.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.util.Constants;
import com.dorvotia.videodownbackinaction.util.Logger;

public class ColorDataManager implements Constants {

    public static String getColorData(Context context, int colorType) {
        // Types outside 1 to 11 keep this null default, so an unknown type with nothing stored
        // returns null.
        String defaultValue = null;

        switch (colorType) {
            case 1:
                // The resource color is an ARGB int, so "%x" yields up to eight hex digits
                // including alpha; for example 0xFF212121 becomes "#ff212121".
                defaultValue = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_action_bar));
                break;
            case 2:
                defaultValue = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_title));
                break;
            case 3:
                defaultValue = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_menu_icon));
                break;
            case 4:
                defaultValue = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_tab));
                break;
            case 5:
                defaultValue = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_tab_icon));
                break;
            case 6:
                defaultValue = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_tab_title));
                break;
            case 7:
                defaultValue = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_tab_indicator));
                break;
            case 8:
                defaultValue = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_accent));
                break;
            case 9:
                defaultValue = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_primary_text));
                break;
            case 10:
                defaultValue = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_secondary_text));
                break;
            case 11:
                defaultValue = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_background));
                break;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored value always takes precedence over the resource default.
        return sharedPrefs.getString("key_color_type_" + colorType, defaultValue);
    }

    public static void putColorData(Context context, int colorType, int red, int green, int blue) {
        String colorDataString;

        // Each component is multiplied by 5, so inputs 0 to 51 cover 0 to 255. For example, red
        // 10, green 20 and blue 30 give 50, 100 and 150 and the string "#326496", with no alpha
        // part.
        colorDataString = String.format("#%02x%02x%02x", red * 5, green * 5, blue * 5);
        Logger.d("colorString: " + colorDataString);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("key_color_type_" + colorType, colorDataString);
        editor.apply();
    }

    /**
     * Stores the string exactly as given, with no format check.
     */
    public static void putColorData(Context context, int colorType, String colorDataString) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("key_color_type_" + colorType, colorDataString);
        editor.apply();
    }
}
