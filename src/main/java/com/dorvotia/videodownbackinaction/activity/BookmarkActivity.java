/*
 * Hosts the bookmark list fragment and styles the screen from colors read through
 * ColorDataManager: slot 1 colors the action bar, status bar and recent-task card, slot 2 the
 * title, and slot 3 the done icon. Editing is driven by the fragment's editing flag. That flag
 * decides whether the done item is shown and whether back leaves edit mode or closes the screen. A
 * long press on back opens a quit dialog whose answer returns through onDialogAction. onCreate
 * must run before onStart, since onStart sends a screen view through the tracker set in onCreate.
 */
package com.dorvotia.videodownbackinaction.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.dialog.DialogListener;
import com.dorvotia.videodownbackinaction.dialog.MessageDialogFragment;
import com.dorvotia.videodownbackinaction.entity.AnalyticsApplication;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.fragment.BookmarkFragment;
import com.dorvotia.videodownbackinaction.util.Constants;

public class BookmarkActivity extends Activity implements Constants, DialogListener {

	/**
	 * Set in onCreate to either a new instance or the one restored from R.id.container; the menu,
	 * back and done handling all delegate to it.
	 */
	private BookmarkFragment mBookmarkFragment;
    private Tracker mTracker;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

		// The fragment is added only on first creation. On recreation the fragment manager
		// restores the one it already holds, and that one is used.
		if (savedInstanceState == null) {
			mBookmarkFragment = BookmarkFragment.getInstance();
        	getFragmentManager().beginTransaction().add(R.id.container, mBookmarkFragment).commit();
		} else
			mBookmarkFragment = (BookmarkFragment) getFragmentManager().findFragmentById(R.id.container);

		setActionBar();
        setTaskCard();
        setScreenOrientation();

        String colorTitle = ColorDataManager.getColorData(getApplicationContext(), 2);
        // Values longer than seven characters are cut to a six-digit form, so "#FF3F51B5" becomes
        // "#3F51B5" by keeping characters 3 to 8 and dropping the two after the hash.
        if (colorTitle.length() > 7) {colorTitle = "#" + colorTitle.substring(3, 9);}
		// The title is wrapped in an HTML font tag so that Html.fromHtml renders it in the slot 2
		// color.
		String titleHtml = "<font color=\"" + colorTitle + "\">" + getString(R.string.action_bookmark) + "</font>";
		setTitle(Html.fromHtml(titleHtml));

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bookmark, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String colorMenuIcon = ColorDataManager.getColorData(getApplicationContext(), 3);
		MenuItem menuDone = menu.findItem(R.id.action_done);
        // Tints the done icon with the slot 3 color.
        menuDone.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);
        // Shows the done item only while the fragment reports that it is editing.
        menuDone.setVisible(mBookmarkFragment.getEditing());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_done:
			// The fragment handles done itself; super is still called for every item and its
			// result is returned.
			mBookmarkFragment.actionDone();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onBackPressed() {
    	// The first back press while editing only ends edit mode, and a later press then closes
    	// the screen.
    	if (mBookmarkFragment.getEditing()) 
    		mBookmarkFragment.doneEditing();
    	else
    		finish();
    }

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean result = true;
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Ask for confirmation before quitting the app
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(1, R.drawable.ic_common_warning, getString(R.string.quit_app), "");
            messageDialogFragment.setDialogListener(BookmarkActivity.this);
            messageDialogFragment.show(getFragmentManager(), getString(R.string.quit_app));
        } else {
        	// Long presses on other keys keep the default handling.
        	result = super.onKeyLongPress(keyCode, event);
        }
		
		return result;
	}

    @Override
    protected void onStart() {
    	super.onStart();

        // Get an Analytics tracker to report website views, screen views, and exceptions.
        mTracker.setScreenName(getPackageName() + "." + getLocalClassName());
        // This hit sends a screen view with the name of the current activity.
        // A screen name has been set to this tracker, and will be automatically added to this hit.
        // Strongly recommended to add a screen name to every hit.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Closes the screen if a fragment reference exists but is not attached to this activity.
		if (mBookmarkFragment != null && !mBookmarkFragment.isAdded())
			finish();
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
	 * Mengatur warna action bar dan status bar
	 */
	private void setActionBar() {
		String colorActionBar = ColorDataManager.getColorData(getApplicationContext(), 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// The status bar color only shows once the translucent flag is cleared and system bar
			// backgrounds are drawn, so it is applied only from Lollipop on.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor(colorActionBar));
		}

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorActionBar)));
			// The split action bar gets the same background, and the home icon is hidden.
			actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor(colorActionBar)));
            actionBar.setDisplayShowHomeEnabled(false);
        }
	}

    /**
     * Mengatur warna task pada recent task
     */
    private void setTaskCard () {
        // Runs only above Lollipop; it gives the recent-task card the app name, the launcher icon
        // and the slot 1 color.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            String colorActionBar = ColorDataManager.getColorData(getApplicationContext(), 1);
            Bitmap iconLauncher = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getString(R.string.app_name),
                    iconLauncher, Color.parseColor(colorActionBar));
            setTaskDescription(taskDescription);
        }
    }

    /**
     * Mengatur orientasi layar
     */
    private void setScreenOrientation () {
        // The preference defaults to false, which locks the screen to sensor portrait. True allows
        // any orientation the sensor reports.
        boolean isLandscape = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("key_screen_orientation", false);
        if (isLandscape)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

	@Override
	public void onDialogAction(String tag, Object value) {
		// Only results from the quit dialog are acted on. A positive button finishes the screen
		// and moves the task to the back, and any other button does nothing.
		if (tag.equals(getString(R.string.quit_app)))
			if ((Integer) value == Dialog.BUTTON_POSITIVE) {
				finish();
				moveTaskToBack(true);
			}
	}
}
