/*
 * Robolectric tests of MainActivity as a whole: the two-tab pager, stored colours applied to the
 * bars and tab strip, the storage-permission and missing-storage dialogs, links delivered by VIEW
 * or SEND intents at launch and while running, the quit dialog on a long back press, and ad
 * banners and analytics log lines. Every test starts from phone() in setUp. askForPermission and
 * answer split the permission flow: the first denies the permission and accepts the explanation
 * dialog, and the second returns the system's answer.
 */
package com.dorvotia.videodownbackinaction;

import static com.dorvotia.videodownbackinaction.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.activity.BookmarkActivity;
import com.dorvotia.videodownbackinaction.activity.MainActivity;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The only permission the flow may request; answer checks that nothing else was asked for.
     */
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void setUp() throws Exception {
        phone();
    }

    @Test
    public void launcherShowsBothTabsAndMakesTheRootFolder() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The two leading spaces leave room for the tab icon, which sits as an ImageSpan at the
        // start of a title, as the colour test shows.
        assertEquals("  " + text(R.string.section_browser), pager.getAdapter().getPageTitle(1).toString());
        assertNotNull(activity.findViewById(R.id.list_view));
        assertNotNull(activity.findViewById(R.id.web_view));
        assertTrue(new File(MyUtil.getRootPath(activity)).isDirectory());
        // At the root the title is the root folder's name, which is "Download" here.
        assertEquals("Download", activity.getTitle().toString());
    }

    @Test
    public void tabsAndBarsWearTheStoredColours() {
        // The index is the colour type passed to ColorDataManager. Index 0 is skipped by the loop,
        // and types 2 and 3 keep their defaults. The assertions below map the types as follows: 1
        // is the status bar, 4 the strip background, 5 the icon tint, 6 the current tab's text and
        // 7 the tab indicator.
        String[] colours = {null, "#102030", null, null, "#405060", "#708090", "#a0b0c0", "#d0e0f0"};
        for (int type = 1; type < colours.length; type++) {
            if (colours[type] != null) ColorDataManager.putColorData(app(), type, colours[type]);
        }
        MainActivity activity = launch();
        assertEquals(Color.parseColor("#102030"), activity.getWindow().getStatusBarColor());
        PagerTabStrip strip = activity.findViewById(R.id.strip);
        assertEquals(Color.parseColor("#405060"), ((ColorDrawable) strip.getBackground()).getColor());
        assertEquals(Color.parseColor("#d0e0f0"), strip.getTabIndicatorColor());
        // PagerTabStrip holds the previous, current and next titles in that order, so child 1 is
        // the current tab, which is the file manager at launch.
        TextView current = (TextView) strip.getChildAt(1);
        assertEquals(Color.parseColor("#a0b0c0"), current.getCurrentTextColor());
        assertTrue(current.getText().toString().endsWith(text(R.string.section_file_manager)));
        ImageSpan[] icons = ((Spanned) current.getText()).getSpans(0, 1, ImageSpan.class);
        // PorterDuffColorFilter equality compares colour and mode, so this checks the icon is
        // tinted with type 5 using SRC_IN.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#708090"), PorterDuff.Mode.SRC_IN),
                icons[0].getDrawable().getColorFilter());
        // Ads type left at its default: the banner stand-ins show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_banner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_banner).getVisibility());
    }

    private MainActivity askForPermission() {
        // The permission is denied before launch so the explanation dialog appears; confirming it
        // triggers the request that answer inspects.
        shadowOf(app()).denyPermissions(PERMISSION);
        MainActivity activity = launch();
        press(activity, text(R.string.permission_grant), DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    private static void answer(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{PERMISSION}, request.requestedPermissions);
        // Sends the result back with the same request code the activity used, since the activity
        // matches the reply by that code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    @Test
    public void grantedPermissionReloadsTheFileList() throws Exception {
        MainActivity activity = askForPermission();
        File meanwhile = new File(MyUtil.getRootPath(activity), "meanwhile.mp4");
        // The file is created after launch, so it can appear in the list only if the grant
        // triggers a reload.
        assertTrue(meanwhile.createNewFile());
        // The grant is recorded before the answer, so any later permission check by the activity
        // also sees it.
        shadowOf(app()).grantPermissions(PERMISSION);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(meanwhile, list.getAdapter().getItem(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedPermissionShowsTheErrorThenCloses() {
        MainActivity activity = askForPermission();
        answer(activity, PackageManager.PERMISSION_DENIED);
        // A refusal only shows the error dialog; the activity finishes once that dialog is
        // confirmed.
        assertFalse(activity.isFinishing());
        press(activity, text(R.string.error), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutStorageTheDialogClosesTheApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity activity = launch();
        press(activity, text(R.string.no_sd_card_found), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private static String loaded(Activity activity) {
        // Robolectric's WebView only records loaded URLs, so the last one shows what the activity
        // asked to load.
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void linkOpenedWithTheAppLoadsAtLaunchAndWhileRunning() {
        ActivityController<MainActivity> controller = launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a")));
        MainActivity activity = controller.get();
        assertEquals("https://example.com/a", loaded(activity));

        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.com/b"));
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("https://example.com/b", loaded(activity));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/c")));
        idle();
        assertEquals("https://example.com/c", loaded(activity));
    }

    @Test
    public void linkSharedToTheAppLoadsAtLaunch() {
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.com/shared")).get();
        assertEquals("https://example.com/shared", loaded(activity));
    }

    private static void longPressBackAndAnswer(Activity activity, int button) {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The activity must report the long press as handled, or the quit dialog would not be the
        // reply.
        assertTrue(activity.onKeyLongPress(KeyEvent.KEYCODE_BACK, back));
        press(activity, text(R.string.quit_app), button);
    }

    @Test
    public void longPressOnBackAsksWhetherToQuit() {
        // The same quit behaviour is checked on MainActivity and on a BookmarkActivity built on
        // its own.
        Activity[] screens = {launch(), Robolectric.buildActivity(BookmarkActivity.class).setup().get()};
        for (Activity activity : screens) {
            longPressBackAndAnswer(activity, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(activity.isFinishing());
            longPressBackAndAnswer(activity, DialogInterface.BUTTON_POSITIVE);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void noAdsHidesTheBannersAndScreenViewsAreLogged() {
        // Ads type 0 hides both banners, whereas the default leaves them showing.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("key_ads_type", 0).commit();
        MainActivity noAds = launch();
        assertEquals(View.GONE, noAds.findViewById(R.id.offline_banner).getVisibility());
        assertEquals(View.GONE, noAds.findViewById(R.id.ad_banner).getVisibility());

        Robolectric.buildActivity(BookmarkActivity.class).setup();
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) logs.append(item.msg).append('\n');
        // The whole log is the failure message, so a missing screen name shows what was logged
        // instead.
        assertTrue(logs.toString(), logs.toString().contains(app().getPackageName() + ".activity.MainActivity"));
        assertTrue(logs.toString(), logs.toString().contains(app().getPackageName() + ".activity.BookmarkActivity"));
    }
}
