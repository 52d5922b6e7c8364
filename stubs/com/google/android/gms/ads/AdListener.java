/*
 * Ad service stand-in (Google Mobile Ads): the listener is kept but never called, since no ad loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
