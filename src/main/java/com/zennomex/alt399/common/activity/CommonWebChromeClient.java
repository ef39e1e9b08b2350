package com.zennomex.alt399.common.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page's loading progress (0-100) on the bar while it loads and hides the bar when done.
 */
public class CommonWebChromeClient extends WebChromeClient {

    private ProgressBar mProgressBar;

    public CommonWebChromeClient(ProgressBar progressBar) {
        this.mProgressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Any value of 100 or more counts as finished and hides the bar. The next value below 100
        // shows it again.
        if (newProgress >= 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }
}
