/*
 * Shows a list of download entries as a multi-select dialog and reports the chosen row positions
 * to a listener. newInstance stores the entries in the arguments. onCreateDialog builds the list,
 * adapter and buttons, and onStart styles the buttons once they exist. The adapter holds the
 * selection, and the row click handler toggles it and keeps the positive button enabled only while
 * at least one row is selected. setDialogListener must be called before the positive button is
 * pressed, because its handler calls the listener without a null check.
 */
package com.dorvotia.videodownbackinaction.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.adapter.RemoveDownloadAdapter;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class RemoveDownloadDialogFragment extends DialogFragment implements Constants {

    /**
     * Kept so the row click handler can reach the positive button; it is assigned before the
     * dialog is shown, so it is set by the time any row can be tapped.
     */
    private AlertDialog mAlertDialog;
    private RemoveDownloadAdapter mAdapter;
    private DialogListener mDialogListener;

    public static RemoveDownloadDialogFragment newInstance(List<String> list) {
        RemoveDownloadDialogFragment removeDownloadDialogFragment = new RemoveDownloadDialogFragment();
        Bundle args = new Bundle();
        // Bundle stores string lists only as ArrayList, so the given list is copied into one and
        // read back under the same "list" key.
        args.putStringArrayList("list", new ArrayList<>(list));
        removeDownloadDialogFragment.setArguments(args);
        return removeDownloadDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_remove_download, null);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check mark's visibility in the tapped row stands for that row's current
                // selection, so a visible mark means the tap deselects it.
                ImageView checkMark = (ImageView) view.findViewById(R.id.check_mark);
                if (checkMark.getVisibility() == View.VISIBLE) {
                    mAdapter.removeSelectedPosition(position);
                } else {
                    mAdapter.addSelectedPosition(position);
                }

                Button positiveButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (mAdapter.getSelectedPositions().isEmpty()) {
                    positiveButton.setEnabled(false);
                    positiveButton.setAlpha(0.5f);
                } else {
                    positiveButton.setEnabled(true);
                    positiveButton.setAlpha(1.0f);
                }

                // Redraws the rows so each check mark follows the updated selection.
                mAdapter.notifyDataSetChanged();
            }
        });
        // The adapter is built fresh from the arguments on every onCreateDialog, so a rebuilt
        // dialog starts with no rows selected.
        mAdapter = new RemoveDownloadAdapter(getActivity(), getArguments().getStringArrayList("list"));
        listView.setAdapter(mAdapter);

        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        builder.setIcon(R.drawable.ic_common_warning);
        builder.setTitle(getString(R.string.cancel_download));
        builder.setCustomView(view);
        builder.setPositiveButton(getString(R.string.cancel_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the fragment tag so one listener can tell which dialog fired,
                        // together with the adapter's selected positions.
                        mDialogListener.onDialogAction(getTag(), mAdapter.getSelectedPositions());
                        dismiss();
                    }
                });
        // With a null listener the negative button only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null);
        mAlertDialog = builder.create();

        return mAlertDialog;
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and getButton has buttons to return only after that, so
        // the lookups below must follow it.
        super.onStart();

        // 9 = primary text color, 11 = background color
        String colorPrimaryText = ColorDataManager.getColorData(getActivity(), 9);
        String colorBackground = ColorDataManager.getColorData(getActivity(), 11);

        Button positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);

        // Both stored color strings must be in a form Color.parseColor accepts, or it throws.
        positiveButton.setBackgroundColor(Color.parseColor(colorBackground));
        negativeButton.setBackgroundColor(Color.parseColor(colorBackground));
        positiveButton.setTextColor(Color.parseColor(colorPrimaryText));
        negativeButton.setTextColor(Color.parseColor(colorPrimaryText));

        // Nothing is selected when the dialog first appears, so the positive button starts
        // disabled to match the rule in the row click handler; on a later start it follows the
        // rows still selected.
        boolean noneSelected = mAdapter.getSelectedPositions().isEmpty();
        positiveButton.setEnabled(!noneSelected);
        positiveButton.setAlpha(noneSelected ? 0.5f : 1.0f);
    }

    public void setDialogListener(DialogListener dialogListener) {
        mDialogListener = dialogListener;
    }
}
