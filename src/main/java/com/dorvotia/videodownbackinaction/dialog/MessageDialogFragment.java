/*
 * Shows a message dialog with either a single positive button or a positive and negative pair,
 * chosen by the type argument. Two newInstance overloads store the type, icon, title, message and,
 * optionally, custom button labels. onCreateDialog falls back to the OK and Cancel strings when a
 * label is missing or empty. Each button reports its DialogInterface constant and the fragment tag
 * to the DialogListener and then dismisses. onStart recolors the buttons after the dialog is
 * shown.
 */
package com.dorvotia.videodownbackinaction.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;

public class MessageDialogFragment extends DialogFragment implements Constants {

    /**
     * Must be set before any button is clicked, since the handlers call it directly.
     */
    private DialogListener mDialogListener;

    /**
     * @param type    1 - Yes or No dialog; 2 - OK dialog
     * @param icon    Title icon
     * @param title   Title text
     * @param message Message text
     * @return Instance of the dialog
     */
    public static MessageDialogFragment newInstance(int type, int icon, String title, String message) {
        // Leaves positiveTitle and negativeTitle unset, so onCreateDialog uses the default labels.
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param type          	1 - Yes or No dialog; 2 - OK dialog
     * @param icon          	Title icon
     * @param title         	Title text
     * @param message       	Message text
     * @param positiveTitle 	Positive button text
     * @param negativeTitle 	Negative button text
     * @return Instance of the dialog
     */
    public static MessageDialogFragment newInstance(int type, int icon, String title, String message, String positiveTitle, String negativeTitle) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positiveTitle", positiveTitle);
        args.putString("negativeTitle", negativeTitle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = getArguments().getInt("type");
        int icon = getArguments().getInt("icon");
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        // Keys that are absent read as null, which the checks below treat the same as an empty
        // label.
        String positiveText = getArguments().getString("positiveTitle");
        String negativeText = getArguments().getString("negativeTitle");

        // For example, a label of "" or null becomes the OK string, while "Delete" is kept.
        if (positiveText == null || positiveText.isEmpty()) {
            positiveText = getString(R.string.ok);
        }

        if (negativeText == null || negativeText.isEmpty()) {
            negativeText = getString(R.string.cancel);
        }

        CustomDialogBuilder customDialogBuilder = (CustomDialogBuilder) new CustomDialogBuilder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_POSITIVE);
                        dismiss();
                    }
                });

        // Only type 1 gets a negative button; type 2, and any other value, shows the positive
        // button alone.
        if (type == 1) {
            customDialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_NEGATIVE);
                    dismiss();
                }
            });
        }

        return customDialogBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        String primaryTextColor = ColorDataManager.getColorData(getActivity(), 9);
        String backgroundColor = ColorDataManager.getColorData(getActivity(), 11);

        // The lookups come after super.onStart has shown the dialog, which is when the
        // AlertDialog's buttons exist.
        Button positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);

        positiveButton.setBackgroundColor(Color.parseColor(backgroundColor));
        negativeButton.setBackgroundColor(Color.parseColor(backgroundColor));

        positiveButton.setTextColor(Color.parseColor(primaryTextColor));
        negativeButton.setTextColor(Color.parseColor(primaryTextColor));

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
