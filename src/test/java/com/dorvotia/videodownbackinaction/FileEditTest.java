/*
 * Tests the file manager tab, FileManagerFragment, under Robolectric. Each test writes real files
 * and folders under MyUtil.getRootPath and launches MainActivity, then long-presses, taps, uses
 * the edit-mode controls and answers dialogs. Results are checked both on disk and in the list,
 * whose rows come from the adapter of the fragment singleton that Device.phone resets before each
 * test. Every file holds its own name as content, so copy and rename checks can compare contents
 * without extra fixtures. assertCopied polls the disk for up to ten seconds before it compares.
 */
package com.dorvotia.videodownbackinaction;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.dorvotia.videodownbackinaction.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.dorvotia.videodownbackinaction.activity.MainActivity;
import com.dorvotia.videodownbackinaction.fragment.FileManagerFragment;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileEditTest {

    private MainActivity activity;
    private File root;

    @Before
    public void setUp() throws Exception {
        phone();
    }

    /** Makes the files (a name ending in "/" is a folder; a file holds its name), then launches. */
    private void start(String... names) throws Exception {
        // Folders are made with mkdirs and must not exist yet, so a folder has to be listed before
        // anything inside it. A file's missing parent folders are made along the way, so "d/f.mp4"
        // also makes d.
        root = new File(MyUtil.getRootPath(app()));
        for (String name : names) {
            File file = new File(root, name);
            if (name.endsWith("/")) {
                assertTrue(file.mkdirs());
            } else {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), name.getBytes());
            }
        }
        activity = launch();
    }

    /**
     * Reads views of the fragment that getInstance returns.
     */
    private View view(int id) {
        return FileManagerFragment.getInstance().getView().findViewById(id);
    }

    private ListView list() {
        return (ListView) view(R.id.list_view);
    }

    /**
     * Names in adapter order; every adapter item is a File.
     */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(((File) list().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * The name must be shown; otherwise indexOf gives -1 and the adapter is asked for row -1.
     */
    private View row(String name) {
        int p = shown().indexOf(name);
        return list().getAdapter().getView(p, null, list());
    }

    /**
     * A row counts as checked when the check_mark view in a freshly bound row is visible.
     */
    private boolean checked(String name) {
        return row(name).findViewById(R.id.check_mark).getVisibility() == View.VISIBLE;
    }

    private void longPress(String name) {
        int p = shown().indexOf(name);
        // A freshly bound row is passed as the view, with its position also used as the id.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(name), p, p);
        idle();
    }

    private void tap(String name) {
        int p = shown().indexOf(name);
        list().performItemClick(row(name), p, p);
        idle();
    }

    private void control(int id) {
        view(id).performClick();
        idle();
    }

    private String count() {
        return ((TextView) view(R.id.selected_file_count)).getText().toString();
    }

    private EditText field(String tag) {
        return dialog(activity, tag).findViewById(R.id.edit_text);
    }

    private void type(String tag, String text) {
        field(tag).setText(text);
        press(activity, tag, BUTTON_POSITIVE);
    }

    private String message(String tag) {
        return ((TextView) dialog(activity, tag).findViewById(R.id.message)).getText().toString();
    }

    /**
     * Builds a new menu and runs the activity's create and prepare callbacks on it, so visibility
     * reflects the edit state at the moment of the call.
     */
    private boolean menuShows(int id) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(id).isVisible();
    }

    /**
     * Edit mode shows the control panel, hides the offline and ad banners, shows done and hides
     * reload and settings; outside edit mode each of these is reversed.
     */
    private void assertEditing(boolean editing) {
        assertEquals(editing ? View.VISIBLE : View.GONE, view(R.id.control_panel).getVisibility());
        assertEquals(editing ? View.GONE : View.VISIBLE, view(R.id.offline_banner).getVisibility());
        assertEquals(editing ? View.GONE : View.VISIBLE, view(R.id.ad_banner).getVisibility());
        assertEquals(editing, menuShows(R.id.action_done));
        assertEquals(!editing, menuShows(R.id.action_reload));
        assertEquals(!editing, menuShows(R.id.action_settings));
    }

    @Test
    public void longPressEntersEditModeAndDoneOrBackLeavesIt() throws Exception {
        start("a.txt", "b.txt", "d/");
        assertEditing(false);
        longPress("b.txt");
        assertEditing(true);
        assertTrue(checked("b.txt"));
        assertFalse(checked("a.txt"));
        // One of three entries selected reads "1 / 3 selected", and folder d counts as an entry.
        assertEquals("1 / 3 selected", count());

        shadowOf(activity).clickMenuItem(R.id.action_done);
        idle();
        assertEditing(false);
        assertFalse(checked("b.txt"));

        longPress("a.txt");
        assertEditing(true);
        // Back while editing leaves edit mode instead of closing the activity.
        activity.onBackPressed();
        idle();
        assertEditing(false);
        assertFalse(activity.isFinishing());
        // Folder d is listed before the files, which follow by name.
        assertEquals(Arrays.asList("d", "a.txt", "b.txt"), shown());
    }

    @Test
    public void tapsSelectAllAndDeselectAllKeepTheCount() throws Exception {
        start("a.txt", "b.txt", "d/");
        longPress("a.txt");
        // In edit mode a tap toggles selection. Tapping d makes two selected and disables rename,
        // which is enabled only with one; tapping a.txt again unselects it.
        tap("d");
        assertEquals("2 / 3 selected", count());
        assertFalse(view(R.id.control_rename).isEnabled());
        tap("a.txt");
        assertFalse(checked("a.txt"));
        assertEquals("1 / 3 selected", count());
        assertTrue(view(R.id.control_rename).isEnabled());
        control(R.id.control_select_all);
        assertEquals("3 / 3 selected", count());
        assertTrue(checked("a.txt") && checked("b.txt") && checked("d"));
        // Deselect all keeps edit mode on, with delete disabled at zero selected.
        control(R.id.control_deselect_all);
        assertEquals("0 / 3 selected", count());
        assertFalse(checked("a.txt") || checked("b.txt") || checked("d"));
        assertFalse(view(R.id.control_delete).isEnabled());
        assertEditing(true);
    }

    @Test
    public void newFolderIsMadeAndBadOrTakenNamesAreRefused() throws Exception {
        String tag = text(R.string.control_new_folder);
        start("a.txt", "d/");
        longPress("a.txt");
        control(R.id.control_new_folder);
        assertEquals("", field(tag).getText().toString());
        // A name containing "/" and "?" is refused: no folder is made and a bad_folder_name dialog
        // shows. After OK, the new-folder dialog is back with the typed text.
        type(tag, "x/y?");
        assertFalse(new File(root, "x").exists());
        press(activity, text(R.string.bad_folder_name), BUTTON_POSITIVE);
        assertEquals("x/y?", field(tag).getText().toString());
        // A name already taken by folder d opens the error dialog with the file_same_name message;
        // dismissing it keeps the activity open.
        type(tag, "d");
        assertEquals(text(R.string.file_same_name), message(text(R.string.error)));
        press(activity, text(R.string.error), BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());

        control(R.id.control_new_folder);
        // Surrounding spaces are trimmed, giving folder "new", which is listed after d among the
        // folders; making it also ends edit mode.
        type(tag, " new ");
        assertTrue(new File(root, "new").isDirectory());
        assertEquals(Arrays.asList("d", "new", "a.txt"), shown());
        assertEditing(false);
    }

    @Test
    public void renameIsPrefilledAndBadOrTakenNamesAreRefused() throws Exception {
        String tag = text(R.string.control_rename);
        start("a.txt", "b.txt");
        longPress("a.txt");
        control(R.id.control_rename);
        // The rename field starts with the selected name.
        assertEquals("a.txt", field(tag).getText().toString());
        // "a:b.txt" is refused with bad_file_name, and taking b.txt fails with file_same_name
        // while a.txt keeps its content.
        type(tag, "a:b.txt");
        press(activity, text(R.string.bad_file_name), BUTTON_POSITIVE);
        assertEquals("a:b.txt", field(tag).getText().toString());
        type(tag, "b.txt");
        assertEquals(text(R.string.file_same_name), message(text(R.string.error)));
        assertEquals("a.txt", new String(Files.readAllBytes(new File(root, "a.txt").toPath())));

        control(R.id.control_rename);
        // Renaming to c.txt moves the file with its content, "a.txt", and the list re-sorts to
        // b.txt, c.txt.
        type(tag, "c.txt");
        assertFalse(new File(root, "a.txt").exists());
        assertEquals("a.txt", new String(Files.readAllBytes(new File(root, "c.txt").toPath())));
        assertEquals(Arrays.asList("b.txt", "c.txt"), shown());
    }

    @Test
    public void moveGoesIntoTheTappedFolder() throws Exception {
        String tag = text(R.string.control_move);
        start("a.txt", "b.txt", "d/", "d/e/");
        // With a.txt and b.txt selected, the first row of the move dialog's folder list is entered
        // twice, going from the root into d and then into d/e, and OK moves both files there.
        longPress("a.txt");
        tap("b.txt");
        control(R.id.control_move);
        ListView folders = dialog(activity, tag).findViewById(R.id.list_view);
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        press(activity, tag, BUTTON_POSITIVE);
        assertTrue(new File(root, "d/e/a.txt").isFile() && new File(root, "d/e/b.txt").isFile());
        assertEquals(Arrays.asList("d"), shown());
    }

    /**
     * Waits up to 100 rounds of 100 ms for the file to exist with the expected length, then
     * compares the content. A copy of a.txt, for example, holds the 5 bytes "a.txt".
     */
    private void assertCopied(String name, String content) throws Exception {
        File file = new File(root, name);
        for (int i = 0; i < 100 && !(file.isFile() && file.length() == content.length()); i++) {
            Thread.sleep(100);
        }
        assertEquals(content, new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void copiesGetCopyBeforeTheExtension() throws Exception {
        String tag = text(R.string.control_copy);
        start("a.txt", "n", "d/f.mp4");
        // With a.txt, n and folder d selected, each copy gets "-copy" before the extension, or at
        // the end when there is none. The copy of a folder takes its contents along, and the
        // originals stay.
        longPress("a.txt");
        tap("n");
        tap("d");
        control(R.id.control_copy);
        press(activity, tag, BUTTON_POSITIVE);
        assertCopied("a-copy.txt", "a.txt");
        assertCopied("n-copy", "n");
        assertCopied("d-copy/f.mp4", "d/f.mp4");
        assertTrue(new File(root, "a.txt").isFile());

        // A second copy of a.txt, made while a-copy.txt exists, becomes a-copy-copy.txt.
        longPress("a.txt");
        control(R.id.control_copy);
        press(activity, tag, BUTTON_POSITIVE);
        assertCopied("a-copy-copy.txt", "a.txt");
    }

    @Test
    public void shareSendsTheFileOrAllFiles() throws Exception {
        start("a.txt", "d/b.mp4");
        longPress("a.txt");
        // A single selected file is shared through a chooser wrapping ACTION_SEND, typed
        // text/plain, with the file's URI as EXTRA_STREAM.
        control(R.id.control_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(Uri.fromFile(new File(root, "a.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Adding folder d switches the share to ACTION_SEND_MULTIPLE; the folder is replaced by
        // the file inside it, so exactly two URIs are sent.
        tap("d");
        control(R.id.control_share);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(streams.contains(Uri.fromFile(new File(root, "a.txt"))));
        assertTrue(streams.contains(Uri.fromFile(new File(root, "d/b.mp4"))));
        assertEquals(2, streams.size());
    }

    @Test
    public void deleteAsksAndYesDeletesFoldersRecursively() throws Exception {
        String tag = text(R.string.control_delete);
        start("a.txt", "d/e/f.txt", "g.txt");
        longPress("a.txt");
        tap("d");
        // No deletes nothing; Yes removes a.txt and folder d with its nested folder and file,
        // leaving only g.txt shown.
        control(R.id.control_delete);
        press(activity, tag, BUTTON_NEGATIVE);
        assertTrue(new File(root, "a.txt").exists() && new File(root, "d/e/f.txt").exists());
        control(R.id.control_delete);
        press(activity, tag, BUTTON_POSITIVE);
        assertFalse(new File(root, "a.txt").exists() || new File(root, "d").exists());
        assertEquals(Arrays.asList("g.txt"), shown());
    }
}
