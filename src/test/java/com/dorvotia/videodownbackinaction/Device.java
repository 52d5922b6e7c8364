package com.dorvotia.videodownbackinaction;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.dorvotia.videodownbackinaction.activity.MainActivity;
import com.dorvotia.videodownbackinaction.fragment.BookmarkFragment;
import com.dorvotia.videodownbackinaction.fragment.BrowserFragment;
import com.dorvotia.videodownbackinaction.fragment.FileManagerFragment;
import com.dorvotia.videodownbackinaction.fragment.HistoryFragment;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Sets the device as a phone has it, and runs the app's screens and dialogs as a user does.
 */
public final class Device {

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Mounted storage, the storage permission granted, the download manager installed, and the
     * app's screen singletons forgotten, as after a fresh start of the process.
     */
    public static void phone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app().getPackageManager()).installPackage(downloads);
        for (Class<?> type : new Class<?>[]{FileManagerFragment.class, BrowserFragment.class,
                BookmarkFragment.class, HistoryFragment.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Started from the launcher. */
    public static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown under that tag, or null. */
    public static AlertDialog dialog(Activity activity, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog shown under that tag. */
    public static void press(Activity activity, String tag, int button) {
        dialog(activity, tag).getButton(button).performClick();
        idle();
    }

    /** At a tab's first page: the first back shows tap_again and stays, the second leaves. */
    public static void backTwiceLeaves(Activity activity) {
        activity.onBackPressed();
        Assert.assertEquals(text(R.string.tap_again), ShadowToast.getTextOfLatestToast());
        Assert.assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Assert.assertTrue(activity.isFinishing());
    }

    public static String text(int id) {
        return app().getString(id);
    }

    /** A private field of the app's object, read as a user's eye reads the screen. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
