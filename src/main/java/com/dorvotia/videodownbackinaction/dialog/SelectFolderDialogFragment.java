/*
 * Lets the user browse folders and pick one, returning the folder currently shown when the
 * positive button is pressed. Browsing starts at the path from MyUtil.getRootPath. Tapping a
 * directory row moves into it and the back key moves to the parent, and each step goes through
 * reload, which rebuilds the file list, adapter, path label and empty-folder label together.
 * mRootPath limits how far back can climb; it is the external storage directory only when the
 * title equals the destination_folder string. The dialog is not cancelable and its key listener
 * consumes every key, so only the buttons close it.
 */
package com.dorvotia.videodownbackinaction.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.adapter.SelectFolderAdapter;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.entity.SearchFileManager;
import com.dorvotia.videodownbackinaction.util.Constants;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import java.io.File;
import java.util.List;

public class SelectFolderDialogFragment extends DialogFragment implements Constants {

    /**
     * The folder on screen; changed only by goForward and the back key, and sent to the listener
     * when the positive button is pressed.
     */
    private File mCurrentFolder;
    /**
     * Back stops when the current path string equals this one exactly; the check compares strings,
     * not files.
     */
    private String mRootPath;
    private String mExternalStorageDir;
    private TextView mFolderPath;
    private TextView mEmptyFolder;
    private ListView mListView;
    private SelectFolderAdapter mAdapter;
    /**
     * Must stay the same list the adapter shows, because the row click handler looks up the tapped
     * file by its position in it.
     */
    private List<File> mFileList;
    private DialogListener mDialogListener;

    public static SelectFolderDialogFragment newInstance(int icon, String title, String positiveTitle,
                                                         String negativeTitle) {
        SelectFolderDialogFragment selectFolderDialogFragment = new SelectFolderDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("positiveTitle", positiveTitle);
        args.putString("negativeTitle", negativeTitle);
        selectFolderDialogFragment.setArguments(args);
        return selectFolderDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int icon = getArguments().getInt("icon");
        String title = getArguments().getString("title");
        String positiveTitle = getArguments().getString("positiveTitle");
        String negativeTitle = getArguments().getString("negativeTitle");

        // 9 = primary text color, 10 = secondary text color
        String colorPrimaryText = ColorDataManager.getColorData(getActivity(), 9);
        String colorSecondaryText = ColorDataManager.getColorData(getActivity(), 10);

        View view = View.inflate(getActivity(), R.layout.dialog_select_folder, null);
        mFolderPath = (TextView) view.findViewById(R.id.folder_path);
        mFolderPath.setTextColor(Color.parseColor(colorSecondaryText));
        mEmptyFolder = (TextView) view.findViewById(R.id.empty_folder);
        mEmptyFolder.setTextColor(Color.parseColor(colorPrimaryText));
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mFileList.get(position);
                // Taps on plain files are ignored; only directories can be entered.
                if (file.isDirectory()) {
                    goForward(file);
                }
            }
        });
        // The starting folder and the default mRootPath both come from MyUtil.getRootPath, so for
        // any title other than destination_folder, back does nothing in the starting folder.
        mCurrentFolder = new File(MyUtil.getRootPath(getActivity()));
        mFileList = SearchFileManager.searchFiles(getActivity(), mCurrentFolder.getPath());
        mAdapter = new SelectFolderAdapter(getActivity(), mFileList);
        mFolderPath.setText(mCurrentFolder.getPath());
        mListView.setAdapter(mAdapter);

        mExternalStorageDir = Environment.getExternalStorageDirectory().getPath();
        // With the destination_folder title, back is allowed past the starting folder and stops
        // only when the path equals the external storage directory.
        if (title != null && title.equals(getString(R.string.destination_folder))) {
            mRootPath = mExternalStorageDir;
        } else {
            mRootPath = MyUtil.getRootPath(getActivity());
        }

        if (mFileList.isEmpty()) {
            mEmptyFolder.setVisibility(View.VISIBLE);
        } else {
            mEmptyFolder.setVisibility(View.GONE);
        }

        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        builder.setIcon(icon);
        builder.setTitle(title);
        builder.setCustomView(view);
        builder.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialogListener.onDialogAction(getTag(), mCurrentFolder);
                dismiss();
            }
        });
        builder.setNegativeButton(negativeTitle, null);

        AlertDialog alertDialog = builder.create();
        // Together with the key listener below, this stops the back key and outside taps from
        // dismissing the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one back press move one level; the ACTION_DOWN of
                // the same press is consumed with no effect.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mCurrentFolder.getPath().equals(mRootPath)) {
                        // At the root a toast is shown only when the root is the external storage
                        // directory; at the app root, back is silently ignored.
                        if (mRootPath.equals(mExternalStorageDir)) {
                            Toast.makeText(getActivity(), R.string.only_internal_storage, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        mCurrentFolder = mCurrentFolder.getParentFile();
                        reload();
                    }
                }
                // Returning true for every key and action keeps the dialog from handling any key
                // itself.
                return true;
            }
        });

        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // 9 = primary text color, 11 = background color
        String colorPrimaryText = ColorDataManager.getColorData(getActivity(), 9);
        String colorBackground = ColorDataManager.getColorData(getActivity(), 11);

        // Buttons exist only after super.onStart has shown the dialog, so this lookup has to come
        // after it.
        Button positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);

        positiveButton.setBackgroundColor(Color.parseColor(colorBackground));
        negativeButton.setBackgroundColor(Color.parseColor(colorBackground));
        positiveButton.setTextColor(Color.parseColor(colorPrimaryText));
        negativeButton.setTextColor(Color.parseColor(colorPrimaryText));
    }

    public void setDialogListener(DialogListener dialogListener) {
        mDialogListener = dialogListener;
    }

    private void goForward(File folder) {
        mCurrentFolder = folder;

        reload();
    }

    /**
     * Rebuilds everything from mCurrentFolder: the old list and adapter are emptied, the folder is
     * searched again and a new adapter is set on the list view. Replacing mFileList and the
     * adapter together keeps click positions pointing at the files on screen.
     */
    private void reload() {
        mFileList.clear();
        mAdapter.clear();
        mAdapter = null;

        mFileList = SearchFileManager.searchFiles(getActivity(), mCurrentFolder.getPath());
        mAdapter = new SelectFolderAdapter(getActivity(), mFileList);
        mFolderPath.setText(mCurrentFolder.getPath());
        mListView.setAdapter(mAdapter);

        // The same empty-folder rule as in onCreateDialog, applied to the folder just loaded.
        if (mFileList.isEmpty()) {
            mEmptyFolder.setVisibility(View.VISIBLE);
        } else {
            mEmptyFolder.setVisibility(View.GONE);
        }
    }
}
