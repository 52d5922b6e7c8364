/*
 * Shows a fixed dialog asking the user to give the app a Google +1, with a PlusOneButton in a
 * custom view. It has no newInstance and reads no arguments: the icon, title, message and target
 * address are all built in. Its single button, labeled with the Cancel string, reports
 * BUTTON_POSITIVE with the fragment tag to the DialogListener and dismisses. onStart colors that
 * button.
 */
package com.dorvotia.videodownbackinaction.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.plus.PlusOneButton;
import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;

public class PlusOneDialogFragment extends DialogFragment implements Constants {

    /**
     * Called when the single button is clicked; set it through setDialogListener before the dialog
     * is shown.
     */
    private DialogListener mDialogListener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.dialog_plus_one, null);

        // Google +1 button
        PlusOneButton plusOneButton = (PlusOneButton) contentView.findViewById(R.id.plus_one_button);
        // Points the +1 button at the fixed store address that it rates.
        plusOneButton.initialize("https://market.android.com/details?id=com.new.videodownbackinaction", 1);

        CustomDialogBuilder customDialogBuilder = (CustomDialogBuilder) new CustomDialogBuilder(getActivity())
                .setIcon(R.drawable.ic_settings_write_review)
                .setTitle(getString(R.string.plus_one_request))
                .setMessage(getString(R.string.plus_one_request_message))
                .setCustomView(contentView)
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_POSITIVE);
                        dismiss();
                    }
                });

        return customDialogBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        String primaryTextColor = ColorDataManager.getColorData(getActivity(), 9);
        String backgroundColor = ColorDataManager.getColorData(getActivity(), 11);

        // Only one button exists; super.onStart has shown the dialog, so getButton finds it.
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
