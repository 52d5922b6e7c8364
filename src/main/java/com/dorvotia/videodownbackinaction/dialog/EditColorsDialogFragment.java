/*
 * Shows a dialog with three seek bars for editing one stored color, which is read from and written
 * back to ColorDataManager under the colorType key. newInstance packs colorType, icon and title
 * into the arguments. onCreateDialog reads them, seeds each bar with its channel divided by 5, and
 * wires listeners that rebuild a hex color from all three bars to refresh the palette swatch and
 * the RGB label as any bar moves. Releasing a bar saves the current progress values at once, so
 * the stored color changes before OK or Cancel is pressed; the buttons only report BUTTON_POSITIVE
 * or BUTTON_NEGATIVE to the listener. onStart styles the buttons after the dialog is shown.
 */
package com.dorvotia.videodownbackinaction.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;

public class EditColorsDialogFragment extends DialogFragment implements Constants {

    /**
     * Receives the button results; it must be set through setDialogListener before the user clicks
     * OK or Cancel, because the click handlers call it with no null check.
     */
    private DialogListener mDialogListener;
    /**
     * Each bar holds a channel value divided by 5. Each listener reads the other two bars'
     * progress, so all three fields must be assigned before any bar can move.
     */
    private SeekBar mRedSeekBar;
    private SeekBar mGreenSeekBar;
    private SeekBar mBlueSeekBar;
    private TextView mRgb;
    private View mPalette;
    /**
     * Key under which the edited color is read from and written to ColorDataManager; it is
     * restored from the arguments in onCreateDialog.
     */
    private int mColorType;

    /**
     * @param colorType ColorType
     * @param icon      Title icon
     * @param title     Title text
     * @return Instance of the dialog
     */
    public static EditColorsDialogFragment newInstance(int colorType, int icon, String title) {
        // The values travel in the argument Bundle so the framework can recreate the fragment with
        // them; onCreateDialog reads the same three keys.
        EditColorsDialogFragment fragment = new EditColorsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("colorType", colorType);
        args.putInt("icon", icon);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mColorType = getArguments().getInt("colorType");
        int icon = getArguments().getInt("icon");
        String title = getArguments().getString("title");

        // Colors come from ColorDataManager as strings looked up by a numeric key and are parsed
        // with Color.parseColor, so each stored value must be a string that parseColor accepts.
        String primaryTextColor = ColorDataManager.getColorData(getActivity(), 9);

        View contentView = View.inflate(getActivity(), R.layout.dialog_edit_colors, null);

        // Color
        int color = Color.parseColor(ColorDataManager.getColorData(getActivity(), mColorType));
        // Splits the stored color into 0–255 channels; for example, "#cb6400" gives 203, 100 and
        // 0.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // Rgb
        mRgb = (TextView) contentView.findViewById(R.id.rgb);
        // The label starts with the exact stored channels, while the bars hold them truncated to
        // multiples of 5. The label can therefore shift on the first drag: a red of 203 shows as
        // 200 once red moves.
        mRgb.setText(String.format(getString(R.string.rgb), red, green, blue));
        mRgb.setTextColor(Color.parseColor(primaryTextColor));

        // Palette
        mPalette = contentView.findViewById(R.id.palette);
        mPalette.setBackgroundColor(color);

        // Red
        mRedSeekBar = (SeekBar) contentView.findViewById(R.id.red_seek_bar);
        // Integer division maps a channel to bar progress, e.g. 203 / 5 = 40. The listener is
        // attached only after this call, so seeding does not fire onProgressChanged while
        // mGreenSeekBar and mBlueSeekBar are still null.
        mRedSeekBar.setProgress(red / 5);
        mRedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                                   @Override
                                                   public void onStopTrackingTouch(SeekBar seekBar) {
                                                       // Saves on every release of the thumb, so the stored
                                                       // color has already changed if the user then presses
                                                       // Cancel.
                                                       setColorData();
                                                   }

                                                   @Override
                                                   public void onStartTrackingTouch(SeekBar seekBar) {
                                                   }

                                                   @Override
                                                   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                       // Progress is scaled back by 5 and combined with the
                                                       // other bars' current values; for example, progress
                                                       // 40, 20 and 0 gives 200, 100 and 0, and the string
                                                       // "#c86400".
                                                       int red = progress * 5;
                                                       int green = mGreenSeekBar.getProgress() * 5;
                                                       int blue = mBlueSeekBar.getProgress() * 5;
                                                       // %02x pads each channel to two lowercase hex
                                                       // digits, so parseColor receives a #RRGGBB string.
                                                       String hexColor = String.format("#%02x%02x%02x", red, green, blue);

                                                       mPalette.setBackgroundColor(Color.parseColor(hexColor));
                                                       mRgb.setText(String.format(getString(R.string.rgb), red, green, blue));
                                                   }
                                               }
        );

        // Green
        mGreenSeekBar = (SeekBar) contentView.findViewById(R.id.green_seek_bar);
        mGreenSeekBar.setProgress(green / 5);
        mGreenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                                     @Override
                                                     public void onStopTrackingTouch(SeekBar seekBar) {
                                                         setColorData();
                                                     }

                                                     @Override
                                                     public void onStartTrackingTouch(SeekBar seekBar) {
                                                     }

                                                     @Override
                                                     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                         // Same rebuild as the red listener, with this bar's
                                                         // progress used as the green channel.
                                                         int red = mRedSeekBar.getProgress() * 5;
                                                         int green = progress * 5;
                                                         int blue = mBlueSeekBar.getProgress() * 5;
                                                         String hexColor = String.format("#%02x%02x%02x", red, green, blue);

                                                         mPalette.setBackgroundColor(Color.parseColor(hexColor));
                                                         mRgb.setText(String.format(getString(R.string.rgb), red, green, blue));
                                                     }
                                                 }
        );

        // Blue
        mBlueSeekBar = (SeekBar) contentView.findViewById(R.id.blue_seek_bar);
        mBlueSeekBar.setProgress(blue / 5);
        mBlueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                                    @Override
                                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                                        setColorData();
                                                    }

                                                    @Override
                                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                                    }

                                                    @Override
                                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                        // Same rebuild again, with this bar's progress used
                                                        // as the blue channel.
                                                        int red = mRedSeekBar.getProgress() * 5;
                                                        int green = mGreenSeekBar.getProgress() * 5;
                                                        int blue = progress * 5;
                                                        String hexColor = String.format("#%02x%02x%02x", red, green, blue);

                                                        mPalette.setBackgroundColor(Color.parseColor(hexColor));
                                                        mRgb.setText(String.format(getString(R.string.rgb), red, green, blue));
                                                    }
                                                }
        );

        // Set seek bar color
        setSeekBarColor();

        // OK and Cancel both notify the listener with the fragment tag and the button constant,
        // then dismiss. Neither one restores the color, which the bars have already saved.
        CustomDialogBuilder customDialogBuilder = (CustomDialogBuilder) new CustomDialogBuilder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setCustomView(contentView)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_POSITIVE);
                        dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialogListener.onDialogAction(getTag(), DialogInterface.BUTTON_NEGATIVE);
                        dismiss();
                    }
                });

        return customDialogBuilder.create();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and the AlertDialog only has its buttons after that, so
        // the styling must follow this call.
        super.onStart();

        // The button colors are read again on each start, so a color stored in the meantime shows
        // the next time the dialog starts.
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

    private void setSeekBarColor() {
        // Resource colors are turned into hex strings and parsed back. %x on an int gives the full
        // ARGB value, so 0xff102030 becomes "#ff102030", which parseColor reads as an opaque
        // color.
        String redColor = String.format("#%1$x", getResources().getColor(R.color.tomato));
        String greenColor = String.format("#%1$x", getResources().getColor(R.color.lime_green));
        String blueColor = String.format("#%1$x", getResources().getColor(R.color.deep_sky_blue));

        // Red
        mRedSeekBar.getThumb().setColorFilter(Color.parseColor(redColor), PorterDuff.Mode.SRC_IN);
        // Green
        mGreenSeekBar.getThumb().setColorFilter(Color.parseColor(greenColor), PorterDuff.Mode.SRC_IN);
        // Blue
        mBlueSeekBar.getThumb().setColorFilter(Color.parseColor(blueColor), PorterDuff.Mode.SRC_IN);
    }

    private void setColorData() {
        // Passes the bars' progress values (channel / 5), not the scaled channels, under
        // mColorType; the release handler of each of the three bars calls this.
        ColorDataManager.putColorData(getActivity(), mColorType, mRedSeekBar.getProgress(), mGreenSeekBar.getProgress(), mBlueSeekBar.getProgress());
    }
}
