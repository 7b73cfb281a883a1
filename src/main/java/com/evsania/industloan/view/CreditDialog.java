package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.utils.WebUtils2;

public class CreditDialog extends TrackedDialog{
    private String url;
    private Activity hostActivity;
    private TextView titleView;
    private TextView okButton;
    private WebView webView;
    private WebUtils2 jsBridge;

    public CreditDialog(Context context, String url) {
        super(context, R.style.SystemDialog);
        this.url = url;
        // The cast throws ClassCastException if the context is not an Activity.
        hostActivity = (Activity) context;
        initViews();
        loadPage();
    }

    private void initViews() {
        // The title feature must be requested before setContentView, or the window can no longer
        // change it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_credit);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.dialog_title);
        okButton = (TextView) findViewById(R.id.dialog_ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        webView = (WebView) findViewById(R.id.dialog_detail);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.requestFocus();

        // The bridge is built after the WebView exists, so it gets the same view that the client
        // routes URLs from.
        jsBridge = new WebUtils2(hostActivity, webView);
    }

    void loadPage() {
        webView.loadUrl(url);
    }
    void closeDialog() {
        this.dismiss();
    }

    /**
     * The page start and finish callbacks only call super.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Scheme URLs are handled by the bridge, and returning true keeps the WebView from
            // trying to load them.
            if (url.startsWith("hsinaif://")) {
                jsBridge.handleUrl(url);
                return true;
            }

            // When openLink reports that it handled the URL, the WebView does not load it.
            if (ActivityUtil.openLink(hostActivity, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

    };

    @Override
    String getTitleText() {
        return null;
    }
}
