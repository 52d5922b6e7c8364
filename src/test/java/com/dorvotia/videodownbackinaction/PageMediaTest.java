/*
 * Robolectric tests of the browser tab's download flow. The Download menu looks up per-host
 * scripts served by AppServer, injects them into the WebView as javascript: URLs, and reads the
 * page's replies from alert() messages prefixed file_title_N= and file_url_N=. The test plays the
 * page by calling the WebChromeClient's onJsAlert itself. If there is no usable answer, default
 * scripts for video, source and audio tags are tried in turn. A found URL opens a download dialog
 * whose confirmation queues a DownloadManager request. browser must run first, because download,
 * asked, alert and title use the activity, web and page fields it sets.
 */
package com.dorvotia.videodownbackinaction;

import static com.dorvotia.videodownbackinaction.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorvotia.videodownbackinaction.activity.MainActivity;
import com.dorvotia.videodownbackinaction.entity.ScriptManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageMediaTest {
    private MainActivity activity;
    private WebView web;
    /**
     * Page URL remembered so asked can reload it after each injected script.
     */
    private String page;

    @Before
    public void setUp() throws Exception {
        phone();
        // Serves one script set for the host site.example; every other host in these tests has
        // none.
        AppServer.serve("{\"scripts\":[{\"host\":\"site.example\",\"title_script\":\"T();\",\"url_script\":\"U();\"}]}");
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private void browser(String url) {
        activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        web = activity.findViewById(R.id.web_view);
        web.loadUrl(page = url);
    }

    /** Taps Download and waits for the page to be asked; returns the URL script it was given. */
    private String download() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_download);
        return asked();
    }

    private String asked() throws Exception {
        // Polls up to 200 times at 50 ms (about 10 s) for a javascript: URL. Sleeping lets
        // off-main-thread work progress, and idle() runs whatever it posts back. If the poll times
        // out, the last URL is returned as is, and the caller's check on its contents fails.
        for (int i = 0; i < 200 && !shadowOf(web).getLastLoadedUrl().startsWith("javascript:"); i++) {
            Thread.sleep(50);
            idle();
        }
        String script = shadowOf(web).getLastLoadedUrl();
        // Reloading the page makes the next poll wait for a new script instead of seeing the old
        // one.
        web.loadUrl(page);
        return script;
    }

    private void alert(String message) {
        // The JsResult's handler ignores confirm and cancel; only the message matters to the app.
        shadowOf(web).getWebChromeClient().onJsAlert(web, page, message, new JsResult(r -> { }) { });
        idle();
    }

    private String title() {
        return ((EditText) dialog(activity, text(R.string.action_download)).findViewById(R.id.edit_text)).getText().toString();
    }

    @Test
    public void downloadMenuRunsSiteScriptsAndQueuesTheAnsweredMedia() throws Exception {
        browser("https://site.example/watch");
        shadowOf(activity).clickMenuItem(R.id.action_download);
        // The preparing dialog shows while the app waits for the page to answer.
        assertNotNull(dialog(activity, text(R.string.preparing_download)));
        String script = asked();
        assertEquals("T();", ScriptManager.getTitleScript(app(), "site.example"));
        assertEquals("U();", ScriptManager.getUrlScript(app(), "site.example"));
        // The host's URL script is wrapped so its result comes back as an alert prefixed with
        // attempt number 1.
        assertTrue(script, script.contains("var result = U();") && script.contains("alert('file_url_1=' + result)"));

        alert("file_title_1=My clip.mp4");
        alert("file_url_1=https://cdn.example/v.mp4");
        assertNull(dialog(activity, text(R.string.preparing_download)));
        // The title answer "My clip.mp4" shows without its extension, but the queued request below
        // keeps the full name as its title.
        assertEquals("My clip", title());
        press(activity, text(R.string.action_download), DialogInterface.BUTTON_POSITIVE);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("https://cdn.example/v.mp4", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        assertEquals("My clip.mp4", shadowOf(shadowOf(manager).getRequest(0)).getTitle().toString());
    }

    @Test
    public void defaultTagScriptsAndThePageAnswers() throws Exception {
        browser("https://plain.example/p");
        String script = download();
        // plain.example has no stored script, so attempt 1 reads the first video tag's src; an
        // empty answer moves on to attempt 2 with the first source tag.
        assertTrue(script, script.contains("getElementsByTagName('video')[0].src") && script.contains("file_url_1="));
        alert("file_url_1=");
        script = asked();
        assertTrue(script, script.contains("getElementsByTagName('source')[0].src") && script.contains("file_url_2="));
        alert("file_title_2=Clip two.mp4");
        alert("file_url_2=https://cdn.example/b.webm");
        assertEquals("Clip two", title());
        press(activity, text(R.string.action_download), DialogInterface.BUTTON_NEGATIVE);

        download();
        alert("file_url_1=");
        // Each empty answer has to be followed by asked() to wait for the next attempt's script
        // before replying to it.
        asked();
        alert("file_url_2=");
        script = asked();
        // The third attempt reads the first audio tag, and its alert prefix carries number 3.
        assertTrue(script, script.contains("getElementsByTagName('audio')[0].src") && script.contains("file_url_3="));
        alert("file_title_3=");
        alert("file_url_3=https://cdn.example/c.mp3");
        // With an empty title, the name comes from the URL's file name without its extension:
        // ".../c.mp3" gives "c".
        assertEquals("c", title());
        press(activity, text(R.string.action_download), DialogInterface.BUTTON_NEGATIVE);

        download();
        alert("file_url_1=");
        asked();
        alert("file_url_2=");
        asked();
        alert("file_url_3=");
        assertNull(dialog(activity, text(R.string.preparing_download)));
        // Once all three attempts come back empty, the preparing dialog closes and a
        // cannot-download toast shows.
        assertEquals(text(R.string.cannot_download), ShadowToast.getTextOfLatestToast());

        download();
        alert("file_title_1=Song.mp3");
        alert("file_url_1=blob:https://plain.example/x");
        assertEquals(text(R.string.cannot_download), ShadowToast.getTextOfLatestToast());
        // A blob: URL is refused with the same toast, and no download dialog opens.
        assertNull(dialog(activity, text(R.string.action_download)));
    }

    @Test
    public void ordinaryPageAlertsLeaveTheDownloadAlone() {
        browser("https://plain.example/p");
        // A page starting to load a media URL opens the download dialog directly, without any
        // script.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://cdn.example/f.mp4", null);
        press(activity, text(R.string.action_download), DialogInterface.BUTTON_NEGATIVE);
        alert("Hello");
        // An alert without the expected prefixes does not reopen the download dialog.
        assertNull(dialog(activity, text(R.string.action_download)));
    }

    @Test
    public void youTubeIsRefusedUnlessVip() throws Exception {
        browser("https://m.youtube.com/watch?v=1");
        shadowOf(activity).clickMenuItem(R.id.action_download);
        // A YouTube page is refused at once, before any preparing dialog.
        assertEquals(text(R.string.cannot_download), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(activity, text(R.string.preparing_download)));

        phone();
        prefs().edit().putBoolean("key_is_vip", true).commit();
        // A fresh activity is launched after the VIP flag is stored, and this time the script is
        // injected.
        browser("https://m.youtube.com/watch?v=1");
        assertTrue(download().contains("file_url_1="));
    }

    @Test
    public void fifthDownloadAsksForReviewAndTenthForPlusOne() throws Exception {
        browser("https://plain.example/p");
        // A stored count of 4 makes this confirmed download the fifth; the count becomes 5 and the
        // review request appears.
        prefs().edit().putInt("key_download_count", 4).commit();
        fileLink();
        press(activity, text(R.string.review_request), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Accepting the review request opens a market: URI with ACTION_VIEW.
        assertEquals("market", store.getData().getScheme());
        assertEquals(5, prefs().getInt("key_download_count", 0));

        // A count of 9 makes the next confirmed download the tenth, which brings up the plus-one
        // request instead.
        prefs().edit().putInt("key_download_count", 9).commit();
        fileLink();
        assertNotNull(dialog(activity, text(R.string.plus_one_request)));
    }

    private void fileLink() {
        // Loading a .mp4 link opens the download dialog straight away, and confirming it counts as
        // one download.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://cdn.example/f.mp4", null);
        press(activity, text(R.string.action_download), DialogInterface.BUTTON_POSITIVE);
    }
}
