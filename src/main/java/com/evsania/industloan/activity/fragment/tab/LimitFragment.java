/*
 * Shows a page from a cached URL in a WebView and reloads it when the login token or the home
 * sub-status has changed since the last started load. It builds the view, switches between three
 * display states and drives the pageLoadFailed flag the same way HomeWebFragment does.
 * redirectToLogin records the token and sub-status each time it queues a load. onResume compares
 * those values with the current ones through isStatusChanged before retrying a failed load. The
 * title text comes from a string resource unless AppConfig.tab3Name overrides it.
 */
package com.evsania.industloan.activity.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.fragment.home.BaseHomeFragment;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.UrlBuilder;
import com.evsania.industloan.utils.WebUtils2;
import com.evsania.industloan.view.NoNetRefreshView;

/**
 * 提额
 */

public class LimitFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls so the WebView and its page survive the fragment's view being
     * rebuilt.
     */
    private View rootView;
    private View loadingView;

    private WebView webView;

    private WebUtils2 webBridge;

    private ImageView loadAnimationView;
    private AnimationDrawable loadAnimation;

    private NoNetRefreshView errorView;
    private Activity hostActivity;

    /**
     * Set by showError and the error callbacks and cleared when a load is queued or shown; it
     * gates the retries in onResume and handleMessage4.
     */
    private boolean pageLoadFailed = false;
    private String currentUrl;
    /**
     * The built URL from the last redirectToLogin call; while it is empty, no retry happens.
     */
    private String url;

    /**
     * Holds the UserContext.token seen at the last queued load, not a status code; isStatusChanged
     * compares it with the current token.
     */
    private String lastStatus;

    /**
     * Starts at 1, the same default isStatusChanged uses when homeStatus is null, so a fresh
     * fragment with no homeStatus shows no sub-status change.
     */
    private int subStatusValue = 1;
    private String moneyUrl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            hostActivity = getActivity();
            // Inflated without a parent because the fragment manager attaches the returned view;
            // the else branch detaches a retained root, since a view with a parent cannot be added
            // again.
            rootView = hostActivity.getLayoutInflater().inflate(R.layout.fragment_open_box, null);
            initViews();
            redirectToLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;

    }

    private void initViews() {

        loadingView = rootView.findViewById(R.id.rl_load_refresh);
        loadingView.setVisibility(View.VISIBLE);

        loadAnimationView = (ImageView) rootView.findViewById(R.id.iv_load_animation);
        loadAnimationView.setVisibility(View.VISIBLE);

        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        webView = (WebView) rootView.findViewById(R.id.web_view);
        // Hidden until showWebView reveals it behind the loading overlay.
        webView.setVisibility(View.INVISIBLE);

        //处理web页面
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, mixed content is blocked by default; compatibility mode relaxes
            // that for some subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setDownloadListener(new DownloadStarter());
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();

        webBridge = new WebUtils2(hostActivity, this, webView, null);
        webBridge.setJumpFrom(7);

        //访问网络加载的动画
        loadAnimation = (AnimationDrawable) loadAnimationView.getDrawable();

        String title = getString(R.string.tab_limit_lable);
        // The title defaults to the tab label and is replaced by AppConfig.tab3Name when that is
        // non-empty.
        if (StringUtils.isNotEmpty(AppConfig.tab3Name)){
            title = AppConfig.tab3Name;
        }
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText(title);
    }
    private String getMoneyUrl() {
        // The preference is read only while the cached value is empty, so once a non-empty URL is
        // cached, later changes to get_money_url are not seen.
        if (StringUtils.isEmpty(moneyUrl)){
            moneyUrl = PreferenceStore.getString("get_money_url");
        }
        return moneyUrl;
    }

    /**
     * 加载提额的url
     */
    public void redirectToLogin() {
        // An empty preference value is still built, and if the result is empty the error view
        // appears instead.
        url = UrlBuilder.buildUrl(getMoneyUrl());
        if (StringUtils.isNotEmpty(url)) {
            if (ActivityUtil.isNetworkConnected(hostActivity)) {
                webView.loadUrl(url);
                // The token and sub-status are recorded only when a load is actually queued;
                // offline or empty-URL paths leave the old values, so isStatusChanged still
                // reports a pending change on the next onResume.
                lastStatus = UserContext.token;
                if (null != homeStatus){
                    subStatusValue = homeStatus.subStauts;
                }
                pageLoadFailed = false;
            } else { //如果无网络显示无网络页面
                showError();
            }
        } else {
            showError();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The status check runs first; if it reloads with the network up, pageLoadFailed becomes
        // false and the failed-load retry below is skipped.
        if (isStatusChanged()) {
            redirectToLogin();
        }
        // Retries a failed load only when a URL exists and the network is up, by clicking the
        // reload button.
        if (StringUtils.isNotEmpty(url) && pageLoadFailed) {
            if (ActivityUtil.isNetworkConnected(hostActivity)) {
                errorView.findViewById(R.id.click_to_reload).performClick();
            }
        }
        if (webBridge != null) {
            webBridge.onResume();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.click_to_reload) {
            if (!ActivityUtil.isNetworkConnected(hostActivity)) {
                showToastRes(R.string.base_no_network);
                showError();
            } else {
                errorView.startLoading();
                showLoading();
                // redirectToLogin runs 500 ms later through the WebView's message queue, after
                // showLoading has already taken effect.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redirectToLogin();
                    }
                }, 500);

            }
        }
    }

    public void showLoading() {
        errorView.stopLoading();
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        loadAnimationView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    public void showError() {
        // Sets the failure flag itself, so each error display also blocks onPageFinished from
        // revealing the page.
        pageLoadFailed = true;
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.stopLoading();

        webView.setVisibility(View.INVISIBLE);
        loadAnimationView.setVisibility(View.GONE);

        if (loadAnimation != null) {
            loadAnimation.stop();
        }
    }

    public void showWebView() {
        // Clears the failure flag, then hides the overlay and shows the page.
        pageLoadFailed = false;
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
        loadingView.setVisibility(View.GONE);

        webView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
    }

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String titleStr) {
            super.onReceivedTitle(view, titleStr);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    private WebViewClient webClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {

            // A failure recorded during the load keeps the error view. Otherwise the page is
            // revealed only when currentUrl is non-empty and outside the API base URL, so pages
            // under that base stay behind the loading overlay.
            if (pageLoadFailed) {
                showError();
            } else {
                if (StringUtils.isNotEmpty(currentUrl) &&
                        !currentUrl.startsWith(ApiConfig.getInstance().getApiBaseUrl())) {
                    showWebView();
                }
            }

        }

        @Override
        public void onPageStarted(WebView view, final String targetUrl, Bitmap favicon) {
            currentUrl = targetUrl;
            // Offline at page start shows the error and skips starting the animation.
            if (!ActivityUtil.isNetworkConnected(hostActivity)) {
                showError();
                pageLoadFailed = true;
                return;
            }
            loadAnimation.start();
            Logger.debug(tag, targetUrl);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pageLoadFailed = true;
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("hsinaif://")) {
                webBridge.handleUrl(url);
                return true;
            }
            if (ActivityUtil.openLink(hostActivity, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load without proceeding, and the error view is shown.
            handler.cancel();
            // Marking the failure keeps the later onPageFinished on the error view.
            pageLoadFailed = true;
            showError();
        }
    };


    /**
     * Passes a download URL to an ACTION_VIEW intent for another app; any exception, such as no
     * app matching the intent, is only logged.
     */
    private class DownloadStarter implements DownloadListener {

        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.debug("devuser", "下载失败");
            }
        }

    }


    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // Every message reaches the bridge first; code 6666666 then retries a failed load through
        // the reload button.
        webBridge.handleResult(msg);
        // 加载失败时重新加载
        if (msg.what == 6666666) {
            if (StringUtils.isNotEmpty(url) && pageLoadFailed) {
                errorView.findViewById(R.id.click_to_reload).performClick();
            }
        }
    }


    private boolean isStatusChanged() {
        // Defaults to 1 when homeStatus is null, the same value subStatusValue starts with.
        int sub = 1;
        if (homeStatus !=null){
            sub = homeStatus.subStauts;
        }
        // && binds tighter than ||, so this is true on login (lastStatus empty, token "abc"),
        // logout ("abc", empty), a token swap ("abc" to "xyz"), or any sub-status change, such as
        // subStatusValue 1 with homeStatus.subStauts 2. The same token with an unchanged
        // sub-status gives false.
        return StringUtils.isEmpty(lastStatus) && StringUtils.isNotEmpty(UserContext.token) ||
                StringUtils.isNotEmpty(lastStatus) && StringUtils.isEmpty(UserContext.token) ||
                StringUtils.isNotEmpty(lastStatus) && StringUtils.isNotEmpty(UserContext.token) && (!lastStatus.equals(UserContext.token))
                || subStatusValue != sub;
    }

    @Override
    public void onDestroy() {
        // The tab switch destroys this fragment and later reuses it with its retained WebView, so
        // the WebView is destroyed only when the host activity itself is finishing.
        if (webView != null && hostActivity.isFinishing()) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
