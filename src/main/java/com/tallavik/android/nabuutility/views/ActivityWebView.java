/*
 * Displays a web page whose address and optional title arrive as intent extras, in a WebView with
 * JavaScript enabled and its cache and history cleared on creation. Link taps are routed through
 * the client so PDF links open inside an online document viewer, and pages from one support site
 * have two accordion elements removed once loaded. loadURL guards the first load: without a
 * network it offers retry or cancel, an empty address closes the screen, and a progress bar is
 * hidden after a fixed delay. Back steps through the WebView history before leaving the activity.
 */
package com.tallavik.android.nabuutility.views;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabuutility.R;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityWebView extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; callers put the title under PAGE_TITLE and the address
     * under URL.
     */
    public static final String PAGE_TITLE = "PAGE_TITLE";
    public static final String URL        = "URL";

    WebView     webView;
    ProgressBar progressBar;
    /**
     * Set after a PDF link is rewritten to the viewer address, and cleared by the next tapped link
     * or by a back step.
     */
    boolean isPDF = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setContentView(R.layout.a_web_view);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // PDFs are shown through an online document viewer
                if (!isPDF && url.endsWith(".pdf")) {
                    // For example, tapping a link ending in .pdf while isPDF is false loads the
                    // viewer address with that link appended and sets isPDF; the next tapped link,
                    // even another .pdf, is loaded unchanged and clears the flag.
                    url = "http://docs.google.com/gview?embedded=true&url=" + url;
                    isPDF = true;
                } else {
                    isPDF = false;
                }
                view.loadUrl(url);
                // Returning true tells the WebView the url has been handled here.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Matching is a substring test on the finished page's address; each removal is run
                // as a separate javascript: load once loading has finished.
                if (url.contains("support.vendor.example/wristband")) {
                    webView.loadUrl(
                            "javascript: document.getElementById(\"ui-accordion-accordion-header-16\").remove();");
                    webView.loadUrl(
                            "javascript: document.getElementById(\"ui-accordion-accordion-panel-16\").remove();");
                }
            }
        });

        String pageTitle = getIntent().getStringExtra(PAGE_TITLE);
        // An empty or missing title leaves the activity's default title in place.
        if (!TextUtils.isEmpty(pageTitle))
            setTitle(pageTitle);

        loadURL(getIntent().getStringExtra(URL));
    }

    private void loadURL(final String url) {
        if (!TextUtils.isEmpty(url) && !Utility.isNetworkConnected(this) && !url.startsWith("file:///")) {
            new AlertDialog.Builder(this).setCancelable(false)
                                         .setMessage(R.string.no_internet_connection_)
                                         .setNegativeButton(R.string.cancel_, new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 dialog.dismiss();
                                                 ActivityWebView.this.finish();
                                             }
                                         })
                                         .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 dialog.dismiss();
                                                 // Retry calls loadURL again, so the connection is
                                                 // rechecked and the dialog comes back if the device
                                                 // is still offline.
                                                 loadURL(url);
                                             }
                                         })
                                         .show();
            return;
        }

        if(!TextUtils.isEmpty(url))
        {
            webView.loadUrl(url);
            // The progress bar is hidden 2000 ms after the load starts, whether or not the page
            // has finished loading by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 2000);
        } else
        {
            // A missing or empty URL extra closes the screen without loading anything.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow closes the viewer with RESULT_CANCELED instead of stepping back
                // through web history.
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            // Going back clears isPDF so the next PDF link is rewritten to the viewer again.
            isPDF = false;
        } else {
            super.onBackPressed();
        }
    }
}
