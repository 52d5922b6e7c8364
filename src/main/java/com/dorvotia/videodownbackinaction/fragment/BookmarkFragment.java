/*
 * Shows the saved bookmarks in a list themed with colors from ColorDataManager, and lets the user
 * either pick one bookmark or edit the set. Outside editing, a tap returns the bookmark's URL to
 * the host activity and finishes it. A long press enters editing, where taps toggle selections
 * kept by BookmarkAdapter and a control panel offers rename, delete, select all and deselect all.
 * Rename and delete go through dialogs whose answers come back in onDialogAction, matched by the
 * tag each dialog was shown with. Every change is written through BookmarkDataManager, and reload
 * then rebuilds the list and leaves editing mode.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.adapter.BookmarkAdapter;
import com.dorvotia.videodownbackinaction.dialog.DialogListener;
import com.dorvotia.videodownbackinaction.dialog.EditTextDialogFragment;
import com.dorvotia.videodownbackinaction.dialog.MessageDialogFragment;
import com.dorvotia.videodownbackinaction.entity.BookmarkData;
import com.dorvotia.videodownbackinaction.entity.BookmarkDataManager;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;

import java.util.List;

import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

public class BookmarkFragment extends Fragment implements Constants, DialogListener {

    /**
     * Cleared in onDestroy, so getInstance builds a fresh fragment once the old one is gone.
     */
    private static BookmarkFragment sInstance;

    private View mRootView;

    private ImageView mOfflineBanner;

    private AdfurikunLayout mAdBanner;

    private ListView mListView;

    private View mControlPanel;

    private TextView mOnePoint;

    private TextView mSelectedBookmarkCount;

    private Button mControlRename;

    private Button mControlDelete;

    private Button mControlSelectAll;

    private Button mControlDeselectAll;

    private Activity mActivity;

    /**
     * The list the adapter shows; the adapter's selected positions are indexes into it.
     */
    private List<BookmarkData> mDataList;

    private BookmarkAdapter mAdapter;

    /**
     * True while the control panel is shown and taps change the selection instead of picking a
     * bookmark.
     */
    private boolean mEditing;

    /**
     * Holds the text placed in the rename dialog, set from the bookmark's current title each time
     * the dialog opens.
     */
    private String mEnteredText;

    /**
     * Returns one shared instance, created on the first call; later calls return the same
     * fragment until it is destroyed.
     */
    public static BookmarkFragment getInstance() {
        if (null == sInstance) {
            sInstance = new BookmarkFragment();
        }
        return sInstance;
    }

    public BookmarkFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_bookmark, container, false);

        mOfflineBanner = (ImageView) mRootView.findViewById(R.id.offline_banner);

        mAdBanner = (AdfurikunLayout) mRootView.findViewById(R.id.ad_banner);

        mListView = (ListView) mRootView.findViewById(R.id.list_view);

        mControlPanel = mRootView.findViewById(R.id.control_panel);

        mOnePoint = (TextView) mControlPanel.findViewById(R.id.one_point);

        mSelectedBookmarkCount = (TextView) mControlPanel.findViewById(R.id.selected_bookmark_count);

        mControlRename = (Button) mControlPanel.findViewById(R.id.control_rename);

        mControlDelete = (Button) mControlPanel.findViewById(R.id.control_delete);

        mControlSelectAll = (Button) mControlPanel.findViewById(R.id.control_select_all);

        mControlDeselectAll = (Button) mControlPanel.findViewById(R.id.control_deselect_all);

        return mRootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The activity is cached here and used by every listener, dialog and reload, so those
        // paths assume onViewCreated has already run.
        mActivity = getActivity();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mEditing) {

                    // The check mark's visibility, as the adapter drew it, decides whether this
                    // tap removes or adds the position; notifyDataSetChanged then redraws the
                    // mark.
                    ImageView checkMark = (ImageView) view.findViewById(R.id.check_mark);

                    if (checkMark.getVisibility() == View.VISIBLE) {
                        mAdapter.removeSelectedPosition(position);
                    } else {
                        mAdapter.addSelectedPosition(position);
                    }

                    mAdapter.notifyDataSetChanged();
                    resetControlPanel();

                } else {

                    // Outside editing, the tapped bookmark's URL goes back under
                    // "key_selected_bookmark" with RESULT_OK, and the host activity closes.
                    Intent intent = new Intent();
                    intent.putExtra("key_selected_bookmark", mDataList.get(position).url);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();

                }

            }

        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the first long press starts editing and selects its row; later long presses
                // are consumed without change. Returning true stops the same gesture from also
                // firing a normal click.
                if (!mEditing) {

                    mEditing = true;
                    mControlPanel.setVisibility(View.VISIBLE);
                    mAdapter.addSelectedPosition(position);
                    mAdapter.notifyDataSetChanged();
                    resetControlPanel();
                    // Makes the activity rebuild its options menu, so the menu can follow the
                    // editing state.
                    mActivity.invalidateOptionsMenu();

                }

                return true;

            }

        });

        mControlRename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onClickRename();

            }

        });

        mControlDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onClickDelete();

            }

        });

        mControlSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onClickSelectAll();

            }

        });

        mControlDeselectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onClickDeselectAll();

            }

        });

        // Each of these touch listeners dims its button to half opacity while pressed and restores
        // full opacity on release. Returning false lets the click listener above still receive the
        // tap.
        mControlRename.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mControlRename.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mControlRename.setAlpha(1.0f);
                }

                return false;

            }

        });

        mControlDelete.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mControlDelete.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mControlDelete.setAlpha(1.0f);
                }

                return false;

            }

        });

        mControlSelectAll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mControlSelectAll.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mControlSelectAll.setAlpha(1.0f);
                }

                return false;

            }

        });

        mControlDeselectAll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mControlDeselectAll.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mControlDeselectAll.setAlpha(1.0f);
                }

                return false;

            }

        });

        // Color strings are fetched by index from ColorDataManager and parsed with
        // Color.parseColor, which throws IllegalArgumentException on text it cannot read as a
        // color.
        String colorActionBar = ColorDataManager.getColorData(mActivity, 1);
        String colorTitle = ColorDataManager.getColorData(mActivity, 2);
        String colorMenuIcon = ColorDataManager.getColorData(mActivity, 3);
        String colorPrimaryText = ColorDataManager.getColorData(mActivity, 9);
        String colorBackground = ColorDataManager.getColorData(mActivity, 11);

        mRootView.setBackgroundColor(Color.parseColor(colorBackground));
        mControlPanel.setBackgroundColor(Color.parseColor(colorActionBar));
        mOnePoint.setTextColor(Color.parseColor(colorMenuIcon));
        mSelectedBookmarkCount.setTextColor(Color.parseColor(colorTitle));
        mControlRename.setBackgroundColor(Color.parseColor(colorBackground));
        mControlDelete.setBackgroundColor(Color.parseColor(colorBackground));
        mControlSelectAll.setBackgroundColor(Color.parseColor(colorBackground));
        mControlDeselectAll.setBackgroundColor(Color.parseColor(colorBackground));
        mControlRename.setTextColor(Color.parseColor(colorPrimaryText));
        mControlDelete.setTextColor(Color.parseColor(colorPrimaryText));
        mControlSelectAll.setTextColor(Color.parseColor(colorPrimaryText));
        mControlDeselectAll.setTextColor(Color.parseColor(colorPrimaryText));

        // The bookmarks are read from storage each time the view is created, and the fragment
        // always starts outside editing.
        mDataList = BookmarkDataManager.getBookmarkData(mActivity);

        mAdapter = new BookmarkAdapter(mActivity, mDataList);

        mListView.setAdapter(mAdapter);

        mEditing = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // showAd runs before the banner's onResume, so the show-or-hide choice is made again on
        // every return to the fragment.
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
        // The banner is released and the static instance cleared together, so a later getInstance
        // never hands back this destroyed fragment.
        mAdBanner.destroy();
        sInstance = null;
    }

    /**
     * Leaves editing first, while the old adapter still exists, because doneEditing clears that
     * adapter's selection and hides the panel. It then empties the old list and adapter and builds
     * a new list and adapter from BookmarkDataManager. Callers must read any selected positions
     * before calling this.
     */
    private void reload() {

        doneEditing();

        mDataList.clear();
        mAdapter.clear();
        mAdapter = null;

        mDataList = BookmarkDataManager.getBookmarkData(mActivity);
        mAdapter = new BookmarkAdapter(mActivity, mDataList);
        mListView.setAdapter(mAdapter);

    }

    /**
     * Public entry point that ends editing and rebuilds the list from storage.
     */
    public void actionDone() {

        reload();

    }

    public boolean getEditing() {

        return mEditing;

    }

    /**
     * Hides the panel, clears the adapter's selection, redraws the rows and has the activity
     * rebuild its menu. It uses mAdapter, so it requires onViewCreated to have run.
     */
    public void doneEditing() {

        mEditing = false;
        mControlPanel.setVisibility(View.GONE);
        mAdapter.clearSelectedPosition();
        mAdapter.notifyDataSetChanged();
        mActivity.invalidateOptionsMenu();

    }

    /**
     * Sets the panel buttons from the selection size. With none selected, rename and delete are
     * disabled and dimmed; with exactly one, all four are enabled; with two or more, only rename
     * is disabled, since rename works on a single bookmark. Afterwards it writes the count, for
     * example 2 selected out of 7 bookmarks, into the selected_bookmark_count format.
     */
    private void resetControlPanel() {

        if (mAdapter.getSelectedPositions().isEmpty()) {

            mControlRename.setEnabled(false);
            mControlDelete.setEnabled(false);
            mControlSelectAll.setEnabled(true);
            mControlDeselectAll.setEnabled(true);
            mControlRename.setAlpha(0.5f);
            mControlDelete.setAlpha(0.5f);
            mControlSelectAll.setAlpha(1.0f);
            mControlDeselectAll.setAlpha(1.0f);

        } else if (mAdapter.getSelectedPositions().size() == 1) {

            mControlRename.setEnabled(true);
            mControlDelete.setEnabled(true);
            mControlSelectAll.setEnabled(true);
            mControlDeselectAll.setEnabled(true);
            mControlRename.setAlpha(1.0f);
            mControlDelete.setAlpha(1.0f);
            mControlSelectAll.setAlpha(1.0f);
            mControlDeselectAll.setAlpha(1.0f);

        } else {

            mControlRename.setEnabled(false);
            mControlDelete.setEnabled(true);
            mControlSelectAll.setEnabled(true);
            mControlDeselectAll.setEnabled(true);
            mControlRename.setAlpha(0.5f);
            mControlDelete.setAlpha(1.0f);
            mControlSelectAll.setAlpha(1.0f);
            mControlDeselectAll.setAlpha(1.0f);

        }

        mSelectedBookmarkCount.setText(String.format(getString(R.string.selected_bookmark_count),
                mAdapter.getSelectedPositions().size(), mDataList.size()));

    }

    private void onClickRename() {

        // Rename is enabled only with exactly one selection, so the first selected position is the
        // bookmark being renamed.
        BookmarkData bookmarkData = mDataList.get(mAdapter.getSelectedPositions().get(0));

        mEnteredText = bookmarkData.title;

        EditTextDialogFragment editTextDialogFragment = EditTextDialogFragment.newInstance(
                R.drawable.ic_control_rename, getString(R.string.control_rename),
                getString(R.string.enter_new_name), mEnteredText);
        // The entered name comes back through onDialogAction, with the control_rename string as
        // its tag.
        editTextDialogFragment.setDialogListener(this);
        editTextDialogFragment.show(mActivity.getFragmentManager(),
                getString(R.string.control_rename));

    }

    private void renameBookmark(String enteredText) {

        BookmarkData oldBookmarkData = mDataList.get(mAdapter.getSelectedPositions().get(0));

        // A null or empty name is not saved; instead the dialog is shown again, prefilled with the
        // old title.
        if (enteredText == null || enteredText.isEmpty()) {

            mEnteredText = oldBookmarkData.title;

            EditTextDialogFragment editTextDialogFragment = EditTextDialogFragment.newInstance(
                    R.drawable.ic_control_rename, getString(R.string.control_rename),
                    getString(R.string.enter_new_name), mEnteredText);
            editTextDialogFragment.setDialogListener(this);
            editTextDialogFragment.show(mActivity.getFragmentManager(),
                    getString(R.string.control_rename));

        } else {

            // The new record keeps the old id and URL, so only the title differs from the stored
            // bookmark.
            BookmarkData newBookmarkData = new BookmarkData();
            newBookmarkData.id = oldBookmarkData.id;
            newBookmarkData.title = enteredText;
            newBookmarkData.url = oldBookmarkData.url;

            BookmarkDataManager.putBookmarkData(mActivity, newBookmarkData);

            // reload runs only after saving, because it clears the selection read above.
            reload();

        }

    }

    private void onClickDelete() {

        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                1, R.drawable.ic_control_delete,
                getString(R.string.control_delete), getString(R.string.are_you_sure));
        // Deletion waits for confirmation; the pressed button comes back through onDialogAction
        // under the control_delete tag.
        messageDialogFragment.setDialogListener(this);
        messageDialogFragment.show(mActivity.getFragmentManager(),
                getString(R.string.control_delete));

    }

    private void deleteBookmark() {

        // Each selected bookmark is removed by its id, looked up in mDataList. That list is not
        // changed inside the loop, so the positions stay valid until reload replaces it.
        for (int selectedPosition : mAdapter.getSelectedPositions()) {

            BookmarkData deletingBookmarkData = mDataList.get(selectedPosition);

            BookmarkDataManager.removeBookmarkData(mActivity, deletingBookmarkData.id);

        }

        reload();

    }

    private void onClickSelectAll() {

        for (int i = 0; i < mDataList.size(); i++) {

            // indexOf keeps a position from being added twice, so selecting all when everything is
            // already selected changes nothing.
            if (mAdapter.getSelectedPositions().indexOf(i) == -1) {
                mAdapter.addSelectedPosition(i);
            }

        }

        mAdapter.notifyDataSetChanged();
        resetControlPanel();

    }

    private void onClickDeselectAll() {

        for (int i = 0; i < mDataList.size(); i++) {

            // Only positions that are currently selected are removed, one at a time, which leaves
            // an empty selection.
            if (mAdapter.getSelectedPositions().indexOf(i) != -1) {
                mAdapter.removeSelectedPosition(i);
            }

        }

        mAdapter.notifyDataSetChanged();
        resetControlPanel();

    }

    private void showAd() {

        // The "key_ads_type" preference defaults to 1. Only the value 0 hides both the offline
        // banner and the ad banner; any other value shows both and starts ad rotation.
        int adsType = PreferenceManager.getDefaultSharedPreferences(mActivity)
                                       .getInt("key_ads_type", 1);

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

        // The tag tells which dialog answered. The rename dialog sends the entered text as a
        // String, and the delete dialog sends the pressed button as an int.
        if (tag.equals(getString(R.string.control_rename))) {

            String enteredText = (String) action;

            renameBookmark(enteredText);

        } else if (tag.equals(getString(R.string.control_delete))) {

            int which = (int) action;

            // Only the positive button deletes; any other button leaves the bookmarks unchanged.
            if (which == DialogInterface.BUTTON_POSITIVE) {

                deleteBookmark();

            }

        }

    }

}
