/*
 * Wraps AlertDialog.Builder so that every dialog's content is the dialog_custom layout. The
 * constructor inflates it, keeps its parts in fields, paints them from ColorDataManager and hands
 * the whole view to the superclass. The overridden setIcon, setTitle and setMessage then write
 * into those parts instead of the standard header, and setCustomView adds a view to the custom
 * frame. Each part stays hidden as the layout has it until its setter runs.
 */
package com.dorvotia.videodownbackinaction.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;
import com.dorvotia.videodownbackinaction.util.MyUtil;

/**
 * Builds every dialog of the app inside the dialog_custom frame, in the app's colours. Icon,
 * title, message and custom view each show only once given; the buttons stay AlertDialog's.
 */
public class CustomDialogBuilder extends AlertDialog.Builder implements Constants {

    private Context mContext;
    private View mTopPanel;
    private ImageView mIcon;
    private TextView mTitle;
    private View mTitleDivider;
    private View mMessagePanel;
    private TextView mMessage;
    private FrameLayout mCustomPanel;

    public CustomDialogBuilder(Context context) {
        super(context);
        // Kept for setIcon, which needs a context to load and tint the icon.
        mContext = context;

        View dialogView = View.inflate(context, R.layout.dialog_custom, null);
        mTopPanel = dialogView.findViewById(R.id.top_panel);
        mIcon = (ImageView) dialogView.findViewById(R.id.icon);
        mTitle = (TextView) dialogView.findViewById(R.id.title);
        mTitleDivider = dialogView.findViewById(R.id.title_divider);
        mMessagePanel = dialogView.findViewById(R.id.message_panel);
        mMessage = (TextView) dialogView.findViewById(R.id.message);
        mCustomPanel = (FrameLayout) dialogView.findViewById(R.id.custom_panel);

        // 1 = action bar, 2 = title, 8 = accent, 9 = primary text, 11 = background
        dialogView.setBackgroundColor(Color.parseColor(ColorDataManager.getColorData(context, 11)));
        mTopPanel.setBackgroundColor(Color.parseColor(ColorDataManager.getColorData(context, 1)));
        mTitle.setTextColor(Color.parseColor(ColorDataManager.getColorData(context, 2)));
        mTitleDivider.setBackgroundColor(Color.parseColor(ColorDataManager.getColorData(context, 8)));
        mMessage.setTextColor(Color.parseColor(ColorDataManager.getColorData(context, 9)));

        // This view is the dialog's only content view; calling setView later would replace the
        // whole frame, so extra content goes through setCustomView.
        super.setView(dialogView);
    }

    /**
     * Only the int overload is overridden; the icon shows the top panel but not the title divider,
     * which setTitle alone reveals.
     */
    @Override
    public CustomDialogBuilder setIcon(int iconId) {
        // 3 = menu icon colour, as the icons in the action bar
        mIcon.setImageDrawable(MyUtil.getColoredDrawable(mContext, iconId, 3));
        mIcon.setVisibility(View.VISIBLE);
        mTopPanel.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Only the CharSequence overload is overridden, so setTitle with a resource id still goes to
     * AlertDialog's own title.
     */
    @Override
    public CustomDialogBuilder setTitle(CharSequence title) {
        mTitle.setText(title);
        mTopPanel.setVisibility(View.VISIBLE);
        mTitleDivider.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public CustomDialogBuilder setMessage(CharSequence message) {
        mMessage.setText(message);
        // A null or empty message hides the panel again, so setMessage("") removes a message set
        // earlier.
        mMessagePanel.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public CustomDialogBuilder setCustomView(View view) {
        // The frame is not cleared first, so each call adds another child stacked over the earlier
        // ones.
        mCustomPanel.addView(view);
        mCustomPanel.setVisibility(View.VISIBLE);
        return this;
    }
}
