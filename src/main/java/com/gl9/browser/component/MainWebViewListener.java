package com.gl9.browser.component;

import android.webkit.WebView;

/**
 * Page events that MainWebView passes on to the address bar.
 */
public interface MainWebViewListener {

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onProgressChanged(WebView view, int newProgress);

    void onTitleChanged(String url);

    void onURLChanged(String url);
}
