/*
 * Robolectric tests that drive the file-manager list of MainActivity over real files and folders
 * created under the app's root folder. They check listing order, the size and date columns, moving
 * into and out of folders, settings applied on reload, every sort order, how a tapped file is
 * opened, and the reactions to DownloadManager broadcasts. setUp prepares the device with phone()
 * and creates the root folder. make builds fixtures and pref stores settings, and both must run
 * before launch() or a reload for the list to see their effect. row, rowText, names and tap read
 * and click the list through its adapter.
 */
package com.dorvotia.videodownbackinaction;

import static com.dorvotia.videodownbackinaction.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.activity.MainActivity;
import com.dorvotia.videodownbackinaction.entity.SearchFileManager;
import com.dorvotia.videodownbackinaction.fragment.FileManagerFragment;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /**
     * Folder from MyUtil.getRootPath; every fixture path given to make is resolved against it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        phone();
        root = new File(MyUtil.getRootPath(app()));
        // The root must exist before make writes directly into it; if it already exists, mkdirs
        // just returns false.
        root.mkdirs();
    }

    /**
     * A negative byte count makes a folder, and zero makes an empty file (c.txt below). The parent
     * must already exist, so "Zeta" has to be made before "Zeta/one.txt". The timestamp is set
     * last because writing the bytes would move it again.
     */
    private File make(String path, int bytes, long modified) throws Exception {
        File file = new File(root, path);
        if (bytes < 0) {
            file.mkdirs();
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[bytes]);
            }
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Integers go through putInt and any other value is cast to Boolean, so only those two types
     * can be passed. commit writes synchronously, so the value is visible to the very next reload
     * or search.
     */
    private static void pref(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putBoolean(key, (Boolean) value);
        }
        editor.commit();
    }

    /**
     * Asks the adapter for a fresh view with no convertView instead of reading laid-out children,
     * so it works whether or not the list has been measured.
     */
    private static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(MainActivity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    /**
     * Assumes every adapter item is a File and collects only the bare names, in display order.
     */
    private static List<String> names(MainActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((File) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * The position doubles as the row id, and idle() lets the posted listing or dialog appear
     * before the caller asserts.
     */
    private static void tap(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        list.performItemClick(row(activity, position), position, position);
        idle();
    }

    @Test
    public void browsesFoldersBackAndLeavesOnSecondBackAtRoot() throws Exception {
        // A fixed epoch time lets the date column be compared with the same formatter the row
        // uses, whatever the device time zone.
        long time = 1_600_000_000_000L;
        make("Zeta", -1, time);
        make("Zeta/one.txt", 1, time);
        make("Zeta/two.txt", 1, time);
        make("alpha", -1, time);
        make(".hidden", -1, time);
        make("b.txt", 5, time);
        MainActivity activity = launch();
        // Folders come first and sort by name ignoring case ("alpha" before "Zeta"), then files.
        // ".hidden" is missing because the hidden-folder setting is off by default.
        assertEquals(Arrays.asList("alpha", "Zeta", "b.txt"), names(activity));
        // A folder row shows its child count: Zeta holds two files, so it reads "2 " plus the item
        // word.
        assertEquals("2 " + text(R.string.item), rowText(activity, 1, R.id.file_size));
        assertEquals("5 B", rowText(activity, 2, R.id.file_size));
        assertEquals(android.text.format.DateFormat.format("yyyy/MM/dd kk:mm", time).toString(),
                rowText(activity, 2, R.id.file_last_modified));

        // Row 1 is Zeta; entering it makes the folder name the title.
        tap(activity, 1);
        assertEquals("Zeta", activity.getTitle().toString());
        assertEquals(Arrays.asList("one.txt", "two.txt"), names(activity));
        activity.onBackPressed();
        assertEquals(root.getName(), activity.getTitle().toString());
        // Row 0 is the empty "alpha" folder, so the empty-folder view shows until back returns to
        // the root.
        tap(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_folder).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_folder).getVisibility());

        backTwiceLeaves(activity);
    }

    @Test
    public void reloadAppliesSettingsAndShowsTheNoticeOnceFilesAreFound() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        // With no files yet, reloading does not raise the may-be-deleted notice.
        assertNull(dialog(activity, text(R.string.may_be_deleted)));

        make(".hidden", -1, 0);
        make("b", -1, 0);
        make("a.txt", 1, 0);
        pref("key_hidden_folder", true);
        pref("key_sort_files", 1);
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        // Hidden folders now show, and sort order 1 reverses names: "b" comes before ".hidden"
        // because '.' sorts below 'b', while the file "a.txt" still comes after both folders.
        assertEquals(Arrays.asList("b", ".hidden", "a.txt"), names(activity));
        // Once the notice is confirmed, a later reload no longer shows it, so it appears only
        // once.
        press(activity, text(R.string.may_be_deleted), DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        assertNull(dialog(activity, text(R.string.may_be_deleted)));
    }

    @Test
    public void sortOrdersKeepFoldersFirst() throws Exception {
        long day = 86_400_000L;
        make("b", -1, day);
        make("A", -1, 3 * day);
        make("a.txt", 2000, 2 * day);
        make("B.txt", 5000, 3 * day);
        make("c.txt", 0, day);
        // Orders 0–3 sort by name ascending, name descending, date ascending and date descending;
        // for example, order 2 puts files at 1, 2 and 3 days as c, a, B. Orders 4–5 sort files by
        // size (0, 2000 and 5000 bytes), and only the files are compared for them.
        String[] orders = {"A b a.txt B.txt c.txt", "b A c.txt B.txt a.txt", "b A c.txt a.txt B.txt",
                "A b B.txt a.txt c.txt", "c.txt a.txt B.txt", "B.txt a.txt c.txt"};
        for (int order = 0; order < orders.length; order++) {
            pref("key_sort_files", order);
            List<String> names = new ArrayList<>();
            // Calls the search directly with no activity, so it picks up the sort setting just
            // written.
            for (File file : SearchFileManager.searchFiles(app(), root.getPath())) {
                names.add(file.getName());
                // The first two entries must be the two folders and the rest plain files, whatever
                // the order.
                assertEquals(names.size() <= 2, file.isDirectory());
            }
            assertEquals(orders[order], String.join(" ", order < 4 ? names : names.subList(2, 5)));
        }
    }

    @Test
    public void firstTapRecommendsThenFilesOpenByType() throws Exception {
        File clip = make("clip.mp4", 1, 0);
        make("notes.qqq", 1, 0);
        MainActivity activity = launch();
        // Names sort clip.mp4 to row 0 and notes.qqq to row 1. The first tap brings up the
        // recommendation dialog, and declining it starts nothing.
        tap(activity, 0);
        press(activity, text(R.string.recommend_Lovelygod), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity, 0);
        assertNull(dialog(activity, text(R.string.recommend_Lovelygod)));
        // On the second tap no dialog appears, and the file opens with ACTION_VIEW, a file URI and
        // the MIME type taken from the .mp4 extension.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(clip), view.getData());
        assertEquals("video/mp4", view.getType());

        tap(activity, 1);
        // An unrecognised extension gets the unknown-file dialog instead of an intent.
        assertNotNull(dialog(activity, text(R.string.unknown_file)));
        press(activity, text(R.string.unknown_file), DialogInterface.BUTTON_POSITIVE);

        // Makes Robolectric fail startActivity when no activity resolves the intent, so the app's
        // activity-not-found dialog shows.
        shadowOf(app()).checkActivities(true);
        tap(activity, 0);
        assertNotNull(dialog(activity, text(R.string.activity_not_found)));
    }

    @Test
    public void downloadCompleteToastsAndRingsWhenSet() throws Exception {
        MainActivity activity = launch();
        FileManagerFragment fragment = FileManagerFragment.getInstance();
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals(text(R.string.complete_downloading), ShadowToast.getTextOfLatestToast());
        // With the ringtone setting off, only the toast appears and the fragment never creates a
        // ringtone.
        assertNull(field(fragment, "mRingtone"));

        pref("key_ringtone", true);
        // Registers a 5000 ms clip with no preparation delay for the default notification sound,
        // so the shadow media player can prepare it. The ring stream is also given a nonzero
        // volume.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        Ringtone ringtone = field(fragment, "mRingtone");
        assertTrue(ringtone.isPlaying());
        // The clip lasts 5000 ms, yet playback has stopped after 3 seconds, so the stop comes from
        // the app rather than the end of the sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ringtone.isPlaying());
        // One toast per broadcast, both with and without the ringtone.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void notificationTapListsUnfinishedDownloadsAndCancelsTheTicked() throws Exception {
        MainActivity activity = launch();
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // One request per status; only the successful one should be left out of the cancel list.
        int[] states = {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_SUCCESSFUL,
                DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_FAILED};
        long[] ids = new long[4];
        for (int i = 0; i < 4; i++) {
            ids[i] = manager.enqueue(new DownloadManager.Request(Uri.parse("https://example.com/" + i))
                    .setTitle("t" + i));
            shadowOf(shadow.getRequest(ids[i])).setStatus(states[i]);
        }
        app().sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        String tag = text(R.string.cancel_download);
        ListView list = dialog(activity, tag).findViewById(R.id.list_view);
        // The successful t1 is skipped, leaving t0, t2 and t3 in enqueue order.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(Arrays.asList("t0", "t2", "t3"), Arrays.asList(list.getAdapter().getItem(0),
                list.getAdapter().getItem(1), list.getAdapter().getItem(2)));
        // Ticks rows 0 and 2, which are t0 and t3.
        for (int position : new int[]{0, 2}) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        press(activity, tag, DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the two ticked requests, leaving the running t2 and the successful
        // t1.
        assertEquals(2, shadow.getRequestCount());
        assertNull(shadow.getRequest(ids[0]));
        assertNotNull(shadow.getRequest(ids[2]));
        assertNull(shadow.getRequest(ids[3]));
    }
}
