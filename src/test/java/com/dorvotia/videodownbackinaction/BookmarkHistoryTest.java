/*
 * Exercises the bookmark and history features end to end under Robolectric. The browser tab of
 * MainActivity saves bookmarks and records visited pages, BookmarkActivity and HistoryActivity
 * list them, and a tapped row comes back as an activity result that the browser loads. Before each
 * test, setUp resets the device through Device.phone and opens the browser tab, so the fields main
 * and web point at a newly launched activity. Helpers build list rows straight from the adapter
 * and answer dialogs found by their tag, which is the text of the string resource that opened
 * them. The last test pins the stored string format and the history cap.
 */
package com.dorvotia.videodownbackinaction;

import static com.dorvotia.videodownbackinaction.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.activity.BookmarkActivity;
import com.dorvotia.videodownbackinaction.activity.HistoryActivity;
import com.dorvotia.videodownbackinaction.activity.MainActivity;
import com.dorvotia.videodownbackinaction.entity.BookmarkData;
import com.dorvotia.videodownbackinaction.entity.BookmarkDataManager;
import com.dorvotia.videodownbackinaction.entity.HistoryData;
import com.dorvotia.videodownbackinaction.entity.HistoryDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;

@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

    private MainActivity main;
    private WebView web;

    /**
     * Page 1 of the pager is the browser tab; idle runs the work the page change posted before the
     * WebView is looked up.
     */
    @Before
    public void setUp() throws Exception {
        phone();
        main = launch();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        web = main.findViewById(R.id.web_view);
    }

    /**
     * Asks the adapter for a new row view with nothing to recycle, so the text read is what the
     * adapter binds right now, with no layout pass needed.
     */
    private static String row(ListView list, int position, int textId) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(textId)).getText().toString();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.list_view);
    }

    /**
     * A freshly bound row is passed as the clicked view, with the position also used as the id;
     * idle then runs whatever the item click listener posted, such as finishing the screen.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * The dialog must already be showing under tag, or dialog returns null and this throws.
     */
    private static void answer(Activity activity, String tag, String text) {
        ((EditText) dialog(activity, tag).findViewById(R.id.edit_text)).setText(text);
        press(activity, tag, BUTTON_POSITIVE);
    }

    /** Opens the screen the menu item starts, taps a row and hands its answer back to the browser. */
    private ActivityController<? extends Activity> openAndTap(int menuId, Class<? extends Activity> screen, int request, int position) {
        // The menu click must start the screen for a result; the asserted class and request code
        // (1 for bookmarks and 2 for history in the tests below) tie the returned result to that
        // request.
        shadowOf(main).clickMenuItem(menuId);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        // Builds the screen from the same intent the browser started, so any extras it carries
        // reach the screen.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, started.intent).setup();
        Activity activity = controller.get();
        tap(list(activity), position);
        assertTrue(activity.isFinishing());
        // An unrelated page is loaded first, so a later getLastLoadedUrl equal to the row's URL
        // can only come from the returned result.
        web.loadUrl("https://other.example/");
        // receiveResult hands the screen's result code and intent to MainActivity's
        // onActivityResult, as if the screen had closed.
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        idle();
        return controller;
    }

    @Test
    public void favoriteStoresBookmarkAndBookmarkScreenOpensIt() {
        web.loadUrl("https://a.example/page");
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        // The favorite dialog's tag is the label of the action that opened it.
        String tag = text(R.string.action_favorite);
        // WebView under Robolectric titles the page with its URL.
        assertEquals("https://a.example/page",
                ((EditText) dialog(main, tag).findViewById(R.id.edit_text)).getText().toString());
        // A title of a single space is refused: nothing is stored, and the dialog is still there
        // for the next answer.
        answer(main, tag, " ");
        assertTrue(BookmarkDataManager.getBookmarkData(main).isEmpty());
        answer(main, tag, "Mine");
        List<BookmarkData> stored = BookmarkDataManager.getBookmarkData(main);
        assertEquals(1, stored.size());
        assertEquals("Mine", stored.get(0).title);

        // Row 0 is the only bookmark; its URL comes back under key_selected_bookmark and the
        // browser loads it.
        Activity screen = openAndTap(R.id.action_bookmark, BookmarkActivity.class, 1, 0).get();
        assertEquals("https://a.example/page",
                shadowOf(screen).getResultIntent().getStringExtra("key_selected_bookmark"));
        assertEquals("https://a.example/page", shadowOf(web).getLastLoadedUrl());
    }

    private static BookmarkData bookmark(String id, String title) {
        BookmarkData data = new BookmarkData();
        data.id = id;
        data.title = title;
        data.url = "https://" + title + ".example/";
        return data;
    }

    @Test
    public void bookmarkEditModeRenamesSelectsDeletesAndLeaves() {
        BookmarkDataManager.putBookmarkData(main, bookmark("bookmark_id_1", "one"));
        BookmarkDataManager.putBookmarkData(main, bookmark("bookmark_id_2", "two"));
        // Builds the screen directly rather than through the menu, since this test only looks at
        // the list and its edit controls.
        ActivityController<BookmarkActivity> controller = Robolectric.buildActivity(BookmarkActivity.class,
                new Intent(main, BookmarkActivity.class)).setup();
        BookmarkActivity screen = controller.get();
        ListView list = list(screen);
        View panel = screen.findViewById(R.id.control_panel);
        TextView count = screen.findViewById(R.id.selected_bookmark_count);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("one", row(list, 0, R.id.bookmark_title));

        // The listener gets a null view and position 1, so the screen must work from the position
        // alone; the second bookmark, "two", becomes the selected one.
        Runnable longPress = () -> {
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            idle();
        };
        longPress.run();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("1 / 2 selected", count.getText().toString());
        screen.findViewById(R.id.control_rename).performClick();
        String rename = text(R.string.control_rename);
        assertEquals("two", ((EditText) dialog(screen, rename).findViewById(R.id.edit_text)).getText().toString());
        // Confirming the rename writes the new title both to storage and to the row, and it also
        // leaves edit mode, which hides the control panel.
        answer(screen, rename, "Renamed");
        assertEquals("Renamed", BookmarkDataManager.getBookmarkData(screen).get(1).title);
        assertEquals("Renamed", row(list, 1, R.id.bookmark_title));
        assertEquals(View.GONE, panel.getVisibility());

        longPress.run();
        // Select all and deselect all move the count between 2 / 2 and 0 / 2; with nothing
        // selected, delete is disabled.
        screen.findViewById(R.id.control_select_all).performClick();
        assertEquals("2 / 2 selected", count.getText().toString());
        screen.findViewById(R.id.control_deselect_all).performClick();
        assertEquals("0 / 2 selected", count.getText().toString());
        assertFalse(screen.findViewById(R.id.control_delete).isEnabled());
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals(View.GONE, panel.getVisibility());

        longPress.run();
        // Back while editing only leaves edit mode; the screen stays open.
        screen.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(screen.isFinishing());

        longPress.run();
        String delete = text(R.string.control_delete);
        screen.findViewById(R.id.control_delete).performClick();
        // No keeps both bookmarks; Yes removes the selected second one, leaving "one" as the only
        // row.
        press(screen, delete, BUTTON_NEGATIVE);
        assertEquals(2, BookmarkDataManager.getBookmarkData(screen).size());
        screen.findViewById(R.id.control_delete).performClick();
        press(screen, delete, BUTTON_POSITIVE);
        assertEquals(1, BookmarkDataManager.getBookmarkData(screen).size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("one", row(list, 0, R.id.bookmark_title));
    }

    /**
     * The test calls onPageFinished itself, then advances the looper 1.1 seconds, just past the
     * one-second delay after which the browser tests see a finished page recorded.
     */
    private void visit(String url) {
        web.loadUrl(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void visitedPagesAreRecordedListedOpenedAndCleared() throws Exception {
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 0 is not the browser tab, and a page that finishes while it is shown leaves history
        // empty.
        pager.setCurrentItem(0);
        visit("https://unseen.example/");
        assertTrue(HistoryDataManager.getHistoryData(main).isEmpty());
        pager.setCurrentItem(1);
        visit("https://one.example/");
        // The ids are second-based and taken from the wall clock.
        long second = Calendar.getInstance().getTimeInMillis() / 1000;
        while (Calendar.getInstance().getTimeInMillis() / 1000 == second) Thread.sleep(20);
        visit("https://two.example/");
        List<HistoryData> stored = HistoryDataManager.getHistoryData(main);
        assertEquals(2, stored.size());
        // Entries come back oldest first: one.example at index 0 and two.example at index 1, the
        // row tapped below.
        assertEquals("https://one.example/", stored.get(0).url);

        ActivityController<? extends Activity> screen = openAndTap(R.id.action_history, HistoryActivity.class, 2, 1);
        assertEquals("https://two.example/",
                shadowOf(screen.get()).getResultIntent().getStringExtra("key_selected_history"));
        assertEquals("https://two.example/", shadowOf(web).getLastLoadedUrl());
        // The finished screen is torn down before the menu starts a new HistoryActivity.
        screen.pause().stop().destroy();

        shadowOf(main).clickMenuItem(R.id.action_history);
        // getNextStartedActivity returns the intent from the menu click just made, and the second
        // screen is built from it.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        String clear = text(R.string.action_clear);
        shadowOf(history).clickMenuItem(R.id.action_clear);
        // No leaves both rows; Yes empties the list and storage.
        press(history, clear, BUTTON_NEGATIVE);
        assertEquals(2, list(history).getAdapter().getCount());
        shadowOf(history).clickMenuItem(R.id.action_clear);
        press(history, clear, BUTTON_POSITIVE);
        assertEquals(0, list(history).getAdapter().getCount());
        assertTrue(HistoryDataManager.getHistoryData(main).isEmpty());
    }

    @Test
    public void rotatedBookmarkAndHistoryScreensKeepTheirLists() {
        BookmarkDataManager.putBookmarkData(main, bookmark("bookmark_id_1", "one"));
        // recreate destroys and rebuilds the activity the way a rotation does, and the rebuilt
        // screen must not finish itself.
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().recreate().get();
        assertFalse(bookmarks.isFinishing());
        // Long-pressing row 0 after the rebuild enters edit mode, so the back press only leaves
        // it; this works only if the rebuilt list still holds the bookmark.
        list(bookmarks).getOnItemLongClickListener().onItemLongClick(list(bookmarks), null, 0, 0);
        bookmarks.onBackPressed();
        assertFalse(bookmarks.isFinishing());

        // After being rebuilt, HistoryActivity must still answer its clear menu item with a
        // dialog.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().recreate().get();
        shadowOf(history).clickMenuItem(R.id.action_clear);
        assertNotNull(dialog(history, text(R.string.action_clear)));
    }

    @Test
    public void storedFormatReadsBackInIdOrderAndHistoryKeepsTheNewest100() {
        // bookmark_id_2 is stored before bookmark_id_1, so reading them back in id order shows
        // that reads sort by id rather than by insertion.
        BookmarkDataManager.putBookmarkData(main, bookmark("bookmark_id_2", "b"));
        BookmarkData noUrl = bookmark("bookmark_id_1", "a");
        noUrl.url = "";
        BookmarkDataManager.putBookmarkData(main, noUrl);
        // Each bookmark is stored in the bookmark_data preferences under its id, as id, title and
        // URL joined by the #&@@&# separator.
        assertEquals("bookmark_id_2#&@@&#b#&@@&#https://b.example/",
                main.getSharedPreferences("bookmark_data", 0).getString("bookmark_id_2", null));
        List<BookmarkData> bookmarks = BookmarkDataManager.getBookmarkData(main);
        // An empty URL survives the round trip as an empty string, and bookmark_id_1 is read
        // first.
        assertEquals("", bookmarks.get(0).url);
        assertEquals("b", bookmarks.get(1).title);

        // Stores 101 entries, history_id_100 to history_id_200; every suffix has three digits, so
        // text order matches number order.
        for (int i = 100; i <= 200; i++) {
            HistoryData data = new HistoryData();
            data.id = "history_id_" + i;
            data.title = "t";
            data.url = "u" + i;
            HistoryDataManager.putHistoryData(main, data);
        }
        List<HistoryData> history = HistoryDataManager.getHistoryData(main);
        // Only 100 entries are kept; the oldest, history_id_100, is dropped, so index 0 is
        // history_id_101 and index 99 holds u200.
        assertEquals(100, history.size());
        assertEquals("history_id_101", history.get(0).id);
        assertEquals("u200", history.get(99).url);
    }
}
