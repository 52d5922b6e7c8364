/*
 * Hosts the history list screen: on first creation it adds a new HistoryFragment to the container,
 * and after recreation it takes back the fragment the fragment manager restored, so
 * mHistoryFragment refers to the list on screen. The shared ScreenStyle helpers colour the bars
 * and title, tint the clear icon and report a screen view on each start. The clear menu item is
 * handed to the fragment's actionClear.
 */
package com.dorvotia.videodownbackinaction.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.fragment.HistoryFragment;
import com.dorvotia.videodownbackinaction.util.Constants;

/**
 * Hosts HistoryFragment, which returns the tapped page under "key_selected_history".
 */
public class HistoryActivity extends Activity implements Constants {

    private HistoryFragment mHistoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // After recreation the fragment manager has already re-added the fragment, so adding a
        // second one here would stack two lists in the container.
        if (savedInstanceState == null) {
            mHistoryFragment = HistoryFragment.getInstance();
            getFragmentManager().beginTransaction().add(R.id.container, mHistoryFragment).commit();
        } else {
            mHistoryFragment = (HistoryFragment) getFragmentManager().findFragmentById(R.id.container);
        }

        ScreenStyle.apply(this, R.string.action_history);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ScreenStyle.tintMenuIcon(this, menu.findItem(R.id.action_clear));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, such as the home button, goes only to the superclass call below.
        if (item.getItemId() == R.id.action_clear) {
            mHistoryFragment.actionClear();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenStyle.sendScreenView(this);
    }
}
