/*
 * Ad SDK stand-in (Adfurikun): a banner view, inflatable from a layout, that shows no ad.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdfurikunLayout extends FrameLayout {

    public AdfurikunLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotateAd() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
    }
}
