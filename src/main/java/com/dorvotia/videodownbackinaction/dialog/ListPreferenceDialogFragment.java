/*
 * Shows a list of string choices in a dialog. Tapping a row reports its position to the
 * DialogListener and dismisses, while the single button closes the dialog without a callback.
 * newInstance copies the list into the arguments; onCreateDialog reads it back, fills the ListView
 * through ListPreferenceAdapter and builds the dialog. onStart then colors the one button.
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
import android.widget.ListView;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.adapter.ListPreferenceAdapter;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ListPreferenceDialogFragment extends DialogFragment implements Constants {

    /**
     * Used by the row click handler; it must be set before any row is tapped.
     */
    private DialogListener mDialogListener;

    /**
     * @param icon         	Title icon
     * @param title        	Title text
     * @param list          Value list
     * @return Instance of the dialog
     */
    public static ListPreferenceDialogFragment newInstance(int icon, String title, List<String> list) {
        ListPreferenceDialogFragment fragment = new ListPreferenceDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
		// Copied into an ArrayList because Bundle stores string lists only as an ArrayList; later
		// changes to the caller's list do not reach the dialog.
		args.putStringArrayList("list", new ArrayList<String>(list));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int icon = getArguments().getInt("icon");
        String title = getArguments().getString("title");

        // Despite its name, this holds the Cancel label. The positive slot holds the only button,
        // which is added with a null listener so it just closes the dialog.
        String positiveText = getString(R.string.cancel);

        View contentView = View.inflate(getActivity(), R.layout.dialog_list_preference, null);

        // List view
        ListView listView = (ListView) contentView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action is the row position, boxed as an Integer, e.g. 2 for the third row;
                // the caller maps it back to its own list.
                mDialogListener.onDialogAction(getTag(), position);
                dismiss();
            }
        });

        ListPreferenceAdapter adapter = new ListPreferenceAdapter(getActivity(), getArguments().getStringArrayList("list"));
        listView.setAdapter(adapter);

        CustomDialogBuilder customDialogBuilder = (CustomDialogBuilder) new CustomDialogBuilder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setCustomView(contentView)
                .setPositiveButton(positiveText, null);

        return customDialogBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        String primaryTextColor = ColorDataManager.getColorData(getActivity(), 9);
        String backgroundColor = ColorDataManager.getColorData(getActivity(), 11);

        // Only the positive button is styled because no other button is set; super.onStart has
        // already shown the dialog, so the button exists.
        Button positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(Color.parseColor(backgroundColor));
        positiveButton.setTextColor(Color.parseColor(primaryTextColor));
    }

    /**
     * Sets listener to call back events
     *
     * @param listener Listener implementing {@link DialogListener} interface
     */
    public void setDialogListener(DialogListener listener) {
        mDialogListener = listener;
    }
}
