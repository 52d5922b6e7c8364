/*
 * Hosts a browser WebView that browses pages, records history and bookmarks, and turns media on a
 * page into DownloadManager requests. A download starts in one of two ways: from a file-like URL,
 * caught at page start or on a link long-press, or from actionDownload, whose ScriptHandler
 * injects page scripts. Those scripts report a title and URL back through JavaScript alerts, which
 * onJsAlert parses into mFileTitle and mFileUrl. prepareDownload then splits off the extension,
 * showTitleDialog asks for a name, and onDialogAction, routing dialog results by tag string, calls
 * startPublicDownload to enqueue the request. The static sYouTube flag comes from a background
 * HTTP check or a preference, and it decides whether downloads run on the mobile YouTube host and
 * whether the WebView is paused with the fragment.
 */
package com.dorvotia.videodownbackinaction.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.activity.BookmarkActivity;
import com.dorvotia.videodownbackinaction.activity.HistoryActivity;
import com.dorvotia.videodownbackinaction.dialog.DialogListener;
import com.dorvotia.videodownbackinaction.dialog.EditTextDialogFragment;
import com.dorvotia.videodownbackinaction.dialog.MessageDialogFragment;
import com.dorvotia.videodownbackinaction.dialog.PlusOneDialogFragment;
import com.dorvotia.videodownbackinaction.dialog.ProgressDialogFragment;
import com.dorvotia.videodownbackinaction.entity.BlacklistApiManager;
import com.dorvotia.videodownbackinaction.entity.BlacklistManager;
import com.dorvotia.videodownbackinaction.entity.BookmarkData;
import com.dorvotia.videodownbackinaction.entity.BookmarkDataManager;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.entity.DownloadApiManager;
import com.dorvotia.videodownbackinaction.entity.HistoryData;
import com.dorvotia.videodownbackinaction.entity.HistoryDataManager;
import com.dorvotia.videodownbackinaction.entity.ScriptManager;
import com.dorvotia.videodownbackinaction.util.Constants;
import com.dorvotia.videodownbackinaction.util.Logger;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.Normalizer;
import java.util.Calendar;

import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;
import jp.tjkapp.adfurikunsdk.OnAdfurikunIntersAdFinishListener;

/**
 * Single shared instance obtained through getInstance; it receives the results of its own dialogs
 * and the interstitial ad events.
 */
public class BrowserFragment extends Fragment implements Constants, DialogListener, OnAdfurikunIntersAdFinishListener {
    /**
     * Created lazily by getInstance and cleared in onDestroy, so a later getInstance builds a
     * fresh fragment.
     */
    private static BrowserFragment sInstance;
    /**
     * Static and written both on the UI thread and by DisableYouTubeRunnable on a worker thread.
     * When true, actionDownload runs on the mobile YouTube host and the WebView pause/resume calls
     * are skipped. It is reset to false in onViewCreated and can then be set again by the VIP
     * preference or the HTTP check.
     */
    private static boolean sYouTube;
    private Activity mActivity;
    /**
     * Set by the host through setSelected; the delayed title and history updates do nothing while
     * it is false.
     */
    private boolean mSelected;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Dialog shown by actionDownload; every ScriptHandler receives this reference and dismisses it
     * on message 0.
     */
    private ProgressDialogFragment mProgressDialogFragment;
    /**
     * Download state shared by the URL detection paths, onJsAlert, prepareDownload and
     * startPublicDownload. After prepareDownload the title is held without its extension, and
     * mFileExt is re-appended just before enqueueing.
     */
    private String mFileTitle;
    private String mFileExt;
    private String mFileUrl;
    /**
     * First half of the press-back-twice exit in goBack; it is cleared by the second press or by a
     * timer after 2000 ms.
     */
    private boolean mFinish;
    /**
     * Makes the quality script and reload in onPageFinished run once per view, because the reload
     * fires onPageFinished again.
     */
    private boolean mHd720;

    /**
     * Returns the cached fragment, creating it on the first call.
     */
    public static BrowserFragment getInstance() {
        if (sInstance == null) {
            sInstance = new BrowserFragment();
        }
        return sInstance;
    }

    /**
     * Inflates the browser layout and caches the WebView and progress bar that onViewCreated
     * configures; both are null until this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_browser, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        return rootView;
    }

    /**
     * Wires all WebView clients before the first load and resets the per-view flags. It then loads
     * the home page and, when the activity was started by a share or view intent, loads that URL
     * afterwards. The blacklist fetch and the ad setup also run once per view creation.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // アクティビティ
        mActivity = getActivity();

        // スクロールバーの設定
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setVerticalScrollbarOverlay(true);

        // WebViewClientの設定
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("intent://")) {
                    try {
                        // URLからIntentを生成
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // ウェブから開けるアクティビティのみを対象にする
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Together with the browsable category added above, clearing the
                            // explicit component and selector means the link resolves only through
                            // implicit matching and cannot name a specific component.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // いったんloader処理を停止させる
                            mWebView.stopLoading();

                            PackageManager packageManager = mActivity.getPackageManager();
                            // MATCH_DEFAULT_ONLY matches only activities that declare the default
                            // category, which are the ones startActivity can launch from an
                            // implicit intent.
                            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (resolveInfo != null) {
                                // インストール済みアプリが存在するため遷移
                                startActivity(intent);
                            } else {
                                // インストール済みアプリが存在しない場合の遷移先URL
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                // fallbackUrlをwebViewで読み込ませる処理・・・
                                mWebView.loadUrl(fallbackUrl);
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    // intentリンクはWebViewに読み込ませない
                    return true;
                }
                // ブラックリストのホストは読み込まない
                return BlacklistManager.isBlacklist(mActivity, getHostName(url))
                        || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
                // A URL ending in a file name of non-zero file type is treated as a download link.
                // Its URL becomes mFileUrl and the title dialog flow starts, while the page load
                // itself carries on.
                mFileTitle = MyUtil.getFileNameFromUrl(url);
                if (mFileTitle != null && MyUtil.getFileType(mFileTitle) != 0) {
                    mFileUrl = url;
                    prepareDownload();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On the mobile YouTube host, writes a PQ_SETTING localStorage entry with quality
                // hd720 and reloads so the page reads it; mHd720 stops the reload from repeating.
                if (url.contains("m.youtube.com") && !mHd720) {
                    String script = "javascript: var pqSetting = {'quality':'hd720','lastTime':" + System.currentTimeMillis() + "};"
                            + " window.localStorage.setItem('PQ_SETTING', JSON.stringify(pqSetting));";
                    mWebView.loadUrl(script);
                    mWebView.reload();
                    mHd720 = true;
                }
                setTitle();
                addHistory();
                // YouTube
                if (!sYouTube) {
                    // While sYouTube is false, each finished page starts a new background check
                    // that may switch it on.
                    Thread disableYouTube = new Thread(new DisableYouTubeRunnable(mActivity));
                    disableYouTube.start();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.d("errorCode: " + errorCode + "\n" + description + "\n" + failingUrl);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });

        // ファイルリンク長押し
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();
                // For a link or image hit, the extra is its URL; other hits can give null, which
                // is passed to getFileNameFromUrl as is.
                String url = hitTestResult.getExtra();
                mFileTitle = MyUtil.getFileNameFromUrl(url);
                if (mFileTitle != null && MyUtil.getFileType(mFileTitle) != 0) {
                    mFileUrl = url;
                    prepareDownload();
                }
                // Returning false keeps the WebView's normal long-press handling after a download
                // has been offered.
                return false;
            }
        });

        // WebChromeClientの設定
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                mProgressBar.setProgress(progress);
                // At 100 the bar is hidden after a one-second delay; onPageStarted shows it again
                // for the next load.
                if (mProgressBar.getProgress() >= 100) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }, 1000);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                try {
                    // Alerts are the return channel for the scripts that
                    // ScriptHandler.executeScript loads. Each alert sends file_title_N= or
                    // file_url_N= followed by the value, where N is the attempt number 1, 2 or 3.
                    if (message != null && !message.isEmpty()) {
                        Logger.d("message: " + message);
                        final String prefixFileTitle1 = "file_title_1=";
                        final String prefixFileTitle2 = "file_title_2=";
                        final String prefixFileTitle3 = "file_title_3=";
                        final String prefixFileUrl1 = "file_url_1=";
                        final String prefixFileUrl2 = "file_url_2=";
                        final String prefixFileUrl3 = "file_url_3=";
                        // Created on the UI thread, so its messages are handled there; it shares
                        // the progress dialog shown by actionDownload.
                        ScriptHandler scriptHandler = new ScriptHandler(mActivity, mWebView, getHostName(url), mProgressDialogFragment);
                        // A title alert only stores mFileTitle and then leaves through the final
                        // else below, so no download starts until the matching URL alert arrives.
                        if (message.startsWith(prefixFileTitle1)) {
                            mFileTitle = message.replaceFirst(prefixFileTitle1, "");
                        } else if (message.startsWith(prefixFileTitle2)) {
                            mFileTitle = message.replaceFirst(prefixFileTitle2, "");
                        } else if (message.startsWith(prefixFileTitle3)) {
                            mFileTitle = message.replaceFirst(prefixFileTitle3, "");
                        }
                        if (message.startsWith(prefixFileUrl1)) {
                            mFileUrl = message.replaceFirst(prefixFileUrl1, "");
                            // An empty result from attempt 1 posts message 2, and an empty result
                            // from attempt 2 posts message 3. A failed attempt skips the dismissal
                            // below, so the progress dialog stays open while the next attempt
                            // runs.
                            if (mFileUrl.isEmpty()) {
                                scriptHandler.sendEmptyMessage(2);
                            }
                        } else if (message.startsWith(prefixFileUrl2)) {
                            mFileUrl = message.replaceFirst(prefixFileUrl2, "");
                            if (mFileUrl.isEmpty()) {
                                scriptHandler.sendEmptyMessage(3);
                            }
                        } else if (message.startsWith(prefixFileUrl3)) {
                            mFileUrl = message.replaceFirst(prefixFileUrl3, "");
                        } else {
                            // ダウンロード用以外のアラートは表示せずに処理済みとする
                            return true;
                        }
                        // 3つ目のURLが空なら動画・音声がないためダウンロード不可を表示して閉じる
                        if (mFileUrl != null && !mFileUrl.isEmpty() || message.startsWith(prefixFileUrl3)) {
                            // Example: file_url_1= followed by a non-empty URL reaches this point
                            // directly. An empty file_url_3= also reaches it, so prepareDownload
                            // shows the cannot-download toast and message 0 closes the progress
                            // dialog.
                            prepareDownload();
                            scriptHandler.sendEmptyMessage(0);
                        }
                        // アラートは表示せずに処理済みとする
                        return true;
                    }
                } finally {
                    // Runs on every exit from the try block, including the early returns, so each
                    // alert's JsResult is completed.
                    result.cancel();
                }
                return super.onJsAlert(view, url, message, result);
            }
        });

        // WebView設定
        WebSettings webSettings = mWebView.getSettings();
        // ズームの設定
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // JavaScriptの有効化
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // HTTPとHTTPSの混在コンテンツの設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // UserAgentの書き換え
        String beforeUa = webSettings.getUserAgentString();
        Logger.d("beforeUa: " + beforeUa);
        // Removes the Chrome/<version> token together with the space before it, and the lazy match
        // stops at the next space. Example: 'A Chrome/X B' becomes 'A B'. The result is also sent
        // as the download User-Agent.
        String afterUa = beforeUa.replaceAll(" Chrome/.+? ", " ");
        Logger.d("afterUa: " + afterUa);
        webSettings.setUserAgentString(afterUa);

        // プログレスバーカラー変更
        String colorAccent = ColorDataManager.getColorData(mActivity, 8);
        // Tints only the progress layer with color entry 8 from ColorDataManager; onResume repeats
        // this so a changed color shows when returning.
        mProgressBar.getProgressDrawable().setColorFilter(Color.parseColor(colorAccent), PorterDuff.Mode.SRC_IN);

        // Resetting these on every view creation means a recreated view repeats the hd720 step and
        // the sYouTube check; the VIP preference below can set sYouTube straight back to true.
        sYouTube = false;
        mSelected = false;
        mFinish = false;
        mHd720 = false;

        // ホーム画面を表示
        actionHome();

        // ブラックリストデータの取得
        Thread blacklist = new Thread(new BlacklistRunnable(mActivity));
        // Fetches the blacklist on a worker thread after a one-second delay, so startup is not
        // blocked.
        blacklist.start();

        // 広告設定(インタースティシャル)
        AdfurikunIntersAd.addIntersAdSetting(mActivity, "ADFURIKUN_APP_ID", getString(R.string.interstitial_title),
                1,
                0,
                "",
                "");

        // VIPの設定
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (preferences.getBoolean("key_is_vip", false)) {
            sYouTube = true;
        }

        // 共有・表示インテントで受け取ったURLを表示
        Intent intent = mActivity.getIntent();
        String receivedUrl = null;
        // ACTION_SEND carries the URL as text and ACTION_VIEW carries it as the intent data. The
        // load is issued after actionHome, so it replaces the home page.
        if (intent.getAction().equals(Intent.ACTION_SEND)) {
            receivedUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            receivedUrl = intent.getDataString();
        }
        if (receivedUrl != null && !receivedUrl.isEmpty()) {
            Logger.d("receivedUrl: " + receivedUrl);
            mWebView.loadUrl(receivedUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match actionBookmark (1) and actionHistory (2); a cancelled pick leaves
        // the current page as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // ブックマークから選択
                    String bookmarkUrl = data.getStringExtra("key_selected_bookmark");
                    mWebView.loadUrl(bookmarkUrl);
                    break;
                case 2:
                    // 履歴から選択
                    String historyUrl = data.getStringExtra("key_selected_history");
                    mWebView.loadUrl(historyUrl);
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onResume() {
        super.onResume();

        // WebView.onResume and onPause are called by reflection and skipped while sYouTube is
        // true, so in that state this fragment never pauses the WebView.
        if (!sYouTube) {
            try {
                Method resumeNoArgs = WebView.class.getMethod("onResume");
                resumeNoArgs.invoke(mWebView);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        // プログレスバーカラー変更
        if (mProgressBar != null) {
            String colorAccent = ColorDataManager.getColorData(getActivity(), 8);
            mProgressBar.getProgressDrawable().setColorFilter(Color.parseColor(colorAccent), PorterDuff.Mode.SRC_IN);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: with sYouTube true the WebView keeps running while the fragment is
        // paused.
        if (!sYouTube) {
            try {
                Method pauseNoArgs = WebView.class.getMethod("onPause");
                pauseNoArgs.invoke(mWebView);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases all interstitial ads and drops the singleton, so the next getInstance creates a
        // new fragment.
        AdfurikunIntersAd.adfurikunIntersAdFinalizeAll();
        sInstance = null;
    }

    public void setTitle() {
        // Waits one second so the WebView title can update after a load or back navigation, then
        // sets the activity title only if this fragment is selected.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mSelected) {
                    // タイトルの取得
                    String title = mWebView.getTitle();
                    // null or empty check
                    if (title != null && !title.isEmpty()) {
                        String colorTitle = ColorDataManager.getColorData(mActivity, 2);
                        // Colors stored as #AARRGGBB are cut to #RRGGBB for the font tag. Example:
                        // substring(3, 9) of '#80FF0000' gives 'FF0000'.
                        if (colorTitle.length() > 7) {
                            colorTitle = "#" + colorTitle.substring(3, 9);
                        }
                        // NFC normalization joins decomposed sequences, such as a base letter plus
                        // a combining mark, into single code points before display.
                        String htmlTitle = "<font color=\"" + colorTitle + "\">" + Normalizer.normalize(title, Normalizer.Form.NFC) + "</font>";
                        mActivity.setTitle(Html.fromHtml(htmlTitle));
                    }
                }
            }
        }, 1000);
    }

    public boolean goBack() {
        // Returns true when the back press was consumed. With no history, the first press sets
        // mFinish, shows a toast and returns true. A second press within 2000 ms clears mFinish
        // and returns false so the caller can finish. Otherwise the timer clears the flag and the
        // cycle restarts.
        if (!mWebView.canGoBack()) {
            if (mFinish) {
                mFinish = false;
            } else {
                mFinish = true;
                Toast.makeText(mActivity, R.string.tap_again, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFinish = false;
                    }
                }, 2000);
            }
        } else {
            mWebView.goBack();
            setTitle();
            return true;
        }
        return mFinish;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    private String getHostName(String url) {
        URL hostUrl = null;
        try {
            hostUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String hostName = null;
        if (hostUrl != null) {
            hostName = hostUrl.getHost();
        }
        return hostName;
    }

    private void addHistory() {
        // Delayed one second like setTitle, so the title and URL reflect the finished page.
        // Nothing is stored unless the fragment is selected and both values are non-empty.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mSelected) {
                    // IDの設定
                    CharSequence dateTime = DateFormat.format("yyyyMMddkkmmss", Calendar.getInstance());
                    // The id has one-second resolution from yyyyMMddkkmmss, where kk is the hour
                    // from 1 to 24, so two entries saved in the same second get the same id.
                    String id = "history_id_" + dateTime;
                    // タイトルとURLの取得
                    String title = mWebView.getTitle();
                    String url = mWebView.getUrl();
                    // null or empty check
                    if (title != null && !title.isEmpty() && url != null && !url.isEmpty()) {
                        HistoryData historyData = new HistoryData();
                        historyData.id = id;
                        historyData.title = Normalizer.normalize(title, Normalizer.Form.NFC);
                        historyData.url = url;
                        HistoryDataManager.putHistoryData(mActivity, historyData);
                    }
                }
            }
        }, 1000);
    }

    public void actionDownload() {
        String url = mWebView.getUrl();
        // Script detection runs on every host except the mobile YouTube host, where it needs
        // sYouTube; a null URL also takes this path.
        if (sYouTube || url == null || !url.contains("m.youtube.com")) {
            mFileTitle = null;
            mFileUrl = null;
            showProgress();
            // The handler is built here on the UI thread but run on a worker thread. run sleeps,
            // fetches scripts, then posts message 1 back to the UI thread.
            Thread scriptHandler = new Thread(new ScriptHandler(mActivity, mWebView, getHostName(url), mProgressDialogFragment));
            scriptHandler.start();
        } else {
            Toast.makeText(mActivity, R.string.cannot_download, Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgress() {
        mProgressDialogFragment = ProgressDialogFragment.newInstance(R.drawable.ic_menu_download,
                getString(R.string.preparing_download), getString(R.string.preparing_download_message));
        mProgressDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.preparing_download));
    }

    private void prepareDownload() {
        // Only URLs starting with http, which includes https, are offered; null, empty or other
        // schemes get the cannot-download toast.
        if (mFileUrl == null || mFileUrl.isEmpty() || !mFileUrl.startsWith("http")) {
            Toast.makeText(mActivity, R.string.cannot_download, Toast.LENGTH_SHORT).show();
        } else {
            // ファイルタイトルの設定
            if (mFileTitle == null || MyUtil.replaceLast(mFileTitle, "." + MyUtil.getExtension(mFileTitle), "").isEmpty()
                    || MyUtil.getFileType(mFileTitle) == 0) {
                // The alert title is kept only if it has a name before its extension and a
                // non-zero file type; otherwise the name is taken from the URL. Example: '.mp4'
                // strips to empty, so the URL's file name is used.
                mFileTitle = MyUtil.getFileNameFromUrl(mFileUrl);
            }
            // Example: 'clip.mp4' gives mFileExt 'mp4' and mFileTitle 'clip'.
            mFileExt = MyUtil.getExtension(mFileTitle);
            mFileTitle = MyUtil.replaceLast(mFileTitle, "." + mFileExt, "");
            showTitleDialog();
        }
    }

    private void showTitleDialog() {
        String packageName = "com.android.providers.downloads";
        // Requests go to the system downloads provider, so the flow stops at a message dialog when
        // that package is disabled; onDialogAction has no branch for that dialog's tag.
        if (!MyUtil.isEnabledSetting(mActivity, packageName)) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(0,
                    R.drawable.ic_common_error, getString(R.string.download_manager_disabled),
                    getString(R.string.download_manager_disabled_message));
            messageDialogFragment.setDialogListener(this);
            messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.download_manager_disabled));
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
            boolean wifiOnly = preferences.getBoolean("key_wifi_only", false);
            // With the Wi-Fi-only preference on and no Wi-Fi, the flow stops at a message dialog.
            // Otherwise the title dialog's result comes back to onDialogAction under the
            // action_download tag.
            if (wifiOnly && !MyUtil.isWifi(mActivity)) {
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(0,
                        R.drawable.ic_common_error, getString(R.string.not_connected_wifi),
                        getString(R.string.not_connected_wifi_message));
                messageDialogFragment.setDialogListener(this);
                messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.not_connected_wifi));
            } else {
                // NFCの正規化
                mFileTitle = Normalizer.normalize(mFileTitle, Normalizer.Form.NFC);
                // ダイアログの表示
                EditTextDialogFragment editTextDialogFragment = EditTextDialogFragment.newInstance(R.drawable.ic_menu_download,
                        getString(R.string.action_download), getString(R.string.enter_file_title), mFileTitle);
                editTextDialogFragment.setDialogListener(this);
                editTextDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.action_download));
            }
        }
    }

    /**
     * Called from onDialogAction with the title the user entered. It relies on mFileUrl and
     * mFileExt having been set by prepareDownload.
     */
    private void startPublicDownload() {
        // ファイルタイトルの設定
        // サロゲート文字の削除
        mFileTitle = MyUtil.deleteSurrogateChar(mFileTitle);
        // 半角を全角に変換
        mFileTitle = MyUtil.toZenCode(mFileTitle);
        // 64文字に短縮
        if (mFileTitle.length() > 64) {
            // Example: a 70-character title keeps its first 64 characters, and the extension is
            // added after the cut, so with 'mp4' the file name is 68 characters long.
            mFileTitle = mFileTitle.substring(0, 64);
        }
        mFileTitle += "." + mFileExt;
        Logger.d("fileName: " + mFileTitle);

        // Cookieの取得
        CookieManager cookieManager = CookieManager.getInstance();
        // Reads the cookies for the file URL from the WebView's cookie store, so the request can
        // carry the browsing session.
        String cookieString = cookieManager.getCookie(mFileUrl);

        // ダウンロード設定値の取得
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

        // ダウンロードの開始
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mFileUrl));
        // The Cookie, Referer and User-Agent headers each default to on. Referer is the page
        // currently shown, and User-Agent is the modified one set in onViewCreated.
        if (preferences.getBoolean("key_request_cookie", true)) {
            request.addRequestHeader("Cookie", cookieString);
        }
        if (preferences.getBoolean("key_request_referer", true)) {
            request.addRequestHeader("Referer", mWebView.getUrl());
        }
        if (preferences.getBoolean("key_request_ua", true)) {
            request.addRequestHeader("User-Agent", mWebView.getSettings().getUserAgentString());
        }
        // The download is hidden from the system downloads UI but announced in a notification when
        // it completes. It is saved under the public external directory named by the last segment
        // of the app root path.
        request.setVisibleInDownloadsUi(false);
        request.setTitle(mFileTitle);
        request.setDescription(getString(R.string.app_name));
        File rootFolder = new File(MyUtil.getRootPath(mActivity));
        request.setDestinationInExternalPublicDir(rootFolder.getName(), mFileTitle);
        // Both Wi-Fi and mobile networks are allowed here; the Wi-Fi-only preference is checked
        // only in showTitleDialog.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        Toast.makeText(mActivity, R.string.start_downloading, Toast.LENGTH_SHORT).show();

        // 今回を含むダウンロード回数
        int downloadCount = preferences.getInt("key_download_count", 0) + 1;
        // 5回目のレビューリクエストダイアログ
        if (downloadCount == 5) {
            // The count includes this download, so the review dialog appears on exactly the fifth
            // download and PlusOneDialogFragment on the tenth. The review answer returns through
            // onDialogAction.
            final MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(1,
                    R.drawable.ic_settings_write_review, getString(R.string.review_request),
                    getString(R.string.review_request_message), getString(R.string.support_you),
                    getString(R.string.no_thanks));
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.setDialogListener(this);
            messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.review_request));
        } else if (downloadCount == 10) {
            final PlusOneDialogFragment plusOneDialogFragment = new PlusOneDialogFragment();
            plusOneDialogFragment.setCancelable(false);
            plusOneDialogFragment.setDialogListener(this);
            plusOneDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.plus_one_request));
        }

        // ダウンロード回数を保存
        SharedPreferences.Editor editor = preferences.edit();
        // Saved after every download, so later downloads never trigger the 5 and 10 prompts again.
        editor.putInt("key_download_count", downloadCount);
        editor.apply();
    }

    public void actionForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void actionRefresh() {
        mWebView.reload();
    }

    public void actionHome() {
        // ウェブの表示
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Falls back to the default home URL resource when no home page preference is set.
        String homeUrl = preferences.getString("key_home_page", getString(R.string.default_home_url));
        mWebView.loadUrl(homeUrl);
    }

    public void actionFavorite() {
        // ブックマークタイトルの取得
        String title = mWebView.getTitle();
        // null or empty check
        if (title == null || title.isEmpty()) {
            title = getString(R.string.default_bookmark_title);
        }
        // ダイアログの表示
        EditTextDialogFragment editTextDialogFragment = EditTextDialogFragment.newInstance(R.drawable.ic_tool_favorite,
                getString(R.string.action_favorite), getString(R.string.enter_bookmark_title),
                Normalizer.normalize(title, Normalizer.Form.NFC));
        editTextDialogFragment.setDialogListener(this);
        editTextDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.action_favorite));
    }

    /**
     * Stores the current page URL under the title the user confirmed in the favorite dialog.
     */
    private void addBookmark(String title) {
        // IDの設定
        CharSequence dateTime = DateFormat.format("yyyyMMddkkmmss", Calendar.getInstance());
        // Uses the same one-second id scheme as history entries.
        String id = "bookmark_id_" + dateTime;
        // ブックマークデータの登録
        BookmarkData bookmarkData = new BookmarkData();
        bookmarkData.id = id;
        bookmarkData.title = title;
        bookmarkData.url = mWebView.getUrl();
        BookmarkDataManager.putBookmarkData(mActivity, bookmarkData);
    }

    public void actionBookmark() {
        Intent intent = new Intent(mActivity, BookmarkActivity.class);
        // Request code 1 is matched in onActivityResult, which loads the chosen bookmark.
        startActivityForResult(intent, 1);
    }

    public void actionHistory() {
        Intent intent = new Intent(mActivity, HistoryActivity.class);
        // Request code 2 is matched in onActivityResult, which loads the chosen history entry.
        startActivityForResult(intent, 2);
    }

    public void actionShare() {
        // 関連付けられたアプリがある場合に直接起動
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl()));
        // Hands the current URL to another app through ACTION_VIEW.
        startActivity(intent);
    }

    public void actionClear() {
        // ダイアログの表示
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(1,
                R.drawable.ic_menu_clear, getString(R.string.action_clear), getString(R.string.clear_web_data_message));
        messageDialogFragment.setDialogListener(this);
        messageDialogFragment.show(mActivity.getFragmentManager(), getString(R.string.action_clear));
    }

    private void clearWebData() {
        // クッキーを削除
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and later use the asynchronous removal calls and flush. Older versions go
            // through CookieSyncManager, which has to be created before syncing.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().removeSessionCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mActivity);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
        // キャッシュ・履歴などWebViewのデータを削除
        mWebView.clearAnimation();
        // clearCache(false) clears only the in-memory cache and leaves disk files. The app's own
        // history store is cleared below as well.
        mWebView.clearCache(false);
        mWebView.clearDisappearingChildren();
        mWebView.clearFocus();
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearMatches();
        mWebView.clearSslPreferences();
        HistoryDataManager.clearHistoryData(mActivity);
    }

    @Override
    public void onDialogAction(String tag, Object obj) {
        // Routes dialog results by tag. An empty title reopens the same dialog rather than
        // proceeding, for both downloads and bookmarks.
        if (tag.equals(getString(R.string.action_download))) {
            // ファイルタイトルの取得
            String title = (String) obj;
            // null or empty check
            if (title != null && !title.isEmpty()) {
                mFileTitle = title;
                // ダウンロード開始
                startPublicDownload();
            } else {
                showTitleDialog();
            }
        } else if (tag.equals(getString(R.string.action_favorite))) {
            // ブックマークタイトルの取得
            String title = (String) obj;
            // null or empty check
            if (title != null && !title.isEmpty()) {
                // ブックマークの追加
                addBookmark(title);
            } else {
                actionFavorite();
            }
        } else if (tag.equals(getString(R.string.action_clear))) {
            // 選択番号の取得
            int which = (Integer) obj;
            // The positive button on the clear confirmation wipes cookies, WebView data and saved
            // history.
            if (which == AlertDialog.BUTTON_POSITIVE) {
                // クリア
                clearWebData();
            }
        } else if (tag.equals(getString(R.string.review_request))) {
            // 選択番号の取得
            int which = (Integer) obj;
            if (which == AlertDialog.BUTTON_POSITIVE) {
                // A positive answer to the review request opens the app's store listing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.new.videodownbackinaction"));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onAdfurikunIntersAdClose(int number) {
        // These ad callbacks only log.
        Logger.d("AdClose");
    }

    @Override
    public void onAdfurikunIntersAdCustomClose(int number) {
        Logger.d("AdCustomClose");
    }

    @Override
    public void onAdfurikunIntersAdSkip(int number) {
        Logger.d("AdSkip");
    }

    @Override
    public void onAdfurikunIntersAdMaxEnd(int number) {
        Logger.d("AdMaxEnd");
    }

    @Override
    public void onAdfurikunIntersAdError(int number, int eventCode) {
        Logger.d("AdError");
    }

    /**
     * First runs on a worker thread to fetch the download scripts. Then, as a Handler on the
     * thread that created it, it drives the attempts: messages 1, 2 and 3 inject the matching
     * attempt, and message 0 dismisses the progress dialog.
     */
    private static class ScriptHandler extends Handler implements Runnable {
        private Context mContext;
        private WebView mWebView;
        private String mHostName;
        private ProgressDialogFragment mProgressDialogFragment;

        /**
         * Keeps the host so that executeScript can look up scripts for that site.
         */
        private ScriptHandler(Context context, WebView webView, String hostName, ProgressDialogFragment progressDialogFragment) {
            mContext = context;
            mWebView = webView;
            mHostName = hostName;
            mProgressDialogFragment = progressDialogFragment;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mProgressDialogFragment.dismiss();
                    break;
                default:
                    executeScript(msg.what);
                    break;
            }
        }

        @Override
        public void run() {
            try {
                // Waits one second before loading the download API scripts, then posts message 1
                // to start the first attempt.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // ダウンロードAPIデータの取得
            DownloadApiManager.getDownloadScripts(mContext);
            sendEmptyMessage(1);
        }

        private void executeScript(int num) {
            // When ScriptManager has both a title and a URL script for this host, they replace the
            // defaults for every attempt number.
            String scriptTitle = ScriptManager.getTitleScript(mContext, mHostName);
            String scriptUrl = ScriptManager.getUrlScript(mContext, mHostName);

            // サイト用スクリプトがない場合は既定のタグから取得
            if (scriptTitle == null || scriptUrl == null) {
                // Defaults by attempt: 1 takes the first video element's src, 2 the first source
                // element's, and 3 the first audio element's. Titles are the document title plus
                // .mp4, or .mp3 for audio.
                switch (num) {
                    case 1:
                        scriptTitle = "document.title + '.mp4';";
                        scriptUrl = "document.getElementsByTagName('video')[0].src;";
                        break;
                    case 2:
                        scriptTitle = "document.title + '.mp4';";
                        scriptUrl = "document.getElementsByTagName('source')[0].src;";
                        break;
                    case 3:
                        scriptTitle = "document.title + '.mp3';";
                        scriptUrl = "document.getElementsByTagName('audio')[0].src;";
                        break;
                }
            }

            // Each script is wrapped in try/catch, so a missing element still alerts with an empty
            // value such as 'file_url_2='. onJsAlert treats that as failure and moves to the next
            // attempt.
            String titleAlertScript = "javascript:\ntry {\n" + "    var result = " + scriptTitle + "\n    alert('file_title_" + num + "=' + result);\n} catch(e) {\n"
                    + "    alert('file_title_" + num + "=');\n}";
            String urlAlertScript = "javascript:\ntry {\n" + "    var result = " + scriptUrl + "\n    alert('file_url_" + num + "=' + result);\n} catch(e) {\n"
                    + "    alert('file_url_" + num + "=');\n}";
            Logger.d("titleScript: " + titleAlertScript);
            Logger.d("urlScript: " + urlAlertScript);
            // The title script is loaded before the URL script, so mFileTitle is normally set by
            // the time the URL alert starts prepareDownload.
            mWebView.loadUrl(titleAlertScript);
            mWebView.loadUrl(urlAlertScript);
        }
    }

    /**
     * Requests a fixed URL over HTTP and turns on sYouTube when the first line of a 200 response
     * starts with 'enable'. Any other response, or an IOException, leaves the flag unchanged.
     */
    private static class DisableYouTubeRunnable implements Runnable {
        private Context mContext;

        private DisableYouTubeRunnable(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            try {
                String urlString = String.format("http://www.google.com", MyUtil.getVersionName(mContext));
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(streamReader);
                    String line = reader.readLine();
                    reader.close();
                    if (line != null && line.startsWith("enable")) {
                        sYouTube = true;
                    }
                }
                connection.disconnect();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fetches the host blacklist used by shouldOverrideUrlLoading after a one-second delay on a
     * worker thread.
     */
    private static class BlacklistRunnable implements Runnable {
        private Context mContext;

        private BlacklistRunnable(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // ブラックリストAPIデータの取得
            BlacklistApiManager.getBlacklist(mContext);
        }
    }
}
