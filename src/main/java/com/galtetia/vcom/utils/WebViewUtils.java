package com.galtetia.vcom.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings shared by the app's web pages: JavaScript and DOM storage on, pages fitted to the
 * screen width, pinch zoom without the on-screen zoom buttons.
 */
public class WebViewUtils {

    public static WebSettings getWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        return settings;
    }
}
