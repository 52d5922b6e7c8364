/*
 * Shows a dialog with a message and an indeterminate progress bar, tinted with colors read from
 * ColorDataManager. newInstance stores the icon, title and message as arguments, and
 * onCreateDialog builds the view from them. The dialog has no buttons and no listener, so the code
 * that shows it is the code that dismisses it.
 */
package com.dorvotia.videodownbackinaction.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;

public class ProgressDialogFragment extends DialogFragment implements Constants {

    /**
     * @param icon    Title icon
     * @param title   Title
     * @param message Message
     * @return Instance of the dialog
     */
    public static ProgressDialogFragment newInstance(int icon, String title, String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int icon = getArguments().getInt("icon");
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        // The value held in accentColor tints the spinner and primaryTextColor colors the message.
        // Both are strings that must parse with Color.parseColor.
        String accentColor = ColorDataManager.getColorData(getActivity(), 8);
        String primaryTextColor = ColorDataManager.getColorData(getActivity(), 9);

        View view = View.inflate(getActivity(), R.layout.dialog_progress, null);

        // Message
        TextView txtMessage = (TextView) view.findViewById(R.id.message);
        txtMessage.setText(message);
        txtMessage.setTextColor(Color.parseColor(primaryTextColor));

        // Progress bar
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The indeterminate drawable is the one tinted, since the bar shows no progress value.
        // SRC_IN keeps the drawable's shape and replaces its colors.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);

        // No buttons are added, so nothing in this dialog reports to a listener.
        CustomDialogBuilder customDialogBuilder = new CustomDialogBuilder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setCustomView(view);

        return customDialogBuilder.create();
    }
}
