/*
 * Shows the app's settings. The activity adds one SettingsFragment, styles the screen and reports
 * it, while the fragment maps each clicked preference key to one of the app's dialog fragments,
 * with itself as the listener. The answer returns through onDialogAction with the key as the tag.
 * That tag decides whether the answer goes to the default shared preferences or to
 * ColorDataManager. After every answer the bars, title and list background are restyled, so colour
 * changes show without leaving the screen.
 */
package com.dorvotia.videodownbackinaction.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.dialog.DialogListener;
import com.dorvotia.videodownbackinaction.dialog.EditColorsDialogFragment;
import com.dorvotia.videodownbackinaction.dialog.EditTextDialogFragment;
import com.dorvotia.videodownbackinaction.dialog.ListPreferenceDialogFragment;
import com.dorvotia.videodownbackinaction.dialog.MessageDialogFragment;
import com.dorvotia.videodownbackinaction.dialog.SelectFolderDialogFragment;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;

import java.io.File;
import java.util.Arrays;

/**
 * Shows R.xml.preference_screen. Check boxes store themselves; every other item opens the app's
 * own dialog, which is shown with the item's key as its tag, and its answer is stored under it.
 */
public class SettingsActivity extends Activity implements Constants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Skipped after recreation, because the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment()).commit();

        ScreenStyle.apply(this, R.string.action_settings);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenStyle.sendScreenView(this);
    }

    /**
     * The fragment is a static nested class so that the framework can recreate it from its class
     * name.
     */
    public static class SettingsFragment extends PreferenceFragment implements DialogListener {

        // Colour types 1 to 11, as ColorDataManager numbers them
        private static final int[] PALETTES = {R.drawable.ic_palette_01, R.drawable.ic_palette_02,
                R.drawable.ic_palette_03, R.drawable.ic_palette_04, R.drawable.ic_palette_05,
                R.drawable.ic_palette_06, R.drawable.ic_palette_07, R.drawable.ic_palette_08,
                R.drawable.ic_palette_09, R.drawable.ic_palette_10, R.drawable.ic_palette_11};
        /**
         * Index i holds the default for colour type i + 1, so the reset loop writes type 1 from
         * default_action_bar through type 11 from default_background; the order alone ties each
         * default to its type.
         */
        private static final int[] DEFAULT_COLORS = {R.color.default_action_bar, R.color.default_title,
                R.color.default_menu_icon, R.color.default_tab, R.color.default_tab_icon,
                R.color.default_tab_title, R.color.default_tab_indicator, R.color.default_accent,
                R.color.default_primary_text, R.color.default_secondary_text, R.color.default_background};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_screen);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Colour type 11 is the background colour, the same one CustomDialogBuilder paints
            // dialogs with.
            view.setBackgroundColor(Color.parseColor(ColorDataManager.getColorData(getActivity(), 11)));
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Each comparison below calls equals on the literal, so a preference without a key
            // falls through every branch to the default handling.
            String key = preference.getKey();
            // String.valueOf turns a missing title into the text "null" rather than throwing.
            String title = String.valueOf(preference.getTitle());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            DialogFragment dialogFragment = null;

            if ("key_home_page".equals(key)) {
                EditTextDialogFragment fragment = EditTextDialogFragment.newInstance(R.drawable.ic_settings_home_page,
                        title, getString(R.string.enter_home_page_url),
                        preferences.getString(key, getString(R.string.default_home_url)));
                fragment.setDialogListener(this);
                dialogFragment = fragment;
            } else if ("key_destination_folder".equals(key)) {
                // This title lets the dialog climb up to external storage.
                SelectFolderDialogFragment fragment = SelectFolderDialogFragment.newInstance(
                        R.drawable.ic_settings_destination_folder, getString(R.string.destination_folder),
                        getString(R.string.save_here), getString(R.string.cancel));
                fragment.setDialogListener(this);
                dialogFragment = fragment;
            } else if ("key_sort_files".equals(key)) {
                // Positions 0 to 5 are SearchFileManager's sort orders.
                ListPreferenceDialogFragment fragment = ListPreferenceDialogFragment.newInstance(
                        R.drawable.ic_settings_sort_files, title, Arrays.asList(
                                getString(R.string.file_name_asc), getString(R.string.file_name_desc),
                                getString(R.string.file_last_modified_asc), getString(R.string.file_last_modified_desc),
                                getString(R.string.file_size_asc), getString(R.string.file_size_desc)));
                fragment.setDialogListener(this);
                dialogFragment = fragment;
            } else if ("key_ads_type".equals(key)) {
                // Position 0 stores 0 (no ads), position 1 stores 1 (banners).
                ListPreferenceDialogFragment fragment = ListPreferenceDialogFragment.newInstance(
                        R.drawable.ic_settings_ads_type, title, Arrays.asList(
                                getString(R.string.ads_type_no), getString(R.string.ads_type_banner)));
                fragment.setDialogListener(this);
                dialogFragment = fragment;
            } else if ("key_reset_colors".equals(key)) {
                MessageDialogFragment fragment = MessageDialogFragment.newInstance(1, R.drawable.ic_settings_reset_colors,
                        title, getString(R.string.reset_colors_message));
                fragment.setDialogListener(this);
                dialogFragment = fragment;
            } else if (key != null && key.startsWith("key_color_type_")) {
                // For example, "key_color_type_4" gives 4, which opens with palette PALETTES[3];
                // the suffix has to be a number from 1 to 11 to fit the array.
                int colorType = Integer.parseInt(key.substring("key_color_type_".length()));
                EditColorsDialogFragment fragment = EditColorsDialogFragment.newInstance(colorType,
                        PALETTES[colorType - 1], title);
                fragment.setDialogListener(this);
                dialogFragment = fragment;
            }

            // Keys without a dialog, such as check boxes, go to PreferenceFragment's own handling.
            if (dialogFragment == null) {
                return super.onPreferenceTreeClick(preferenceScreen, preference);
            }
            // The key becomes the fragment tag, which is what onDialogAction switches on when the
            // answer comes back.
            dialogFragment.show(getFragmentManager(), key);
            return true;
        }

        @Override
        public void onDialogAction(String tag, Object action) {
            // The type of action depends on the tag: a String for the home page, a File for the
            // folder, and an Integer for the lists and the reset.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

            if (tag.equals("key_home_page")) {
                String homePage = (String) action;
                // An empty answer keeps the home page stored before.
                if (!homePage.isEmpty()) {
                    editor.putString(tag, homePage);
                }
            } else if (tag.equals("key_destination_folder")) {
                editor.putString(tag, ((File) action).getPath());
            } else if (tag.equals("key_sort_files") || tag.equals("key_ads_type")) {
                // The list position is stored as is, so choosing the third sort entry stores 2.
                editor.putInt(tag, (Integer) action);
            } else if (tag.equals("key_reset_colors") && (Integer) action == DialogInterface.BUTTON_POSITIVE) {
                for (int i = 0; i < DEFAULT_COLORS.length; i++) {
                    ColorDataManager.putColorData(getActivity(), i + 1,
                            String.format("#%1$x", getResources().getColor(DEFAULT_COLORS[i])));
                }
            }
            // One apply covers every branch; the colour reset bypasses this editor, so its edit
            // stays empty.
            editor.apply();

            // A colour edit or reset shows on this screen at once.
            ScreenStyle.apply(getActivity(), R.string.action_settings);
            // The list background uses colour type 11 again, since a reset or a colour edit may
            // have changed it.
            getView().setBackgroundColor(Color.parseColor(ColorDataManager.getColorData(getActivity(), 11)));
        }
    }
}
