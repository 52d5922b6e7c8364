/*
 * Ad SDK stand-in (Adfurikun): the callbacks of an interstitial, never called since none shows.
 */
package jp.tjkapp.adfurikunsdk;

public interface OnAdfurikunIntersAdFinishListener {

    void onAdfurikunIntersAdClose(int number);

    void onAdfurikunIntersAdCustomClose(int number);

    void onAdfurikunIntersAdSkip(int number);

    void onAdfurikunIntersAdMaxEnd(int number);

    void onAdfurikunIntersAdError(int number, int eventCode);
}
