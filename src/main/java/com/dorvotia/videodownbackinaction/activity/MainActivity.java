/*
 * Hosts a two-page swipe screen: page 0 is the file manager fragment and page 1 is the browser
 * fragment, both served by the inner pager adapter. The activity keeps a reference to each
 * fragment, set by the adapter's getItem or filled in on demand, and sends options-menu choices,
 * back presses and incoming shared or viewed URLs to the fragment that fits the current page.
 * Colors read from ColorDataManager are applied to the status bar, action bar, tab strip,
 * recent-task card and menu icons in onCreate and again in onRestart. Startup also checks external
 * storage and write permission, showing MessageDialogFragment dialogs whose results return through
 * onDialogAction, keyed by the dialog tag.
 */
package com.dorvotia.videodownbackinaction.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.dialog.DialogListener;
import com.dorvotia.videodownbackinaction.dialog.MessageDialogFragment;
import com.dorvotia.videodownbackinaction.entity.AnalyticsApplication;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.fragment.BrowserFragment;
import com.dorvotia.videodownbackinaction.fragment.FileManagerFragment;
import com.dorvotia.videodownbackinaction.util.Constants;
import com.dorvotia.videodownbackinaction.util.Logger;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import java.io.File;

/**
 * Implementing DialogListener lets every MessageDialogFragment shown here report back through
 * onDialogAction; the tag given to show() is how the result is told apart.
 */
public class MainActivity extends Activity implements Constants, DialogListener {

    private ViewPager mViewPager;
    /**
     * Both fragment fields stay null until the adapter's getItem, the page-change listener or
     * onPrepareOptionsMenu assigns them.
     */
    private FileManagerFragment mFileManagerFragment;
    private BrowserFragment mBrowserFragment;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private Tracker mTracker;

    /**
     * Held as a field so the load listener can check isLoaded on the same instance it shows.
     */
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ad request starts before the pager exists; loading is asynchronous and the ad is
        // shown from its listener once loaded.
        showInterstitialAd();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int state) {
                // Fills the fragment fields if the pager has not yet created both pages through
                // getItem.
                if (mFileManagerFragment == null)
                    mFileManagerFragment = FileManagerFragment.getInstance();
                if (mBrowserFragment == null)
                    mBrowserFragment = BrowserFragment.getInstance();

                // The current item already equals the newly selected page here, so switching on it
                // gives the same case as the listener's parameter.
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        mFileManagerFragment.setSelected(true);
                        mBrowserFragment.setSelected(false);

                        // setTitle is only called once the fragment is attached to this activity.
                        if (mFileManagerFragment.isAdded())
                            mFileManagerFragment.setTitle();
                        break;
                    case 1:
                        mFileManagerFragment.setSelected(false);
                        mBrowserFragment.setSelected(true);

                        if (mBrowserFragment.isAdded()) {
                            mBrowserFragment.setTitle();

                        }
                        break;
                }

                // The visible menu items depend on the page, so invalidating makes
                // onPrepareOptionsMenu run again for the new page.
                invalidateOptionsMenu();
            }
        });

        // The same five styling calls run again in onRestart, so color and orientation values are
        // re-read whenever the activity comes back from being stopped, such as after
        // SettingsActivity.
        setActionBar();
        setTabBar();
        setOverScroll();
        setTaskCard();
        setScreenOrientation();

        // Without mounted external storage a dialog tagged no_sd_card_found is shown; any action
        // on it makes onDialogAction finish the activity.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    0,
                    R.drawable.ic_common_error,
                    getString(R.string.no_sd_card_found),
                    getString(R.string.no_sd_card_found_message));
            messageDialogFragment.setDialogListener(this);
            messageDialogFragment.show(getFragmentManager(), getString(R.string.no_sd_card_found));
        }

        File rootFolder = new File(MyUtil.getRootPath(getApplicationContext()));
        // mkdir creates only the last folder of the path; if it fails the activity shows a short
        // toast and keeps going.
        if (!rootFolder.exists() && !rootFolder.mkdir()) {
            Toast.makeText(getApplicationContext(), R.string.failed, Toast.LENGTH_SHORT).show();
        }

        // Runtime permission checks exist only from API 23. The dialog cannot be cancelled, and
        // any action on it makes onDialogAction request the permission with code 4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                        0,
                        R.drawable.ic_common_warning,
                        getString(R.string.permission_grant),
                        getString(R.string.permission_grant_message));
                messageDialogFragment.setCancelable(false);
                messageDialogFragment.setDialogListener(this);
                messageDialogFragment.show(getFragmentManager(), getString(R.string.permission_grant));
            }
        }

        // Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // onStart runs after onCreate, so the tracker is set before the screen view is sent.
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // ACTION_SEND takes the URL from EXTRA_TEXT, and ACTION_VIEW takes the data URI as a
        // string. Any other action leaves it null, so nothing happens.
        String receivedUrl = null;

        if (intent.getAction().equals(Intent.ACTION_SEND)) {
            receivedUrl = intent.getStringExtra(Intent.EXTRA_TEXT);

        } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            receivedUrl = intent.getDataString();
        }

        if (receivedUrl != null && !receivedUrl.isEmpty()) {
            Logger.d("receivedUrl: " + receivedUrl);
            // Jumps to the browser page without animation before the URL is loaded.
            mViewPager.setCurrentItem(1, false);
            mBrowserFragment.loadUrl(receivedUrl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Color.parseColor throws IllegalArgumentException if the stored string is not a valid
        // color.
        String colorMenuIcon = ColorDataManager.getColorData(getApplicationContext(), 3);
        MenuItem menuReload = menu.findItem(R.id.action_reload);
        MenuItem menuSettings = menu.findItem(R.id.action_settings);
        MenuItem menuDone = menu.findItem(R.id.action_done);
        MenuItem menuDownload = menu.findItem(R.id.action_download);
        MenuItem menuTools = menu.findItem(R.id.action_tools);

        // SRC_IN paints the color over only the opaque pixels of each icon, keeping its shape and
        // alpha.
        menuReload.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);
        menuSettings.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);
        menuDone.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);
        menuDownload.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);
        menuTools.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);

        // On page 0, reload and settings show while the file manager is not editing, and done
        // shows while it is. Page 1 shows only download and tools.
        switch (mViewPager.getCurrentItem()) {
            case 0:
                if (mFileManagerFragment == null)
                    mFileManagerFragment = FileManagerFragment.getInstance();
                if (mBrowserFragment == null)
                    mBrowserFragment = BrowserFragment.getInstance();

                menuReload.setVisible(!mFileManagerFragment.getEditing());
                menuSettings.setVisible(!mFileManagerFragment.getEditing());
                menuDone.setVisible(mFileManagerFragment.getEditing());
                menuDownload.setVisible(false);
                menuTools.setVisible(false);
                break;
            case 1:
                menuReload.setVisible(false);
                menuSettings.setVisible(false);
                menuDone.setVisible(false);
                menuDownload.setVisible(true);
                menuTools.setVisible(true);
                break;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is forwarded to the fragment whose page offers it. The result always falls
        // through to super, which returns false by default.
        switch (item.getItemId()) {
            case R.id.action_done:
                mFileManagerFragment.actionDone();
                break;
            case R.id.action_clear:
                mBrowserFragment.actionClear();
                break;
            case R.id.action_reload:
                mFileManagerFragment.actionReload();
                break;
            case R.id.action_settings:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                break;
            case R.id.action_download:
                mBrowserFragment.actionDownload();
                break;
            case R.id.action_forward:
                mBrowserFragment.actionForward();
                break;
            case R.id.action_refresh:
                mBrowserFragment.actionRefresh();
                break;
            case R.id.action_home:
                mBrowserFragment.actionHome();
                break;
            case R.id.action_favorite:
                mBrowserFragment.actionFavorite();
                break;
            case R.id.action_bookmark:
                mBrowserFragment.actionBookmark();
                break;
            case R.id.action_history:
                mBrowserFragment.actionHistory();
                break;
            case R.id.action_share:
                mBrowserFragment.actionShare();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // goBack returns false when the fragment has no earlier step to go back to; only then does
        // the back press close the activity.
        switch (mViewPager.getCurrentItem()) {
            case 0:
                if (!mFileManagerFragment.goBack())
                    finish();
                break;
            case 1:
                if (!mBrowserFragment.goBack())
                    finish();
                break;
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long back press opens a quit dialog tagged quit_app with an empty message. Returning
        // true consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1,
                    R.drawable.ic_common_warning,
                    getString(R.string.quit_app),
                    "");
            messageDialogFragment.setDialogListener(this);
            messageDialogFragment.show(getFragmentManager(), getString(R.string.quit_app));

            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 4 is the request code passed to requestPermissions in onDialogAction; the two must
        // match.
        if (requestCode == 4) {
            // An empty result means the request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once write access is granted, the file list is reloaded. On denial, a
                // non-cancellable error dialog is shown, and any action on it finishes the
                // activity.
                mFileManagerFragment.actionReload();

            } else {
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                        0,
                        R.drawable.ic_common_error,
                        getString(R.string.error),
                        getString(R.string.permission_error));
                messageDialogFragment.setCancelable(false);
                messageDialogFragment.setDialogListener(this);
                messageDialogFragment.show(getFragmentManager(), getString(R.string.error));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.heap();

        // Google Analytics: Send a screen view
        mTracker.setScreenName(getPackageName() + "." + getLocalClassName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        setActionBar();
        setTabBar();
        setOverScroll();
        setTaskCard();
        setScreenOrientation();

        // The file list is only refreshed when the fragment is attached and its page is the one on
        // screen.
        if (mFileManagerFragment != null && mFileManagerFragment.isAdded()) {
            if (mViewPager.getCurrentItem() == 0) {
                mFileManagerFragment.setCurrentFolder();
                mFileManagerFragment.actionReload();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When both references are set but either fragment is no longer attached, every page
        // fragment is removed through the adapter.
        if (mFileManagerFragment != null && mBrowserFragment != null) {
            if (!mFileManagerFragment.isAdded() || !mBrowserFragment.isAdded()) {
                mSectionsPagerAdapter.destroyAllItem(mViewPager);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Index 1 of ColorDataManager supplies the color for both the status bar and the action bar,
     * including its split part.
     */
    private void setActionBar() {
        String colorActionBar = ColorDataManager.getColorData(getApplicationContext(), 1);

        // From Lollipop, the translucent-status flag must be cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(colorActionBar));
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorActionBar)));
            actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor(colorActionBar)));
            // Hides the app icon from the action bar.
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void setTabBar() {
        // Text size is 12 scaled pixels and spacing is 50 pixels. Tabs that are not selected are
        // drawn at half opacity.
        PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.strip);
        tabStrip.setDrawFullUnderline(true);
        tabStrip.setNonPrimaryAlpha(0.5f);
        tabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tabStrip.setTextSpacing(50);
        String colorTab = ColorDataManager.getColorData(getApplicationContext(), 4);
        String colorTabTitle = ColorDataManager.getColorData(getApplicationContext(), 6);
        String colorTabIndicator = ColorDataManager.getColorData(getApplicationContext(), 7);
        tabStrip.setBackgroundColor(Color.parseColor(colorTab));
        tabStrip.setTextColor(Color.parseColor(colorTabTitle));
        tabStrip.setTabIndicatorColor(Color.parseColor(colorTabIndicator));

        mSectionsPagerAdapter.getPageTitle(0);
        mSectionsPagerAdapter.getPageTitle(1);
    }

    /**
     * Each call builds a new InterstitialAd and replaces the field, then shows that ad as soon as
     * it has loaded.
     */
    public void showInterstitialAd() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {

            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });
    }

    private void setOverScroll() {
        // Runs only below Lollipop. The platform overscroll glow and edge drawables are looked up
        // by name in the android package, and getIdentifier returns 0 when a name is not found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int idOverscrollGlow = getResources().getIdentifier("overscroll_glow", "drawable", "android");
            MyUtil.getColoredDrawable(getApplicationContext(), idOverscrollGlow, 8);
            int idOverscrollEdge = getResources().getIdentifier("overscroll_edge", "drawable", "android");
            MyUtil.getColoredDrawable(getApplicationContext(), idOverscrollEdge, 8);
        }
    }

    private void setTaskCard() {
        // The check is strictly greater than LOLLIPOP, so this runs from API 22 and skips API 21.
        // The task description sets the app label, launcher icon and action bar color shown in the
        // recent-tasks view.
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            String colorActionBar = ColorDataManager.getColorData(getApplicationContext(), 1);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getString(R.string.app_name), bitmap, Color.parseColor(colorActionBar));
            setTaskDescription(taskDescription);
        }
    }

    private void setScreenOrientation() {
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference defaults to false, which gives SENSOR_PORTRAIT (portrait or upside-down
        // portrait). True gives FULL_SENSOR, which allows all four orientations.
        boolean isLandscape = preferences.getBoolean("key_screen_orientation", false);

        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onDialogAction(String tag, Object type) {
        if (tag.equals(getString(R.string.no_sd_card_found))) {
            finish();

        } else if (tag.equals(getString(R.string.quit_app))) {
            if ((int) type == DialogInterface.BUTTON_POSITIVE) {
                finish();
            }

        } else if (tag.equals(getString(R.string.permission_grant))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Requests the permission under code 4, which onRequestPermissionsResult checks.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            }

        } else if (tag.equals(getString(R.string.error))) {
            finish();
        }
    }

    /**
     * FragmentPagerAdapter keeps page fragments in the FragmentManager and calls getItem only when
     * none exists for a position. The fields are assigned there, so they point to the instances
     * the pager shows.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // A position other than 0 or 1 returns null; getCount keeps the pager to these two.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    mFileManagerFragment = FileManagerFragment.getInstance();
                    fragment = mFileManagerFragment;
                    break;
                case 1:
                    mBrowserFragment = BrowserFragment.getInstance();
                    fragment = mBrowserFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Both ids stay 0 for a position outside 0 and 1.
            int idImage = 0;
            int idText = 0;

            switch (position) {
                case 0:
                    idImage = R.drawable.ic_section_file_manager;
                    idText = R.string.section_file_manager;
                    break;
                case 1:
                    idImage = R.drawable.ic_section_browser;
                    idText = R.string.section_browser;
                    break;
            }

            Drawable image = MyUtil.getColoredDrawable(getApplicationContext(), idImage, 5);
            // Bounds shrink the icon by 10 pixels in each dimension, so a 48 by 48 icon draws at
            // 38 by 38.
            image.setBounds(0, 0, image.getIntrinsicWidth() - 10, image.getIntrinsicHeight() - 10);
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            // The title starts with two spaces. The span below replaces the first space,
            // characters 0 to 1, with the icon, and the second space separates icon from text.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("  " + getString(idText));
            spannableStringBuilder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableStringBuilder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class detaches the fragment, it is also removed in its own
            // transaction, so it leaves the FragmentManager rather than staying detached.
            super.destroyItem(container, position, object);

            Fragment fragment = (Fragment) object;
            FragmentManager fragmentManager = fragment.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }

        public void destroyAllItem(ViewPager container) {
            Object item;

            // instantiateItem returns the fragment already held for each position, or makes a new
            // one through getItem. destroyItem then removes it, so the pager builds fresh
            // fragments the next time it needs them.
            int count = getCount();
            for (int i = 0; i < count; i++) {
                item = instantiateItem(container, i);
                if (item != null) {
                    destroyItem(container, i, item);
                }
            }
        }
    }
}
