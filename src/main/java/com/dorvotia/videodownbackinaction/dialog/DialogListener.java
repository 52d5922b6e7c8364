package com.dorvotia.videodownbackinaction.dialog;

import java.util.EventListener;

/**
 * Listener interface for clicking the dialog
 */
public interface DialogListener extends EventListener {

    /**
     * Dialog clicked
     *
     * @param tag    Dialog tag
     * @param action Indicates the type of action. This can be an item index or {@link android.content.DialogInterface#BUTTON_POSITIVE},
     *               {@link android.content.DialogInterface#BUTTON_NEGATIVE}, {@link android.content.DialogInterface#BUTTON_NEUTRAL}
     */
    public abstract void onDialogAction(String tag, Object action);
}
