/*
 * Shows a web page in a WebView that it creates itself. The page is loaded once the view exists,
 * and back navigation walks through the page's own history before closing the screen. The view is
 * destroyed together with the screen's view. Subclasses supply the base address and can build a
 * different start address or provide a title.
 */
package com.dorrefen.bk.ui.common.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;

/**
 * A screen showing a web page; back goes back in the page's history first.
 */
public abstract class WebViewController extends Controller {

    private WebView webView;

    /** @return the address of the site, or null when there is none. */
    protected abstract String getBaseUrl();

    /** @return the address the screen opens with. */
    protected String buildStartUrl() {
        return getBaseUrl();
    }

    /**
     * 0 means no title; onViewCreated then leaves the title unchanged.
     */
    protected int getTitleResId() {
        return 0;
    }

    public String getTag() {
        return getControllerName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        webView = new WebView(inflater.getContext());
        webView.setId(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps the pages the user navigates to inside this view instead
        // of passing them on to another app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        if (getTitleResId() != 0) {
            setTitle(getTitleResId());
        }
        String url = buildStartUrl();
        // A null start address leaves the view blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The WebView is destroyed before the super call tears down the rest of the view.
            webView.destroy();
        }
        super.onDestroyView();
    }
}
