/*
 * Lists the entries of one folder at a time, starting from the path MyUtil.getRootPath gives, and
 * lets the user browse, open files and manage a selection of entries. Each navigation sets
 * mCurrentFolder and calls reload, which searches that folder through SearchFileManager into
 * mFileList and builds a new FileManagerAdapter over it. A long press enters editing mode, where
 * the adapter's selected positions index into mFileList and the control-panel buttons act on them.
 * Most buttons open a dialog fragment, and every dialog result comes back through onDialogAction,
 * matched by the tag the dialog was shown with. While the view lives, a broadcast receiver handles
 * download-complete and notification-click events from the system DownloadManager.
 */
package com.dorvotia.videodownbackinaction.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.adapter.FileManagerAdapter;
import com.dorvotia.videodownbackinaction.dialog.DialogListener;
import com.dorvotia.videodownbackinaction.dialog.EditTextDialogFragment;
import com.dorvotia.videodownbackinaction.dialog.MessageDialogFragment;
import com.dorvotia.videodownbackinaction.dialog.RemoveDownloadDialogFragment;
import com.dorvotia.videodownbackinaction.dialog.SelectFolderDialogFragment;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.entity.SearchFileManager;
import com.dorvotia.videodownbackinaction.util.Constants;
import com.dorvotia.videodownbackinaction.util.Logger;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

/**
 * A single shared instance is handed out by getInstance; as the DialogListener of every dialog it
 * opens, it receives each dialog result in onDialogAction.
 */
public class FileManagerFragment extends Fragment implements Constants, DialogListener {
	// Instance
	private static FileManagerFragment sInstance;
	/**
	 * Created and registered in onViewCreated, and unregistered in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	// Common
	private Activity mActivity;
	private View mRootView;
	private TextView mEmptyFolder;
	private ListView mListView;
	private ImageView mOfflineBanner;
	private AdfurikunLayout mAdBanner;
	private View mControlPanel;
	private TextView mOnePoint;
	private TextView mSelectedFileCount;
	private Button mControlNewFolder;
	private Button mControlRename;
	private Button mControlMove;
	private Button mControlCopy;
	private Button mControlShare;
	private Button mControlDelete;
	private Button mControlSelectAll;
	private Button mControlDeselectAll;
	// Exchange
	private FileManagerAdapter mAdapter;
	/**
	 * Set by the first back press at the root folder and cleared by a second press or 2000 ms
	 * later; see goBack.
	 */
	private boolean mFinish;
	/**
	 * True while the control panel is shown and row taps toggle selection instead of opening
	 * entries.
	 */
	private boolean mEditing;
	/**
	 * True between onPause and onResume; the notification-click handler skips its dialog while it
	 * is set.
	 */
	private boolean mPaused;
	/**
	 * Folder whose entries are listed; new folders, renames and the title all use it.
	 */
	private File mCurrentFolder;
	/**
	 * Entries of mCurrentFolder in the order the adapter shows them; the adapter's selected
	 * positions are indices into this list, so it is replaced only together with the adapter, as
	 * reload does.
	 */
	private List<File> mFileList;
	/**
	 * Last text typed into the new-folder or rename dialog, kept so the editor can be reopened
	 * with it after a bad-name error.
	 */
	private String mEnteredText;
	/**
	 * Held in a field so the delayed task can stop the same ringtone it started.
	 */
	private Ringtone mRingtone;
	/**
	 * Parallel to mDownloadTitleList: position i in the cancel dialog maps to the download id at
	 * index i here.
	 */
	private List<Long> mDownloadIdList;
	private List<String> mDownloadTitleList;

	// -------------------------------------------------- Instance -------------------------------------------------- //

	// Singleton method
	public static FileManagerFragment getInstance() {
		// Lazily creates one shared instance that every later call returns until it is destroyed.
		if (sInstance == null) {
			sInstance = new FileManagerFragment();
		}
		return sInstance;
	}

	// ----------------------------------------------- Override method ---------------------------------------------- //

	// Initialize instance
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Only looks up views here; listeners, data and colours are attached in onViewCreated,
		// once the host activity is available.
		mRootView = inflater.inflate(R.layout.fragment_file_manager, container, false);
		mEmptyFolder = (TextView) mRootView.findViewById(R.id.empty_folder);
		mListView = (ListView) mRootView.findViewById(R.id.list_view);
		mOfflineBanner = (ImageView) mRootView.findViewById(R.id.offline_banner);
		mAdBanner = (AdfurikunLayout) mRootView.findViewById(R.id.ad_banner);
		// Control panel
		mControlPanel = mRootView.findViewById(R.id.control_panel);
		// The count text and all buttons are looked up inside the control panel, not the whole
		// root view.
		mOnePoint = (TextView) mControlPanel.findViewById(R.id.one_point);
		mSelectedFileCount = (TextView) mControlPanel.findViewById(R.id.selected_file_count);
		mControlNewFolder = (Button) mControlPanel.findViewById(R.id.control_new_folder);
		mControlRename = (Button) mControlPanel.findViewById(R.id.control_rename);
		mControlMove = (Button) mControlPanel.findViewById(R.id.control_move);
		mControlCopy = (Button) mControlPanel.findViewById(R.id.control_copy);
		mControlShare = (Button) mControlPanel.findViewById(R.id.control_share);
		mControlDelete = (Button) mControlPanel.findViewById(R.id.control_delete);
		mControlSelectAll = (Button) mControlPanel.findViewById(R.id.control_select_all);
		mControlDeselectAll = (Button) mControlPanel.findViewById(R.id.control_deselect_all);
		return mRootView;
	}

	// onViewCreated event action
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Cached because dialogs, preferences and toasts below all use the activity from this
		// point on.
		mActivity = getActivity();
		// ListView
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In editing mode a tap toggles selection; the row's check-mark visibility, drawn
				// by the adapter, tells whether the position is already selected.
				if (mEditing) {
					ImageView checkMark = (ImageView) view.findViewById(R.id.check_mark);
					if (checkMark.getVisibility() == View.VISIBLE) {
						mAdapter.removeSelectedPosition(position);
					} else {
						mAdapter.addSelectedPosition(position);
					}
					mAdapter.notifyDataSetChanged();
					// Recomputes which buttons are enabled for the new selection count.
					resetControlPanel();
				} else {
					// Outside editing mode a folder is entered, and a file is handed to a viewer
					// the system chooses.
					File file = mFileList.get(position);
					if (file.isDirectory()) {
						goForward(file);
					} else {
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
						boolean recommended = preferences.getBoolean("key_recommended_Lovelygod", false);
						// The first time any file is tapped, only the recommendation dialog is
						// shown and the flag is stored, so that tap does not open the file; later
						// taps go straight to the viewer.
						if (recommended) {
							// The MIME type comes from the file name; a null or empty type ends in
							// the unknown-file dialog instead of an intent.
							String type = MyUtil.getMimeType(file.getName());
							if (type == null || type.isEmpty()) {
								unknownFile();
							} else {
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(file), type);
									// If no installed activity handles the type, startActivity
									// throws ActivityNotFoundException and the error dialog is
									// shown instead.
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
									activityNotFound();
								}
							}
						} else {
							showRecommendLovelygodDialog();
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("key_recommended_Lovelygod", true);
							editor.apply();
						}
					}
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press only starts editing; while already editing it does nothing, and
				// returning true consumes it so the row's click listener does not also fire.
				if (!mEditing) {
					mEditing = true;
					// Banners are hidden while the control panel is shown; doneEditing brings them
					// back through showAd.
					mOfflineBanner.setVisibility(View.GONE);
					mAdBanner.setVisibility(View.GONE);
					mControlPanel.setVisibility(View.VISIBLE);
					mAdapter.addSelectedPosition(position);
					mAdapter.notifyDataSetChanged();
					resetControlPanel();
					// Rebuilds the options menu for the new mode.
					mActivity.invalidateOptionsMenu();
				}
				return true;
			}
		});
		// Each button calls an onClick method that either acts at once or opens a dialog whose
		// result arrives in onDialogAction.
		mControlNewFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickNewFolder();
			}
		});
		mControlRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickRename();
			}
		});
		mControlMove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickMove();
			}
		});
		mControlCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCopy();
			}
		});
		mControlShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickShare();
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
		// Every button dims to half opacity while pressed and returns to full on release;
		// returning false leaves the event to the normal click handling.
		mControlNewFolder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mControlNewFolder.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mControlNewFolder.setAlpha(1f);
				}
				return false;
			}
		});
		mControlRename.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mControlRename.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mControlRename.setAlpha(1f);
				}
				return false;
			}
		});
		mControlMove.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mControlMove.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mControlMove.setAlpha(1f);
				}
				return false;
			}
		});
		mControlCopy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mControlCopy.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mControlCopy.setAlpha(1f);
				}
				return false;
			}
		});
		mControlShare.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mControlShare.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mControlShare.setAlpha(1f);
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
					mControlDelete.setAlpha(1f);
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
					mControlSelectAll.setAlpha(1f);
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
					mControlDeselectAll.setAlpha(1f);
				}
				return false;
			}
		});
		// Broadcast
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A finished download triggers a toast, a log line for each failed download and an
				// optional short sound.
				if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
					Toast.makeText(mActivity, R.string.complete_downloading, Toast.LENGTH_SHORT).show();
					DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Query query = new DownloadManager.Query();
					// With no filter set, the query returns every row visible to this app, not
					// only the download that just finished; each failed row's reason code and
					// title are logged.
					Cursor cursor = downloadManager.query(query);
					while (cursor.moveToNext()) {
						int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
						if (status == DownloadManager.STATUS_FAILED) {
							int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
							String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
							Logger.d("reason: " + Integer.toString(reason) + " " + title);
						}
					}
					cursor.close();
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
					// Sound plays only when the ringtone preference is on, which is off by
					// default.
					boolean playRingtone = preferences.getBoolean("key_ringtone", false);
					if (playRingtone) {
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						mRingtone = RingtoneManager.getRingtone(mActivity, notification);
						mRingtone.play();
						// The default notification sound is stopped 3000 ms after it starts.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mRingtone.stop();
							}
						}, 3000);
					}
				} else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
					// Tapping the download notification lists every pending, running or failed
					// download so the user can pick ones to remove.
					DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Query query = new DownloadManager.Query();
					Cursor cursor = downloadManager.query(query);
					// Both lists are cleared and refilled together, so index i of the titles shown
					// in the dialog is the download id at index i. A dialog still open for the old
					// lists is closed first.
					DialogFragment shownDialog = (DialogFragment) getFragmentManager().findFragmentByTag(getString(R.string.cancel_download));
					if (shownDialog != null) {
						shownDialog.dismissAllowingStateLoss();
					}
					mDownloadIdList.clear();
					mDownloadTitleList.clear();
					while (cursor.moveToNext()) {
						int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
						// Paused and successful rows are left out, so they never appear in the
						// removal dialog.
						if (status == DownloadManager.STATUS_PENDING
								|| status == DownloadManager.STATUS_RUNNING
								|| status == DownloadManager.STATUS_FAILED) {
							mDownloadIdList.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
							mDownloadTitleList.add(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
						}
					}
					cursor.close();
					// The lists are refreshed even while paused, but the dialog is only shown
					// while the fragment is resumed.
					if (!mPaused) {
						showRemoveDownloadDialog();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		// With no handler given, the receiver runs on the main thread, so the lists created just
		// below already exist when it first fires.
		mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
		// Setup fields
		mCurrentFolder = new File(MyUtil.getRootPath(mActivity));
		mFileList = SearchFileManager.searchFiles(mActivity, mCurrentFolder.getPath());
		mAdapter = new FileManagerAdapter(mActivity, mFileList);
		mListView.setAdapter(mAdapter);
		mFinish = false;
		mEditing = false;
		mPaused = false;
		mDownloadIdList = new ArrayList<> ();
		mDownloadTitleList = new ArrayList<> ();
		setTitle();
		recolorAll();
		// The empty-folder message replaces the list when the folder has no entries; reload
		// repeats this check.
		if (mFileList.isEmpty()) {
			mEmptyFolder.setVisibility(View.VISIBLE);
		} else {
			mEmptyFolder.setVisibility(View.GONE);
		}
	}

	// On resume
	@Override
	public void onResume() {
		super.onResume();
		// Banner visibility is recomputed from mEditing and the ads preference on every resume.
		showAd();
		mAdBanner.onResume();
		mPaused = false;
	}

	// On pause
	@Override
	public void onPause() {
		super.onPause();
		// While mPaused is set, the notification handler does not show its dialog.
		mAdBanner.onPause();
		mPaused = true;
	}

	// On destroy
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdBanner.destroy();
		// Pairs with the registerReceiver call in onViewCreated.
		mActivity.unregisterReceiver(mBroadcastReceiver);
		// Clearing the static reference makes the next getInstance call build a new fragment.
		sInstance = null;
	}

	// ------------------------------------------------- Common method ---------------------------------------------- //

	// Set title
	public void setTitle() {
		// Uses the same colour entry that recolorAll applies to the selected-count text.
		String colorTitle = ColorDataManager.getColorData(mActivity, 2);
		// Longer values lose two digits after the '#': for a 9-character value like #80123456,
		// characters 3 to 8 give 123456 and the result is #123456, while a 7-character value is
		// used as is.
		if (colorTitle.length() > 7) {
			colorTitle = "#" + colorTitle.substring(3, 9);
		}
		// The folder name is HTML-escaped so characters such as < or & show literally instead of
		// being read as markup by Html.fromHtml.
		String titleHtml = "<font color=\"" + colorTitle + "\">" + TextUtils.htmlEncode(mCurrentFolder.getName()) + "</font>";
		mActivity.setTitle(Html.fromHtml(titleHtml));
	}

	// Go forward
	private void goForward(File folder) {
		// Entering a folder is a change of mCurrentFolder followed by a full reload, which also
		// ends editing mode.
		mCurrentFolder = folder;
		reload();
	}

	// Go back, true: finish, false: not finish
	public boolean goBack() {
		// Returns true in every case except a second back press at the root within 2000 ms of the
		// first. The first press sets mFinish, shows the tap-again toast and returns true; a
		// second press inside the window clears mFinish and returns false; after the window the
		// delayed task resets mFinish and the next press starts over.
		boolean finish = true;
		if (mEditing) {
			// While editing, back only leaves editing mode and stays in the same folder.
			doneEditing();
		} else if (mCurrentFolder.getPath().equals(MyUtil.getRootPath(mActivity))) {
			// The root is matched by comparing the exact path string with MyUtil.getRootPath.
			if (mFinish) {
				mFinish = false;
			} else {
				mFinish = true;
				Toast.makeText(mActivity, R.string.tap_again, Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mFinish = false;
					}
				}, 2000);
			}
			finish = mFinish;
		} else {
			// Below the root, back moves to the parent folder and reloads.
			mCurrentFolder = mCurrentFolder.getParentFile();
			reload();
		}
		return finish;
	}

	// Recolor all object
	private void recolorAll() {
		// Each colour is read as a string and parsed with Color.parseColor, which throws
		// IllegalArgumentException for a string it cannot parse.
		String colorActionBar = ColorDataManager.getColorData(mActivity, 1);
		String colorTitle = ColorDataManager.getColorData(mActivity, 2);
		String colorMenuIcon = ColorDataManager.getColorData(mActivity, 3);
		String colorPrimaryText = ColorDataManager.getColorData(mActivity, 9);
		String colorBackground = ColorDataManager.getColorData(mActivity, 11);
		mRootView.setBackgroundColor(Color.parseColor(colorBackground));
		mEmptyFolder.setTextColor(Color.parseColor(colorPrimaryText));
		mOnePoint.setTextColor(Color.parseColor(colorMenuIcon));
		mControlPanel.setBackgroundColor(Color.parseColor(colorActionBar));
		mSelectedFileCount.setTextColor(Color.parseColor(colorTitle));
		// Buttons take the page background colour with primary-text labels, while the panel itself
		// takes the action-bar colour.
		mControlNewFolder.setBackgroundColor(Color.parseColor(colorBackground));
		mControlRename.setBackgroundColor(Color.parseColor(colorBackground));
		mControlMove.setBackgroundColor(Color.parseColor(colorBackground));
		mControlCopy.setBackgroundColor(Color.parseColor(colorBackground));
		mControlShare.setBackgroundColor(Color.parseColor(colorBackground));
		mControlDelete.setBackgroundColor(Color.parseColor(colorBackground));
		mControlSelectAll.setBackgroundColor(Color.parseColor(colorBackground));
		mControlDeselectAll.setBackgroundColor(Color.parseColor(colorBackground));
		mControlNewFolder.setTextColor(Color.parseColor(colorPrimaryText));
		mControlRename.setTextColor(Color.parseColor(colorPrimaryText));
		mControlMove.setTextColor(Color.parseColor(colorPrimaryText));
		mControlCopy.setTextColor(Color.parseColor(colorPrimaryText));
		mControlShare.setTextColor(Color.parseColor(colorPrimaryText));
		mControlDelete.setTextColor(Color.parseColor(colorPrimaryText));
		mControlSelectAll.setTextColor(Color.parseColor(colorPrimaryText));
		mControlDeselectAll.setTextColor(Color.parseColor(colorPrimaryText));
	}

	// Reload current folder
	private void reload() {
		// Editing ends first, so selected positions from the old list are cleared before the new
		// list arrives.
		doneEditing();
		mFileList.clear();
		// The old adapter and list are emptied and replaced by new instances built from a fresh
		// search of mCurrentFolder.
		mAdapter.clear();
		mAdapter = null;
		mFileList = SearchFileManager.searchFiles(mActivity, mCurrentFolder.getPath());
		mAdapter = new FileManagerAdapter(mActivity, mFileList);
		mListView.setAdapter(mAdapter);
		// The title follows the folder name after each navigation.
		setTitle();
		if (mFileList.isEmpty()) {
			mEmptyFolder.setVisibility(View.VISIBLE);
		} else {
			mEmptyFolder.setVisibility(View.GONE);
		}
	}

	// Action for reload
	public void actionReload() {
		// Besides reloading, this reapplies every colour from ColorDataManager.
		reload();
		recolorAll();
		// Show may be deleted dialog
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// The may-be-deleted warning appears once: only while the flag is unset and the folder has
		// entries, and the flag is stored right after the dialog is shown.
		boolean mayBeDeleted = preferences.getBoolean("key_may_be_deleted", false);
		if (!mayBeDeleted && !mFileList.isEmpty()) {
			MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
					0,
					R.drawable.ic_common_warning,
					getString(R.string.may_be_deleted),
					getString(R.string.may_be_deleted_message));
			// Not cancelable, so it closes only through its button.
			messageDialogFragment.setCancelable(false);
			messageDialogFragment.setDialogListener(this);
			messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.may_be_deleted));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("key_may_be_deleted", true);
			editor.apply();
		}
	}

	// Action for done
	public void actionDone() {
		// Reloading also ends editing mode through doneEditing.
		reload();
	}

	// Action for set selected
	public void setSelected(boolean selected) {
	}

	// Return is editing or not
	public boolean getEditing() {
		return mEditing;
	}

	// Set current folder's path which is root path
	public void setCurrentFolder() {
		// Resets to the root only when the current path does not contain the root path; no view
		// changes here, so the list and title stay as they are until the next reload.
		String rootPath = MyUtil.getRootPath(mActivity);
		if (!mCurrentFolder.getPath().contains(rootPath)) {
			mCurrentFolder = new File(rootPath);
		}
	}

	// Done editing
	private void doneEditing() {
		// mEditing is cleared before showAd so the banners can come back.
		mEditing = false;
		mControlPanel.setVisibility(View.GONE);
		mAdapter.clearSelectedPosition();
		mAdapter.notifyDataSetChanged();
		mActivity.invalidateOptionsMenu();
		showAd();
	}

	// Reset control panel button status
	private void resetControlPanel() {
		// Enabled buttons depend on the selection size: none selected allows only new folder and
		// select or deselect all; exactly one enables everything; two or more enable all but
		// rename, which acts on the first selected entry only. Disabled buttons are dimmed to half
		// opacity.
		if (mAdapter.getSelectedPositions().isEmpty()) {
			mControlNewFolder.setEnabled(true);
			mControlRename.setEnabled(false);
			mControlMove.setEnabled(false);
			mControlCopy.setEnabled(false);
			mControlShare.setEnabled(false);
			mControlDelete.setEnabled(false);
			mControlSelectAll.setEnabled(true);
			mControlDeselectAll.setEnabled(true);
			mControlNewFolder.setAlpha(1f);
			mControlRename.setAlpha(0.5f);
			mControlMove.setAlpha(0.5f);
			mControlCopy.setAlpha(0.5f);
			mControlShare.setAlpha(0.5f);
			mControlDelete.setAlpha(0.5f);
			mControlSelectAll.setAlpha(1f);
			mControlDeselectAll.setAlpha(1f);
		} else if (mAdapter.getSelectedPositions().size() == 1) {
			mControlNewFolder.setEnabled(true);
			mControlRename.setEnabled(true);
			mControlMove.setEnabled(true);
			mControlCopy.setEnabled(true);
			mControlShare.setEnabled(true);
			mControlDelete.setEnabled(true);
			mControlSelectAll.setEnabled(true);
			mControlDeselectAll.setEnabled(true);
			mControlNewFolder.setAlpha(1f);
			mControlRename.setAlpha(1f);
			mControlMove.setAlpha(1f);
			mControlCopy.setAlpha(1f);
			mControlShare.setAlpha(1f);
			mControlDelete.setAlpha(1f);
			mControlSelectAll.setAlpha(1f);
			mControlDeselectAll.setAlpha(1f);
		} else {
			mControlNewFolder.setEnabled(true);
			mControlRename.setEnabled(false);
			mControlMove.setEnabled(true);
			mControlCopy.setEnabled(true);
			mControlShare.setEnabled(true);
			mControlDelete.setEnabled(true);
			mControlSelectAll.setEnabled(true);
			mControlDeselectAll.setEnabled(true);
			mControlNewFolder.setAlpha(1f);
			mControlRename.setAlpha(0.5f);
			mControlMove.setAlpha(1f);
			mControlCopy.setAlpha(1f);
			mControlShare.setAlpha(1f);
			mControlDelete.setAlpha(1f);
			mControlSelectAll.setAlpha(1f);
			mControlDeselectAll.setAlpha(1f);
		}
		// The format string receives the selected count and the total, e.g. 3 and 12 when three of
		// twelve entries are selected.
		mSelectedFileCount.setText(String.format(
				getString(R.string.selected_file_count),
				mAdapter.getSelectedPositions().size(),
				mFileList.size()));
	}
	
	// Alert dialog for unknown file
	private void unknownFile() {
		// Its result reaches onDialogAction under a tag that no branch there compares against, so
		// nothing follows when it closes.
		MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
				0,
				R.drawable.ic_common_error,
				getString(R.string.unknown_file),
				getString(R.string.unknown_file_message));
		messageDialogFragment.setDialogListener(this);
		messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.unknown_file));
	}

	// Alert dialog for activity not found
	private void activityNotFound() {
		MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
				0,
				R.drawable.ic_common_error,
				getString(R.string.activity_not_found),
				getString(R.string.activity_not_found_message));
		messageDialogFragment.setDialogListener(this);
		messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.activity_not_found));
	}

	// Alert dialog for showing downloading title list
	private void showRemoveDownloadDialog() {
		// The dialog gets only titles; the positions it reports back are turned into ids through
		// mDownloadIdList in onDialogAction. Its tag is also what the receiver uses to find and
		// dismiss an open one.
		RemoveDownloadDialogFragment removeDownloadDialogFragment = RemoveDownloadDialogFragment.newInstance(mDownloadTitleList);
		removeDownloadDialogFragment.setDialogListener(this);
		removeDownloadDialogFragment.show(getFragmentManager(), getString(R.string.cancel_download));
	}

	// Alert dialog for recommending LOVELY GOD
	private void showRecommendLovelygodDialog() {
		// Opened on the first file tap; its positive button opens a store page in onDialogAction.
		MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
				1,
				R.drawable.ic_settings_app_version,
				getString(R.string.recommend_Lovelygod),
				getString(R.string.recommend_Lovelygod_message),
				getString(R.string.further_information),
				getString(R.string.no_thanks));
		messageDialogFragment.setCancelable(false);
		messageDialogFragment.setDialogListener(this);
		messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.recommend_Lovelygod));
	}

	// ---------------------------------------------- Control panel method ------------------------------------------ //

	// On click new folder button action
	private void onClickNewFolder() {
		// Starts from an empty field; the typed name returns in onDialogAction under the
		// new-folder tag.
		mEnteredText = "";
		EditTextDialogFragment editTextDialogFragment = EditTextDialogFragment.newInstance(
				R.drawable.ic_control_new_folder,
				getString(R.string.control_new_folder),
				getString(R.string.enter_folder_name),
				mEnteredText);
		editTextDialogFragment.setDialogListener(this);
		editTextDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.control_new_folder));
	}

	// Make new folder
	private void makeNewFolder(String folderName) {
		// Checks run in order: empty or bad name, an existing entry of that name, then mkdir,
		// which makes a single folder inside mCurrentFolder; only success reloads the list. The
		// bad-name dialog's tag makes onDialogAction reopen the editor with the rejected text.
		File folder = new File(mCurrentFolder.getPath(), folderName);
		if (folderName.isEmpty() || MyUtil.isBadFileName(folderName)) {
			MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
					0,
					R.drawable.ic_common_error,
					getString(R.string.bad_folder_name),
					getString(R.string.bad_file_name_message));
			messageDialogFragment.setDialogListener(this);
			messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.bad_folder_name));
		} else if (folder.exists()) {
			MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
					0,
					R.drawable.ic_common_error,
					getString(R.string.error),
					getString(R.string.file_same_name));
			messageDialogFragment.setDialogListener(this);
			messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.error));
		} else if (folder.mkdir()) {
			Toast.makeText(mActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
			reload();
		} else {
			Toast.makeText(mActivity, R.string.failed, Toast.LENGTH_SHORT).show();
		}
	}

	// On click rename button action
	private void onClickRename() {
		// Pre-fills the editor with the current name of the first selected entry.
		mEnteredText = mFileList.get(mAdapter.getSelectedPositions().get(0)).getName();
		EditTextDialogFragment editTextDialogFragment = EditTextDialogFragment.newInstance(
				R.drawable.ic_control_rename,
				getString(R.string.control_rename),
				getString(R.string.enter_new_name),
				mEnteredText);
		editTextDialogFragment.setDialogListener(this);
		editTextDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.control_rename));
	}

	// Rename file
	private void renameFile(String fileName) {
		// The target stays in mCurrentFolder, so only the name changes; File.renameTo returns
		// false instead of throwing when the rename fails.
		File fromFile = mFileList.get(mAdapter.getSelectedPositions().get(0));
		File toFile = new File(mCurrentFolder.getPath(), fileName);
		// A rejected name shows a dialog tagged bad_file_name, after which onDialogAction reopens
		// the rename editor with the same text.
		if (fileName.isEmpty() || MyUtil.isBadFileName(fileName)) {
			MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
					0,
					R.drawable.ic_common_error,
					getString(R.string.bad_file_name),
					getString(R.string.bad_file_name_message));
			messageDialogFragment.setDialogListener(this);
			messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.bad_file_name));
		} else if (toFile.exists()) {
			MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
					0,
					R.drawable.ic_common_error,
					getString(R.string.error),
					getString(R.string.file_same_name));
			messageDialogFragment.setDialogListener(this);
			messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.error));
		} else if (fromFile.renameTo(toFile)) {
			Toast.makeText(mActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
			reload();
		} else {
			Toast.makeText(mActivity, R.string.failed, Toast.LENGTH_SHORT).show();
		}
	}

	// On click move button action
	private void onClickMove() {
		// The chosen folder returns as a File in onDialogAction under the move tag.
		SelectFolderDialogFragment selectFolderDialogFragment = SelectFolderDialogFragment.newInstance(
				R.drawable.ic_control_move,
				getString(R.string.control_move),
				getString(R.string.move_here),
				getString(R.string.cancel));
		selectFolderDialogFragment.setDialogListener(this);
		selectFolderDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.control_move));
	}

	// Move file
	private void moveFile(File selectedFolder) {
		// Each selected entry keeps its name and is moved with File.renameTo, which can fail when
		// source and target are on different file systems; such failures only switch the final
		// toast to the failure text.
		boolean succeed = true;
		for (int selectedPosition : mAdapter.getSelectedPositions()) {
			File fromFile = mFileList.get(selectedPosition);
			String fileName = fromFile.getName();
			File toFile = new File(selectedFolder.getPath(), fileName);
			// The loop returns at the first bad name or name clash, so entries handled earlier in
			// the loop stay at their new place and no toast or reload follows.
			if (fileName.isEmpty() || MyUtil.isBadFileName(fileName)) {
				MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
						0,
						R.drawable.ic_common_error,
						getString(R.string.bad_file_name),
						getString(R.string.bad_file_name_message));
				messageDialogFragment.setDialogListener(this);
				messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.error));
				return;
			} else if (toFile.exists()) {
				MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
						0,
						R.drawable.ic_common_error,
						getString(R.string.error),
						getString(R.string.file_same_name) + "\n\n" + fileName);
				messageDialogFragment.setDialogListener(this);
				messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.error));
				return;
			} else if (!fromFile.renameTo(toFile)) {
				succeed = false;
			}
		}
		if (succeed) {
			Toast.makeText(mActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mActivity, R.string.failed, Toast.LENGTH_SHORT).show();
		}
		reload();
	}

	// On click copy button action
	private void onClickCopy() {
		SelectFolderDialogFragment selectFolderDialogFragment = SelectFolderDialogFragment.newInstance(
				R.drawable.ic_control_copy,
				getString(R.string.control_copy),
				getString(R.string.copy_here),
				getString(R.string.cancel));
		selectFolderDialogFragment.setDialogListener(this);
		selectFolderDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.control_copy));
	}

	// Copy file
	private void copyFile(File selectedFolder) {
		// Each selected entry is copied into the chosen folder under a name not yet used there.
		for (int selectedPosition : mAdapter.getSelectedPositions()) {
			File fromFile = mFileList.get(selectedPosition);
			String fileName = fromFile.getName();
			File toFile = new File(selectedFolder.getPath(), fileName);
			if (fileName.isEmpty() || MyUtil.isBadFileName(fileName)) {
				MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
						0,
						R.drawable.ic_common_error,
						getString(R.string.bad_file_name),
						getString(R.string.bad_file_name_message));
				messageDialogFragment.setDialogListener(this);
				messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.error));
				return;
			}
			// Append "-copy" before the extension until the name is free
			while (toFile.exists()) {
				fileName = toFile.getName();
				String ext = MyUtil.getExtension(fileName);
				// Example: with clip.mp4 and clip-copy.mp4 present, the name goes from clip.mp4 to
				// clip-copy.mp4 to clip-copy-copy.mp4; when the extension is null nothing is added
				// back after the suffix.
				fileName = MyUtil.replaceLast(fileName, "." + ext, "") + "-copy";
				if (ext != null) {
					fileName += "." + ext;
				}
				toFile = new File(toFile.getParent(), fileName);
			}
			// Skips the copy when the target would sit directly inside the source, as when folder
			// A is copied into A itself: the target A/A has parent A, which equals the source.
			if (!fromFile.equals(toFile.getParentFile())) {
				recursivelyCopy(fromFile, toFile);
			}
		}
		// Success is reported once folders are made and file threads are started, without waiting
		// for those threads.
		Toast.makeText(mActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
		reload();
	}

	// Recursively copy
	private void recursivelyCopy(File fromFile, File toFile) {
		// Folders are created on the calling thread and their entries handled recursively; each
		// plain file is copied on its own new thread.
		if (fromFile.isDirectory()) {
			if (!toFile.exists() && !toFile.mkdirs()) {
				Toast.makeText(mActivity, R.string.failed, Toast.LENGTH_SHORT).show();
			}
			List<File> files = SearchFileManager.searchFiles(mActivity, fromFile.getPath());
			for (File file : files) {
				// The child's target path swaps the source prefix for the target one: /r/A/x.mp4
				// copied from /r/A to /r/B/A becomes /r/B/A/x.mp4.
				String toFilePath = file.getPath().replace(fromFile.getPath(), toFile.getPath());
				File newToFile = new File(toFilePath);
				recursivelyCopy(file, newToFile);
			}
		} else {
			Thread thread = new Thread(new CopyRunnable(fromFile, toFile));
			thread.start();
		}
	}

	// Real copy
	private void copy(File inputFile, File outputFile) throws IOException {
		// The input is opened before the try, so a missing source throws before anything needs
		// closing; the output may still be null in finally if its stream fails to open.
		FileChannel inputChannel = new FileInputStream(inputFile).getChannel();
		FileChannel outputChannel = null;
		try {
			outputChannel = new FileOutputStream(outputFile).getChannel();
			// transferTo is called once from offset 0 over the whole source size; FileOutputStream
			// creates the target or truncates an existing one.
			inputChannel.transferTo(0, inputChannel.size(), outputChannel);
		} finally {
			inputChannel.close();
			if (outputChannel != null) {
				outputChannel.close();
			}
		}
	}

	// On click share button action
	private void onClickShare() {
		// All selected entries go into one share intent, folders expanded into their files; a bad
		// name returns before the chooser opens.
		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(mActivity);
		for (int selectedPosition : mAdapter.getSelectedPositions()) {
			File file = mFileList.get(selectedPosition);
			String fileName = file.getName();
			if (fileName.isEmpty() || MyUtil.isBadFileName(fileName)) {
				MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
						0,
						R.drawable.ic_common_error,
						getString(R.string.bad_file_name),
						getString(R.string.bad_file_name_message));
				messageDialogFragment.setDialogListener(this);
				messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.error));
				return;
			}
			recursivelyShare(file, builder);
		}
		File file = mFileList.get(mAdapter.getSelectedPositions().get(0));
		if (mAdapter.getSelectedPositions().size() == 1 && !file.isDirectory()) {
			builder.setType(MyUtil.getMimeType(file.getName()));
		} else {
			builder.setType("*/*");
		}
		builder.setChooserTitle(R.string.control_share);
		builder.startChooser();
	}

	// Recursively share
	private void recursivelyShare(File targetFile, ShareCompat.IntentBuilder builder) {
		// Folders add nothing themselves; only their files, at any depth, become streams with file
		// URIs.
		if (targetFile.isDirectory()) {
			List<File> files = SearchFileManager.searchFiles(mActivity, targetFile.getPath());
			for (File file : files) {
				recursivelyShare(file, builder);
			}
		} else {
			builder.addStream(Uri.fromFile(targetFile));
		}
	}

	// On click delete button action
	private void onClickDelete() {
		// A confirm dialog; deletion runs in onDialogAction only on the positive button.
		MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
				1,
				R.drawable.ic_control_delete,
				getString(R.string.control_delete),
				getString(R.string.are_you_sure));
		messageDialogFragment.setDialogListener(this);
		messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.control_delete));
	}

	// Delete file
	private void deleteFile() {
		// An entry counts as failed if it still exists after recursivelyDelete; nested failures
		// also show their own toasts.
		boolean succeed = true;
		for (int selectedPosition : mAdapter.getSelectedPositions()) {
			File file = mFileList.get(selectedPosition);
			String fileName = file.getName();
			if (fileName.isEmpty() || MyUtil.isBadFileName(fileName)) {
				MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
						0,
						R.drawable.ic_common_error,
						getString(R.string.bad_file_name),
						getString(R.string.bad_file_name_message));
				messageDialogFragment.setDialogListener(this);
				messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.error));
				return;
			}
			recursivelyDelete(file);
			if (file.exists()) {
				succeed = false;
			}
		}
		if (succeed) {
			Toast.makeText(mActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mActivity, R.string.failed, Toast.LENGTH_SHORT).show();
		}
		reload();
	}

	// Recursively delete
	private void recursivelyDelete(File targetFile) {
		// Children are deleted first because File.delete fails on a non-empty directory.
		if (targetFile.isDirectory()) {
			List<File> files = SearchFileManager.searchFiles(mActivity, targetFile.getPath());
			for (File file : files) {
				recursivelyDelete(file);
			}
			if (!targetFile.delete()) {
				Toast.makeText(mActivity, R.string.failed, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (!targetFile.delete()) {
				Toast.makeText(mActivity, R.string.failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// On click select all button action
	private void onClickSelectAll() {
		// indexOf(i) boxes i to an Integer, so it searches for the position value itself;
		// positions already selected are not added twice.
		for (int i = 0; i < mFileList.size(); i++) {
			if (mAdapter.getSelectedPositions().indexOf(i) == -1) {
				mAdapter.addSelectedPosition(i);
			}
		}
		mAdapter.notifyDataSetChanged();
		resetControlPanel();
	}

	// On click deselect all button action
	private void onClickDeselectAll() {
		// Walks every position and removes each one found selected, leaving no selection.
		for (int i = 0; i < mFileList.size(); i++) {
			if (mAdapter.getSelectedPositions().indexOf(i) != -1) {
				mAdapter.removeSelectedPosition(i);
			}
		}
		mAdapter.notifyDataSetChanged();
		resetControlPanel();
	}

	// ----------------------------------------------- Other method ------------------------------------------------- //

	// Copy file runnable
	private class CopyRunnable implements Runnable {
		private File mFromFile;
		private File mToFile;
		/**
		 * Holds one source file and its target for a copy run on a worker thread.
		 */
		private CopyRunnable(File fromFile, File toFile) {
			mFromFile = fromFile;
			mToFile = toFile;
		}
		@Override
		public void run() {
			try {
				copy(mFromFile, mToFile);
			} catch (IOException e) {
				// The caller has already shown its success toast, so the failure follows it.
				e.printStackTrace();
				// A Toast is shown from the UI thread, so the failure message is posted there from
				// the worker thread.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, R.string.failed, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	// show advertise banner method
	private void showAd() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Ads show unless editing or the ads-type preference is 0; a missing preference reads as
		// 1, which shows them.
		int adsType = preferences.getInt("key_ads_type", 1);
		if (!mEditing && adsType != 0) {
			mOfflineBanner.setVisibility(View.VISIBLE);
			mAdBanner.setVisibility(View.VISIBLE);
			// Rotate advertisements automatically
			mAdBanner.startRotateAd();
		} else {
			mOfflineBanner.setVisibility(View.GONE);
			mAdBanner.setVisibility(View.GONE);
		}
	}

	// On dialog action
	@Override
	public void onDialogAction(String tag, Object object) {
		// Results are dispatched by the tag each dialog was shown with, compared against the same
		// string resources.
		if (tag.equals(getString(R.string.bad_folder_name))) {
			// After a bad-folder-name error, the new-folder editor reopens with the rejected text
			// so it can be corrected.
			EditTextDialogFragment editTextDialogFragment = EditTextDialogFragment.newInstance(
					R.drawable.ic_control_new_folder,
					getString(R.string.control_new_folder),
					getString(R.string.enter_folder_name),
					mEnteredText);
			editTextDialogFragment.setDialogListener(this);
			editTextDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.control_new_folder));
		} else if (tag.equals(getString(R.string.bad_file_name))) {
			EditTextDialogFragment editTextDialogFragment = EditTextDialogFragment.newInstance(
					R.drawable.ic_control_rename,
					getString(R.string.control_rename),
					getString(R.string.enter_new_name),
					mEnteredText);
			editTextDialogFragment.setDialogListener(this);
			editTextDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.control_rename));
		} else if (tag.equals(getString(R.string.control_new_folder))) {
			// Stored before validation so a following error dialog can reopen the editor with the
			// same text.
			mEnteredText = (String) object;
			makeNewFolder(mEnteredText);
		} else if (tag.equals(getString(R.string.control_rename))) {
			mEnteredText = (String) object;
			renameFile(mEnteredText);
		} else if (tag.equals(getString(R.string.control_move))) {
			File selectedFolder = (File) object;
			moveFile(selectedFolder);
		} else if (tag.equals(getString(R.string.control_copy))) {
			File selectedFolder = (File) object;
			copyFile(selectedFolder);
		} else if (tag.equals(getString(R.string.control_delete))) {
			// The delete dialog reports which button was pressed; only BUTTON_POSITIVE deletes.
			int which = (int) object;
			if (which == Dialog.BUTTON_POSITIVE) {
				deleteFile();
			}
		} else if (tag.equals(getString(R.string.cancel_download))) {
			// Positions index the titles given to RemoveDownloadDialogFragment, which line up with
			// mDownloadIdList; DownloadManager.remove cancels each download and removes it from
			// the system's list.
			List<Integer> selectedPositions = (List<Integer>) object;
			DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
			for (int position : selectedPositions) {
				downloadManager.remove(mDownloadIdList.get(position));
			}
		} else if (tag.equals(getString(R.string.recommend_Lovelygod))) {
			int which = (int) object;
			if (which == Dialog.BUTTON_POSITIVE) {
				// The positive button opens the store page through an ACTION_VIEW intent.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.new.video.download.free.godagain"));
				startActivity(intent);
			}
		}
	}
}
