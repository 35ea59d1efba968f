/*
 * Shows a web page whose address and title come from the launching intent's "INTENT_BUNDLE"
 * bundle, and tints a hint view to match the page's body background. initData reads the bundle,
 * sets the title, installs CommonWebViewClient, registers BackgroundBridge as
 * "JavascriptInterface" and then loads the URL. When a page finishes, the client turns on
 * JavaScript and runs a script that passes the body's inline style to
 * BackgroundBridge.getBackground. getBackground picks out a colour and applies it to the hint on
 * the UI thread. Back walks the web history before leaving the screen.
 */
package com.gartenix.biqin.ui.student;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import unnamed.Logger2;

@ContentView(R.layout.activity_webview)
public class CommonWebViewActivity extends BaseActivity {

    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    @Resource(R.id.webview)
    private WebView webView;
    @Resource(R.id.tv_about_us_hint)
    private TextView aboutUsHint;
    /**
     * title starts empty and is reset to empty when the bundle lacks it, so the equals check in
     * initData never sees null.
     */
    private String url = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        if (bundle != null) {
            title = bundle.getString(KEY_TITLE);
            if (title == null) {
                title = "";
            }
            url = bundle.getString(KEY_URL);
            Logger2.log("test", url);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }

        // Only that exact title shows the hint; any other title, including the empty one when no
        // bundle arrived, hides it.
        if (title.equals("关于我们")) {
            aboutUsHint.setVisibility(View.VISIBLE);
        } else {
            aboutUsHint.setVisibility(View.GONE);
        }
        webView.setWebViewClient(new CommonWebViewClient());
        // Registered before loadUrl so the first page can reach it; the name must match
        // window.JavascriptInterface in the script run from onPageFinished.
        webView.addJavascriptInterface(new BackgroundBridge(), "JavascriptInterface");//添加js监听
        webView.loadUrl(url);
    }

    class CommonWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default returns false, so links open inside this WebView rather than leaving the
            // app.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressDialogShow();
            super.onPageStarted(view, url, favicon);
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onPageFinished(WebView view, String url) {
            progressDialogDismiss();
            // JavaScript is switched on here, before the javascript: URL below, so that script can
            // run.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // The script reads the body's style attribute, which is null when absent, and hands it
            // to getBackground.
            view.loadUrl("javascript:window.JavascriptInterface.getBackground(document.getElementsByTagName('body')[0].getAttribute('style'))");
        }
    }

    final class BackgroundBridge {
        @JavascriptInterface
        public void getBackground(String style) {
            // A body without a style attribute gives null, which reads as no background colour.
            String[] split = (style == null ? "" : style).split(":");
            // Fallback when no background-color is found; e.g. style "background-color: #FFFFFF;"
            // splits into "background-color" and " #FFFFFF;", giving "#FFFFFF".
            String colorText = "#EFEFEF";
            for (int i = 0; i < split.length; i++) {
                if (split[i].equals("background-color")) {
                    if (split.length > i + 1) {
                        colorText = split[i + 1].replace(";", "").trim();
                        break;
                    }
                }
            }
            // Empty only when nothing follows the colon, as in "background-color:;", and then the
            // hint keeps its colour.
            if (!TextUtils.isEmpty(colorText)) {
                final int backgroundColor;
                try {
                    backgroundColor = Color.parseColor(colorText);
                } catch (IllegalArgumentException e) {
                    return; // a colour Color can't read, such as rgb(), leaves the hint as it is
                }
                // The bridge is called on WebView's own thread; the view is changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aboutUsHint.setBackgroundColor(backgroundColor);
                    }
                });
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
