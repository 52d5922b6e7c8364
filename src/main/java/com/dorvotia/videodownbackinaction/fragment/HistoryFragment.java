/*
 * Shows the stored history from HistoryDataManager as a list on a background color taken from
 * ColorDataManager. Tapping an entry returns its URL to the host activity under
 * "key_selected_history" with RESULT_OK and finishes the activity. actionClear asks for
 * confirmation first, and a positive answer arriving in onDialogAction clears all stored history
 * and rebuilds the list. A static instance is kept until onDestroy, and the ad banner's visibility
 * is chosen from the "key_ads_type" preference on each resume.
 */
package com.dorvotia.videodownbackinaction.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.adapter.HistoryAdapter;
import com.dorvotia.videodownbackinaction.dialog.DialogListener;
import com.dorvotia.videodownbackinaction.dialog.MessageDialogFragment;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.entity.HistoryData;
import com.dorvotia.videodownbackinaction.entity.HistoryDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;

import java.util.List;

import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

public class HistoryFragment extends Fragment implements Constants, DialogListener {

    /**
     * Cleared in onDestroy, so getInstance creates a fresh fragment afterwards.
     */
    private static HistoryFragment sInstance;

    private View mRootView;

    private ImageView mOfflineBanner;

    private AdfurikunLayout mAdBanner;

    private ListView mListView;

    private Activity mActivity;

    private List<HistoryData> mDataList;

    private HistoryAdapter mAdapter;

    /**
     * Returns one shared instance, created on the first call and kept until it is destroyed.
     */
    public static HistoryFragment getInstance() {
        if (null == sInstance) {
            sInstance = new HistoryFragment();
        }
        return sInstance;
    }

    public HistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.fragment_history, container, false);

        mOfflineBanner = (ImageView) mRootView.findViewById(R.id.offline_banner);

        mAdBanner = (AdfurikunLayout) mRootView.findViewById(R.id.ad_banner);

        mListView = (ListView) mRootView.findViewById(R.id.list_view);

        return mRootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The cached activity is used by the click listener, reload and showAd, so they rely on
        // onViewCreated having run.
        mActivity = getActivity();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.putExtra("key_selected_history", mDataList.get(position).url);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();

            }

        });

        String colorBackground = ColorDataManager.getColorData(mActivity, 11);

        mRootView.setBackgroundColor(Color.parseColor(colorBackground));

        // The history is read from storage each time the view is created.
        mDataList = HistoryDataManager.getHistoryData(mActivity);

        mAdapter = new HistoryAdapter(mActivity, mDataList);

        mListView.setAdapter(mAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        showAd();
        mAdBanner.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdBanner.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the banner and clearing the static instance together keeps getInstance from
        // returning this destroyed fragment.
        mAdBanner.destroy();
        sInstance = null;
    }

    /**
     * Empties the old list and adapter, then reads the history again and sets a new adapter, so
     * the list view shows what storage holds after a clear.
     */
    private void reload() {

        mDataList.clear();
        mAdapter.clear();
        mAdapter = null;

        mDataList = HistoryDataManager.getHistoryData(mActivity);
        mAdapter = new HistoryAdapter(mActivity, mDataList);
        mListView.setAdapter(mAdapter);

    }

    public void actionClear() {

        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                1, R.drawable.ic_menu_clear,
                getString(R.string.action_clear), getString(R.string.are_you_sure));
        messageDialogFragment.setDialogListener(this);
        // Shown through this fragment's fragment manager and tagged with the action_clear string,
        // which onDialogAction checks.
        messageDialogFragment.show(getFragmentManager(), getString(R.string.action_clear));

    }

    private void deleteHistory() {

        HistoryDataManager.clearHistoryData(mActivity);

        reload();

    }

    private void showAd() {

        int adsType = PreferenceManager.getDefaultSharedPreferences(mActivity)
                                       .getInt("key_ads_type", 1);

        // Only the value 0 hides both banners; the default 1, or any other value, shows them and
        // starts ad rotation.
        if (adsType == 0) {

            mOfflineBanner.setVisibility(View.GONE);
            mAdBanner.setVisibility(View.GONE);

        } else {

            mOfflineBanner.setVisibility(View.VISIBLE);
            mAdBanner.setVisibility(View.VISIBLE);
            mAdBanner.startRotateAd();

        }

    }

    @Override
    public void onDialogAction(String tag, Object action) {

        if (tag.equals(getString(R.string.action_clear))) {

            int which = (int) action;

            // Only the positive button clears the history; any other button keeps it.
            if (which == DialogInterface.BUTTON_POSITIVE) {

                deleteHistory();

            }

        }

    }

}
