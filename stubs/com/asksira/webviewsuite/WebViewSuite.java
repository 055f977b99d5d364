// Stand-in for WebViewSuite: a view holding a WebView that keeps its pages inside it.
package com.asksira.webviewsuite;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WebViewSuite extends FrameLayout {
    private final WebView webView;

    /**
     * Shows no progress bar while loading, unlike the library's view.
     */
    public WebViewSuite(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startLoading(String url) {
        webView.loadUrl(url);
    }

    /** Goes back one page if the WebView can; returns whether it did. */
    public boolean goBackIfPossible() {
        if (!webView.canGoBack()) return false;
        webView.goBack();
        return true;
    }
}
