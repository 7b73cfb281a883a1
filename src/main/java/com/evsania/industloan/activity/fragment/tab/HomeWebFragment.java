/*
 * Shows a web page in a WebView as a home tab, picking the start URL from cached values and the
 * login state. onCreateView builds the view once and starts the load through redirectToLogin;
 * later calls only detach the kept root view so it can be attached again. WebViewClient callbacks
 * and the reload button move the screen between three states (loading, error, page) through
 * showLoading, showError and showWebView. The shared pageLoadFailed flag decides whether a
 * finished page is revealed and whether onResume or a handler message retries the load.
 * Custom-scheme links and handler results go to the WebUtils2 bridge.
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

import com.evsania.industloan.R;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.activity.fragment.home.BaseHomeFragment;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.utils.MoreCapUtils;
import com.evsania.industloan.utils.UrlBuilder;
import com.evsania.industloan.utils.WebUtils2;
import com.evsania.industloan.view.NoNetRefreshView;
import com.evsania.statissdk.tracking.StatisApi;

public class HomeWebFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls, so the WebView and the page it has loaded survive the
     * fragment's view being rebuilt.
     */
    private View rootView;
    private View loadingView;

    private WebView webView;

    private WebUtils2 webBridge;

    private ImageView loadAnimationView;
    private AnimationDrawable loadAnimation;

    private NoNetRefreshView errorView;
    private Activity hostActivity;

    private LoanRequestApi homeService;

    /**
     * Set by showError and the error callbacks, cleared when a load is started and by showWebView;
     * onPageFinished, onResume and handleMessage4 read it.
     */
    private boolean pageLoadFailed = false;
    /**
     * URL from the latest onPageStarted; onPageFinished checks it against the API base URL.
     */
    private String currentUrl;
    /**
     * The built URL last chosen by redirectToLogin; while it is empty, onResume and handleMessage4
     * never retry.
     */
    private String homeUrl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            hostActivity = getActivity();
            // Inflated without a parent because the fragment manager attaches the returned view;
            // initViews and redirectToLogin run only on this first pass.
            rootView = hostActivity.getLayoutInflater().inflate(R.layout.fragment_open_box, null);
            initViews();
            redirectToLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // A view can have only one parent, so the retained root must leave its old
                // container before it is returned, or adding it again throws
                // IllegalStateException.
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
        // Stays hidden behind the loading overlay until showWebView runs.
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
            // From Lollipop on, mixed content is blocked by default; compatibility mode lets some
            // insecure subresources load on secure pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setDownloadListener(new DownloadStarter());
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();

        // The bridge is given this fragment and the WebView; LimitFragment builds the same bridge
        // with a jump-from value of 7 instead of 1.
        webBridge = new WebUtils2(hostActivity, this, webView, null);
        webBridge.setJumpFrom(1);

        //访问网络加载的动画
        loadAnimation = (AnimationDrawable) loadAnimationView.getDrawable();
        loadAnimation.start();
    }

    /**
     * 加载首页的url,根据登录与否采取不同的策略
     */
    public void redirectToLogin() {
        String homeUrlInit = DataCache.getInstance().getString("homeUrl_init");
        // The init URL is used only for a logged-out user with a non-empty homeUrl_init; an empty
        // homeUrl_init or a logged-in user falls back to the cached homeUrl.
        if (!StringUtils.isNotEmpty(homeUrlInit) || UserContext.isLoggedIn()) {
            homeUrl = DataCache.getInstance().getString("homeUrl");
        } else {
            homeUrl = homeUrlInit;
        }
        // Emptiness is tested after building, so an empty cached value ends in the error view.
        homeUrl = UrlBuilder.buildUrl(homeUrl);
        if (StringUtils.isNotEmpty(homeUrl)) {
            if (ActivityUtil.isNetworkConnected(hostActivity)) {
                webView.loadUrl(homeUrl);
                // Cleared after the load is queued, so error callbacks fired during this load can
                // set it again.
                pageLoadFailed = false;
            } else { //如果无网络显示无网络页面
                showError();
            }
        } else {
            showError();
        }
    }

    @Override protected void initView() {
        // Only looks up the request service; the view setup happens in onCreateView.
        homeService = ModuleRegistry.get(LoanRequestApi.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries only when a URL exists, the last load failed and the network is now up, and it
        // goes through the reload button so the same loading path runs.
        if (StringUtils.isNotEmpty(homeUrl) && pageLoadFailed) {
            if (ActivityUtil.isNetworkConnected(hostActivity)) {
                errorView.findViewById(R.id.click_to_reload).performClick();
            }
        }
        if (webBridge != null) {
            webBridge.onResume();
        }

        //设置状态栏背景透明，实现浸入式状态栏
        ((MainActivity)hostActivity).setTranslucentFlag(!MoreCapUtils.isMoreCap());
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
                // The reload runs 500 ms later through the WebView's message queue, after the
                // loading state is already on screen.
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
        // Sets the failure flag itself, so every path that shows the error also marks the load as
        // failed.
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
            // A failure reported during the load keeps the error view. Otherwise the page is
            // revealed only when currentUrl is non-empty and not under the API base URL; a page
            // under that base leaves the loading overlay up.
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
            // Going offline shows the error and returns before the loading animation restarts.
            if (!ActivityUtil.isNetworkConnected(hostActivity)) {
                showError();
                pageLoadFailed = true;
                return;
            }
            // Restarted here because showError and showWebView stop it.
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
            // Any SSL error cancels the load and never proceeds, and the error view is shown.
            handler.cancel();
            pageLoadFailed = true;
            showError();
        }
    };


    /**
     * Hands a download URL to an ACTION_VIEW intent so another app opens it; any exception, such
     * as no app matching the intent, is only logged.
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
        // The bridge sees every message first; after that, 6666666 retries a failed load through
        // the reload button, and the other two codes are only logged.
        webBridge.handleResult(msg);
        // 加载失败时重新加载首页
        if (msg.what == 6666666) {
            if (StringUtils.isNotEmpty(homeUrl) && pageLoadFailed) {
                errorView.findViewById(R.id.click_to_reload).performClick();
            }
        }else if (msg.what==268435486){
            Logger.info(tag,"tempid 回掉服务器正常");
        }else if (msg.what==268435487){
            Logger.info(tag,"tempid 回掉服务器错误");
        }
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

    @Override
    public void trackPageResume() {
        StatisApi.pageHide(this, null);
    }

    @Override
    public void trackPagePause() {
        StatisApi.pageHide(getActivity(), null);
    }
}
