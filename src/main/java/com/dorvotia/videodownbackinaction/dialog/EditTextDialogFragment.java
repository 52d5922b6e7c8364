/*
 * Shows a dialog with a message and an editable text field prefilled from the arguments. Pressing
 * OK sends the trimmed text as the action, together with the fragment tag, to the DialogListener
 * and then dismisses; Cancel has no listener and closes without a callback. The created
 * AlertDialog is kept in a field so the field's focus handler can ask its window to show the
 * keyboard. onStart recolors both buttons once the dialog is shown.
 */
package com.dorvotia.videodownbackinaction.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;

public class EditTextDialogFragment extends DialogFragment implements Constants {

    /**
     * Called only from the OK handler, which does not check it for null.
     */
    private DialogListener mDialogListener;
    /**
     * Assigned at the end of onCreateDialog. The focus listener reads it when focus arrives, which
     * can only happen after the dialog exists.
     */
    private AlertDialog mAlertDialog;

    /**
     * @param icon         Title icon
     * @param title        Title text
     * @param message      Message text
     * @param text         Edit text text
     * @return Instance of the dialog
     */
    public static EditTextDialogFragment newInstance(int icon, String title, String message, String text) {
        // The arguments survive fragment recreation; text may be null, which onCreateDialog turns
        // into an empty field.
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int icon = getArguments().getInt("icon");
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String text = getArguments().getString("text");

        String positiveText = getString(R.string.ok);
        String negativeText = getString(R.string.cancel);

        // Replaces a missing default with "" so that setText and setSelection always get a
        // non-null string.
        if (text == null || text.isEmpty()) {
            text = "";
        }

        String primaryTextColor = ColorDataManager.getColorData(getActivity(), 9);
        String secondaryTextColor = ColorDataManager.getColorData(getActivity(), 10);

        View contentView = View.inflate(getActivity(), R.layout.dialog_edit_text, null);

        // Message
        TextView txtMessage = (TextView) contentView.findViewById(R.id.message);
        txtMessage.setText(message);
        txtMessage.setTextColor(Color.parseColor(secondaryTextColor));

        // Edit text
        final EditText editText = (EditText) contentView.findViewById(R.id.edit_text);
        editText.setTextColor(Color.parseColor(primaryTextColor));
        editText.setText(text);
        // Places the cursor after the prefilled text, e.g. at index 5 for "hello", so that typing
        // appends.
        editText.setSelection(editText.length());

        CustomDialogBuilder customDialogBuilder = (CustomDialogBuilder) new CustomDialogBuilder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setCustomView(contentView)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The action here is a String rather than a button constant. For example,
                        // "  clip  " arrives as "clip", and input made only of spaces arrives as
                        // "".
                        mDialogListener.onDialogAction(getTag(), editText.getText().toString().trim());
                        dismiss();
                    }
                })
                .setNegativeButton(negativeText, null);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Requests the soft keyboard whenever the field gains focus, so it opens
                    // without an extra tap.
                    mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        mAlertDialog = customDialogBuilder.create();

        return mAlertDialog;
    }

    @Override
    public void onStart() {
        // The buttons exist only once super.onStart has shown the dialog, so the styling must come
        // after this call.
        super.onStart();

        String primaryTextColor = ColorDataManager.getColorData(getActivity(), 9);
        String backgroundColor = ColorDataManager.getColorData(getActivity(), 11);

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
