/*
 * Drives the browser tab of MainActivity under Robolectric by calling its WebViewClient and
 * WebChromeClient callbacks directly through ShadowWebView, then checks what the app shows, loads,
 * records or queues. setUp only resets the device, so each test calls open() itself, after writing
 * any preferences it needs in place at launch. Timed updates in the app are reached with pass(),
 * which advances the main looper's clock. Dialogs are found by the tag given by their string
 * resource, and download requests are read back from the shadow DownloadManager.
 */
package com.dorvotia.videodownbackinaction;

import static com.dorvotia.videodownbackinaction.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dorvotia.videodownbackinaction.activity.MainActivity;
import com.dorvotia.videodownbackinaction.entity.BlacklistManager;
import com.dorvotia.videodownbackinaction.entity.HistoryDataManager;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String CLIP = "https://host.example/dir/clip.mp4";
    private MainActivity activity;
    private WebView web;
    private ShadowWebView shadow;
    /**
     * Read once in open(); the tests call its callbacks the way the WebView would.
     */
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        phone();
    }

    /**
     * Edits the app's default shared preferences, where the browser's key_* settings live; callers
     * must commit.
     */
    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app()).edit();
    }

    /** Launches the app and selects the browser tab. */
    private void open() {
        activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        web = activity.findViewById(R.id.web_view);
        shadow = shadowOf(web);
        client = shadow.getWebViewClient();
    }

    /**
     * Advances the main looper's clock by whole seconds and runs every task that falls due in that
     * time; the title and progress-bar checks below depend on this.
     */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private EditText titleField() {
        return dialog(activity, text(R.string.action_download)).findViewById(R.id.edit_text);
    }

    /**
     * Fills the download dialog's title field and presses its positive button; the dialog must
     * already be showing.
     */
    private void answer(String title) {
        titleField().setText(title);
        press(activity, text(R.string.action_download), BUTTON_POSITIVE);
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    @Test
    public void homeForwardRefreshBackTitleAndProgress() {
        open();
        // The first load after launch is the default_home_url resource.
        assertEquals(text(R.string.default_home_url), shadow.getLastLoadedUrl());

        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        WebChromeClient chrome = shadow.getWebChromeClient();
        // At 100 percent, once a second has passed, the bar is hidden.
        chrome.onProgressChanged(web, 100);
        pass(1);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // A page start followed by 40 percent makes the bar visible again, showing that progress.
        client.onPageStarted(web, "https://a.example/", null);
        chrome.onProgressChanged(web, 40);
        pass(1);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Two history entries are pushed so that back and forward have pages to move between.
        shadow.pushEntryToHistory("https://a.example/");
        shadow.pushEntryToHistory("https://b.example/");
        client.onPageFinished(web, "https://b.example/");
        // The title does not change at onPageFinished itself; it becomes the URL only after a
        // second has passed.
        assertNotEquals("https://b.example/", activity.getTitle().toString());
        pass(1);
        assertEquals("https://b.example/", activity.getTitle().toString());

        // Back moves the WebView to a.example, and the menu's forward returns it to b.example.
        activity.onBackPressed();
        assertEquals("https://a.example/", web.getUrl());
        menu(R.id.action_forward);
        assertEquals("https://b.example/", web.getUrl());
        menu(R.id.action_refresh);
        assertEquals(1, shadow.getReloadInvocations());
        // The home action loads key_home_page even though it is written after launch, so the
        // preference is read when the action runs.
        prefs().putString("key_home_page", "https://home.example/").commit();
        menu(R.id.action_home);
        assertEquals("https://home.example/", shadow.getLastLoadedUrl());

        // This back returns to a.example, the first page, where Device.backTwiceLeaves then needs
        // two more backs to finish.
        activity.onBackPressed();
        backTwiceLeaves(activity);
    }

    @Test
    public void fileAddressAsksTitleThenQueuesDownloadWithHeaders() {
        open();
        // The cookie is set for the clip URL so that it can come back as the Cookie header.
        CookieManager.getInstance().setCookie(CLIP, "k=v");
        // A page whose URL names an .html file opens no dialog; the .mp4 address opens one whose
        // title is the file name without its extension.
        client.onPageStarted(web, "https://host.example/dir/page.html", null);
        assertNull(dialog(activity, text(R.string.action_download)));
        client.onPageStarted(web, CLIP, null);
        assertEquals("clip", titleField().getText().toString());
        // A blank title is refused: the dialog stays up and nothing is queued.
        answer("  ");
        assertTrue(dialog(activity, text(R.string.action_download)).isShowing());
        assertEquals(0, downloads().getRequestCount());

        // The file goes into the app's root folder, named by the typed title plus the URL's
        // extension. The headers are Cookie, Referer (the page shown) and User-Agent, in that
        // order.
        answer("My clip");
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(CLIP, request.getUri().toString());
        assertEquals(new File(MyUtil.getRootPath(activity), "My clip.mp4").getPath(),
                request.getDestination().getPath());
        assertEquals(Arrays.asList(Pair.create("Cookie", "k=v"), Pair.create("Referer", web.getUrl()),
                Pair.create("User-Agent", web.getSettings().getUserAgentString())), request.getRequestHeaders());
    }

    @Test
    public void longPressedLinkTitleRulesAndHeadersTurnedOff() {
        // All three request-header preferences are off, so the request below must carry no
        // headers.
        prefs().putBoolean("key_request_cookie", false).putBoolean("key_request_referer", false)
                .putBoolean("key_request_ua", false).commit();
        open();
        // A long press on a hit of unknown type opens nothing.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        shadow.getOnLongClickListener().onLongClick(web);
        assertNull(dialog(activity, text(R.string.action_download)));

        // For a link, the prefilled title is decoded from the URL path: %20 becomes a space, and
        // the query, the fragment and the .MP3 extension are left out.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "https://h.example/a%20b.MP3?x=1.zip#f"));
        shadow.getOnLongClickListener().onLongClick(web);
        assertEquals("a b", titleField().getText().toString());
        String x54 = new String(new char[54]).replace('\0', 'x');
        // The typed title is two leading escapes, then "a", then backslash, slash, colon,
        // asterisk, question mark, quote, less-than, greater-than and bar, then 60 x's. The stored
        // title drops the two escapes, swaps each of the nine characters for the one listed in the
        // assertion, and keeps only 54 x's. That is 64 characters before the link's upper-case
        // .MP3.
        answer("\uD83D\uDE00a\\/:*?\"<>|" + x54 + "xxxxxx");
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals("a\uFF3C\uFF0F\uFF1A\uFF0A\uFF1F\uFF02\uFF1C\uFF1E\uFF5C" + x54 + ".MP3",
                request.getTitle().toString());
        assertTrue(request.getRequestHeaders().isEmpty());
    }

    @Test
    public void wifiOnlyAndDisabledDownloadManagerGiveTheirDialogs() {
        // With wifi-only on and no Wi-Fi network set in the shadow, a clip address shows
        // not_connected_wifi instead of the download dialog.
        prefs().putBoolean("key_wifi_only", true).commit();
        open();
        client.onPageStarted(web, CLIP, null);
        assertNotNull(dialog(activity, text(R.string.not_connected_wifi)));
        assertNull(dialog(activity, text(R.string.action_download)));

        // Once a connected Wi-Fi network is active, the same address opens the download dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        client.onPageStarted(web, CLIP, null);
        assertNotNull(dialog(activity, text(R.string.action_download)));

        // With the download provider package disabled (phone() installed it), the app shows
        // download_manager_disabled instead.
        activity.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                COMPONENT_ENABLED_STATE_DISABLED, 0);
        client.onPageStarted(web, CLIP, null);
        assertNotNull(dialog(activity, text(R.string.download_manager_disabled)));
    }

    @Test
    public void clearEmptiesWebDataOnlyOnYesAndShareViewsThePage() {
        open();
        // The page is the home page loaded at launch; finishing it and passing a second records
        // exactly one history entry.
        String page = web.getUrl();
        CookieManager.getInstance().setCookie(page, "k=v");
        client.onPageFinished(web, page);
        pass(1);
        assertEquals(1, HistoryDataManager.getHistoryData(activity).size());

        // No keeps both history and the cookie; Yes removes both and clears the WebView cache.
        menu(R.id.action_clear);
        press(activity, text(R.string.action_clear), BUTTON_NEGATIVE);
        assertEquals(1, HistoryDataManager.getHistoryData(activity).size());
        assertNotNull(CookieManager.getInstance().getCookie(page));
        menu(R.id.action_clear);
        press(activity, text(R.string.action_clear), BUTTON_POSITIVE);
        assertTrue(HistoryDataManager.getHistoryData(activity).isEmpty());
        assertNull(CookieManager.getInstance().getCookie(page));
        assertTrue(shadow.wasClearCacheCalled());

        // Share starts an ACTION_VIEW intent whose data is the current page.
        menu(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals(page, share.getDataString());
    }

    @Test
    public void blacklistedHostsAreNotLoadedAndIntentLinksOpenTheirAppElseFallback() throws Exception {
        // AppServer gets a JSON blacklist naming bad.example. The loop waits up to about ten
        // seconds for BlacklistManager to report that host, then idle runs any posted work.
        AppServer.serve("{\"blacklist\":[{\"host\":\"bad.example\"}]}");
        open();
        for (int i = 0; i < 100 && !BlacklistManager.isBlacklist(activity, "bad.example"); i++) {
            Thread.sleep(100);
        }
        idle();
        // shouldOverrideUrlLoading returns true for the blacklisted host, so the WebView does not
        // load it, and false for any other host.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://bad.example/x"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://good.example/x"));

        // An intent: link for the zxing scheme in package com.scan, carrying a URL-encoded
        // browser_fallback_url.
        String link = "intent://scan/#Intent;scheme=zxing;package=com.scan;"
                + "S.browser_fallback_url=https%3A%2F%2Ffb.example%2F;end";
        // With no app to handle the link, its fallback address is decoded and loaded in the
        // WebView, and no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals("https://fb.example/", shadow.getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An activity in com.scan that accepts VIEW with the DEFAULT and BROWSABLE categories for
        // the zxing scheme lets the same link start it, with the zxing scheme and the link's host
        // and path as data.
        ComponentName scan = new ComponentName("com.scan", "com.scan.Scan");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(scan);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("zxing");
        packages.addIntentFilterForActivity(scan, filter);
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals("zxing://scan/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fileNameOfALink() {
        // getFileNameFromUrl decodes the last path segment and ignores the query and fragment,
        // even when they hold extensions of their own; a path ending in "/", no path at all, or
        // null each give null.
        assertEquals("a b.mp4", MyUtil.getFileNameFromUrl("https://h.example/d/a%20b.mp4?q=c.zip#e.mp3"));
        assertNull(MyUtil.getFileNameFromUrl("https://h.example/d/"));
        assertNull(MyUtil.getFileNameFromUrl("https://h.example"));
        assertNull(MyUtil.getFileNameFromUrl(null));
        // getFileType gives 0 for index.html and for a bare "mp4" with no dot. It reads the last
        // extension regardless of case, so a.b.MP4 gives 2.
        assertEquals(0, MyUtil.getFileType("index.html"));
        assertEquals(0, MyUtil.getFileType("mp4"));
        assertEquals(2, MyUtil.getFileType("a.b.MP4"));
        assertEquals(3, MyUtil.getFileType("a.m4a"));
        assertEquals(6, MyUtil.getFileType("a.apk"));
    }
}
