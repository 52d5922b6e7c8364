/*
 * Drives the settings screen the way a user would and checks both the stored preference and its
 * effect back on the main screen. setUp launches MainActivity as a launcher would, opens settings
 * through its menu, stops the main activity and builds SettingsActivity from the intent that was
 * really fired. Tests then tap preference rows, act on the dialogs they open, and read the default
 * SharedPreferences or ColorDataManager. backToMain finishes settings and brings the same main
 * activity back, so it comes after every settings step of a test. Device, launching, dialog
 * lookup, button presses and string lookups come from the static import of Device.
 */
package com.dorvotia.videodownbackinaction;

import static com.dorvotia.videodownbackinaction.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerTabStrip;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.activity.MainActivity;
import com.dorvotia.videodownbackinaction.activity.SettingsActivity;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept as a controller rather than an activity so backToMain can restart and resume this same
     * instance after settings closes.
     */
    private ActivityController<MainActivity> main;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        phone();
        // On a phone the public folders (Download, Movies...) lie in the external storage folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        main = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Clicking the menu item only records the start request in the shadow, which is why the
        // intent is fetched and checked by class name, not followed automatically.
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped to match being covered by settings; backToMain calls
        // restart(), which needs this stopped state.
        main.pause().stop();
        // setup() takes the activity through create, start, resume and visible, so the preference
        // fragment is in place before any tap.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Tests read these with fallbacks (-1, null, the flipped default) that a real write must
     * replace, so a missing write fails the assertion.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Taps the row of the setting item, as a user does. */
    private void tap(String key) {
        // The fragment is looked up in R.id.container each call, so a tap always sees the current
        // list.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the preference object for the key; if no row holds
            // it, the loop ends and fail reports the key.
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail(key);
    }

    /** Taps a row of the list in the dialog shown under that tag. */
    private void row(String tag, int position) {
        ListView list = dialog(settings, tag).findViewById(R.id.list_view);
        // The item id passed is the position itself, which is what these dialogs' lists are
        // clicked with here.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void drag(AlertDialog dialog, int bar, int progress) {
        SeekBar seekBar = dialog.findViewById(bar);
        seekBar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly
        // as when a finger lets go; the colour checks come after this.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    private MainActivity backToMain() {
        // Settings is finished first so main can come back to the front; after this the settings
        // activity is no longer usable in the same test.
        settings.finish();
        main.restart().resume();
        idle();
        return main.get();
    }

    @Test
    public void homePageIsPrefilledStoredAndLoadedByHome() throws Exception {
        tap("key_home_page");
        EditText edit = dialog(settings, "key_home_page").findViewById(R.id.edit_text);
        // The dialog opens prefilled with the default home URL; the spaces around the new address
        // show that the stored value is trimmed.
        assertEquals(text(R.string.default_home_url), edit.getText().toString());
        edit.setText("  https://example.org/start  ");
        press(settings, "key_home_page", DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://example.org/start", prefs().getString("key_home_page", null));

        // An emptied field keeps the page stored before.
        tap("key_home_page");
        edit = dialog(settings, "key_home_page").findViewById(R.id.edit_text);
        assertEquals("https://example.org/start", edit.getText().toString());
        // A field holding only a space counts as empty, so the earlier address must survive.
        edit.setText(" ");
        press(settings, "key_home_page", DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://example.org/start", prefs().getString("key_home_page", null));

        MainActivity activity = backToMain();
        shadowOf(activity).clickMenuItem(R.id.action_home);
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://example.org/start", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void destinationFolderClimbsToStorageAndBecomesTheRoot() throws Exception {
        // Movies gets one file so the main list later has exactly one row to check.
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        assertTrue(new File(movies, "clip.mp4").createNewFile());
        String storage = Environment.getExternalStorageDirectory().getPath();

        tap("key_destination_folder");
        AlertDialog dialog = dialog(settings, "key_destination_folder");
        TextView path = dialog.findViewById(R.id.folder_path);
        assertEquals(MyUtil.getRootPath(settings), path.getText().toString());
        // Two back presses: the first climbs from the root to external storage, the second tries
        // to go above it and must leave the path unchanged.
        for (int press = 0; press < 2; press++) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(storage, path.getText().toString());
        }
        // Back stops at external storage with a toast and leaves the dialog open.
        assertEquals(text(R.string.only_internal_storage), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ListView list = dialog.findViewById(R.id.list_view);
        // The dialog's private mFileList gives the row order, so the index of Movies is taken from
        // it instead of being guessed.
        List<File> folders = field(settings.getFragmentManager().findFragmentByTag("key_destination_folder"), "mFileList");
        int index = folders.indexOf(movies);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
        assertEquals(movies.getPath(), path.getText().toString());
        press(settings, "key_destination_folder", DialogInterface.BUTTON_POSITIVE);
        assertEquals(movies.getPath(), MyUtil.getRootPath(settings));

        MainActivity activity = backToMain();
        // Once Movies is the root, the main screen titles itself with the folder name and lists
        // its single file.
        assertEquals("Movies", activity.getTitle().toString());
        ListView files = activity.findViewById(R.id.list_view);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals(new File(movies, "clip.mp4"), files.getAdapter().getItem(0));
    }

    @Test
    public void listItemsStoreTheTappedRow() {
        tap("key_sort_files");
        // Six sort choices; tapping the last one stores its position 5 and closes the dialog,
        // which dialog then reports as null.
        assertEquals(6, ((ListView) dialog(settings, "key_sort_files").findViewById(R.id.list_view)).getAdapter().getCount());
        row("key_sort_files", 5);
        assertEquals(5, prefs().getInt("key_sort_files", -1));
        assertNull(dialog(settings, "key_sort_files"));

        tap("key_ads_type");
        row("key_ads_type", 0);
        assertEquals(0, prefs().getInt("key_ads_type", -1));
        // The ads list is reopened for each choice, since a tapped row closes the dialog.
        tap("key_ads_type");
        row("key_ads_type", 1);
        assertEquals(1, prefs().getInt("key_ads_type", -1));
    }

    @Test
    public void checkBoxesToggleTheirKeyAndOrientationTurnsTheScreens() {
        // keys and defaults are parallel arrays; each tap must flip the stored value away from its
        // default, and the key is the assertion message.
        String[] keys = {"key_hidden_folder", "key_show_thumbnails", "key_wifi_only", "key_ringtone",
                "key_request_cookie", "key_request_referer", "key_request_ua", "key_screen_orientation"};
        boolean[] defaults = {false, true, false, false, true, true, true, false};
        for (int i = 0; i < keys.length; i++) {
            tap(keys[i]);
            assertEquals(keys[i], !defaults[i], prefs().getBoolean(keys[i], defaults[i]));
        }
        // The last key turned orientation on, so the main screen asks for full sensor rotation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, backToMain().getRequestedOrientation());
    }

    @Test
    public void barsEditEachColourAndEveryScreenUsesIt() {
        tap("key_color_type_1");
        AlertDialog dialog = dialog(settings, "key_color_type_1");
        SeekBar red = dialog.findViewById(R.id.red_seek_bar);
        // Each bar holds a channel divided by 5: type 1 defaults to #ff1976d2, so red 0x19 = 25
        // gives 5 and blue 0xd2 = 210 gives 42.
        assertEquals(0x19 / 5, red.getProgress());
        assertEquals(0xd2 / 5, ((SeekBar) dialog.findViewById(R.id.blue_seek_bar)).getProgress());
        drag(dialog, R.id.red_seek_bar, 51);
        drag(dialog, R.id.green_seek_bar, 0);
        drag(dialog, R.id.blue_seek_bar, 10);
        // Progress 51, 0 and 10 become channels 255, 0 and 50, that is 0xffff0032.
        assertEquals(0xffff0032, ((ColorDrawable) dialog.findViewById(R.id.palette).getBackground()).getColor());
        assertEquals(String.format(text(R.string.rgb), 255, 0, 50),
                ((TextView) dialog.findViewById(R.id.rgb)).getText().toString());
        // The colour is already stored while dragging, before the positive button; the button is
        // followed by the status bar taking it.
        assertEquals("#ff0032", ColorDataManager.getColorData(settings, 1));
        press(settings, "key_color_type_1", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xffff0032, settings.getWindow().getStatusBarColor());

        // Each item edits its own colour type.
        for (int type = 2; type <= 11; type++) {
            tap("key_color_type_" + type);
            drag(dialog(settings, "key_color_type_" + type), R.id.green_seek_bar, type);
            press(settings, "key_color_type_" + type, DialogInterface.BUTTON_POSITIVE);
            // Stored values after an edit are #rrggbb, so characters 3 to 5 are green; type 2 gets
            // progress 2, green 10, "0a".
            assertEquals(String.format("%02x", type * 5), ColorDataManager.getColorData(settings, type).substring(3, 5));
        }

        MainActivity activity = backToMain();
        assertEquals(0xffff0032, activity.getWindow().getStatusBarColor());
        PagerTabStrip strip = activity.findViewById(R.id.strip);
        // The strip uses colour type 4: its default #ff1e88e5 with green set to 4 * 5 = 20 (0x14)
        // gives 0xff1e14e1.
        assertEquals(0xff1e14e1, ((ColorDrawable) strip.getBackground()).getColor());
    }

    @Test
    public void resetColorsAfterConfirmationBringsTheDefaultsBack() {
        // Twelve slots so types 1 to 11 index directly; slot 0 stays unused.
        String[] defaults = new String[12];
        for (int type = 1; type <= 11; type++) {
            defaults[type] = ColorDataManager.getColorData(settings, type);
            ColorDataManager.putColorData(settings, type, 1, 2, 3);
        }
        tap("key_reset_colors");
        press(settings, "key_reset_colors", DialogInterface.BUTTON_NEGATIVE);
        // putColorData takes bar values and multiplies them by 5 (1, 2, 3 give 05, 0a, 0f), and
        // the negative button keeps them.
        assertEquals("#050a0f", ColorDataManager.getColorData(settings, 1));
        tap("key_reset_colors");
        press(settings, "key_reset_colors", DialogInterface.BUTTON_POSITIVE);
        for (int type = 1; type <= 11; type++) {
            assertEquals(defaults[type], ColorDataManager.getColorData(settings, type));
        }
    }

    @Test
    public void colourRules() {
        String[] defaults = {"#ff1976d2", "#ffffffff", "#ffffffff", "#ff1e88e5", "#ffffffff", "#ffffffff",
                "#ffffc107", "#ffff5722", "#ff212121", "#ff757575", "#fffafafa"};
        for (int type = 1; type <= 11; type++) {
            assertEquals(defaults[type - 1], ColorDataManager.getColorData(app(), type));
        }
        // Types run 1 to 11; type 12 has no colour and gives null.
        assertNull(ColorDataManager.getColorData(app(), 12));
        ColorDataManager.putColorData(app(), 3, 51, 0, 2);
        // Defaults carry an alpha pair but a stored colour does not: 51, 0, 2 give #ff000a.
        assertEquals("#ff000a", ColorDataManager.getColorData(app(), 3));
    }
}
