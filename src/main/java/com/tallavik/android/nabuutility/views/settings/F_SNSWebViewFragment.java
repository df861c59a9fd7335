/*
 * Shows a full-screen dialog holding a WebView that loads a social-network login page passed in
 * its arguments, and reports to the hosting activity when a started page URL begins with the
 * success or failure prefix. onAttach casts the host activity to F_SNSWebViewFragmentListener, and
 * the page callbacks call it directly. onCreateView builds the WebView and progress bar.
 * onActivityCreated then reads the URL and both prefixes, wipes cookies and loads the page on a
 * fresh start, and installs clients that check each started URL and drive the progress bar.
 * onSaveInstanceState saves the WebView history so a recreated dialog can restore it instead of
 * reloading.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabuutility.R;

public class F_SNSWebViewFragment extends DialogFragment {
    String snsUrl;
    /**
     * When a started page URL begins with this prefix, the listener is told the login succeeded.
     */
    String urlSuucessPattern;
    /**
     * When a started page URL begins with this prefix, the listener is told the login failed.
     */
    String urlFailedPattern;
    F_SNSWebViewFragmentListener listener;
    WebView webView;
    ProgressBar pgBar;

    /**
     * Argument keys read in onActivityCreated: the page to load, then the success and failure URL
     * prefixes.
     */
    public static final String URL  = "URL";
    public static final String URL_PATTERN = "URL_PATTERN";
    public static final String URL_FAILPATTERN = "URL_FAIL_PATTERN";

    /**
     * The success and failure calls come from onPageStarted, and onDialogCancelled comes from
     * onCancel.
     */
    public interface F_SNSWebViewFragmentListener {
        void onTokenReceiveSuccess();
        void onTokenReceiveFailed(String ex);
        void onDialogCancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies the full-screen theme without an action bar before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyTheme_NoActionBar_FullScreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the activity does not implement the listener, so every host
        // must implement it.
        listener = (F_SNSWebViewFragmentListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment does not keep the old activity after it is detached.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onDialogCancelled();
        super.onCancel(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the WebView's back/forward history in the same bundle that onActivityCreated
            // later passes to restoreState.
            webView.saveState(outState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_webview_fragment, container, false);
        webView = (WebView) v.findViewById(R.id.webView1);
        // Drops cached pages, including files on disk, so the login page is fetched fresh;
        // JavaScript is then turned on for the loaded pages.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        pgBar = (ProgressBar) v.findViewById(R.id.pgBar);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the instance retained, the fields survive configuration changes while the view is
        // rebuilt.
        setRetainInstance(true);
        if (getArguments()!= null) {
            snsUrl = getArguments().getString(URL);
            if (snsUrl.contains("facebook")) {

            }
            else if (snsUrl.contains("twitter")) {

            }

            urlSuucessPattern = getArguments().getString(URL_PATTERN);
            urlFailedPattern = getArguments().getString(URL_FAILPATTERN);
            // Loads the page only when there is no saved state or restoreState returns null
            // because it could not restore. Cookies are wiped first so an earlier session is not
            // reused.
            if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                webView.loadUrl(snsUrl);
            }

            // The clients are installed on every call, including after a successful restore.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Logger.e("url host: " + Uri.parse(url).getHost());
                    // Both prefixes are checked independently, so a URL that matches both fires
                    // success and then failure.
                    if (url.startsWith(urlSuucessPattern)) {
                        listener.onTokenReceiveSuccess();
                    }

                    if (url.startsWith(urlFailedPattern)) {
                        listener.onTokenReceiveFailed("Login Failed");
                    }
                    // The bar is shown at each page start and hidden again in onPageFinished.
                    pgBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    pgBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // WebView reports progress from 0 to 100, and the value is applied to the bar
                    // as is.
                    pgBar.setProgress(newProgress);
                    super.onProgressChanged(view, newProgress);
                }
            });
        }
    }
}
