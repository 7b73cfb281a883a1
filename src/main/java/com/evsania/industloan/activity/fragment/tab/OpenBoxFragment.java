/*
 * Hosts one home tab as a WebView page whose address comes from the stored credit-line URL, and
 * switches between a loading panel, an error panel and the page. redirectToLogin starts each load
 * and records the user token. The WebViewClient callbacks set the shared pageLoadFailed flag and
 * call showError or showWebView. onResume reloads when the token has changed since the last load.
 * Failed loads are retried through the reload button's click handler, which onResume and
 * handleMessage4 both trigger with performClick and which calls redirectToLogin after a 500 ms
 * delay. The root view and WebView are kept when the view is recreated, and the WebView is
 * destroyed only when the activity finishes.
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

public class OpenBoxFragment extends BaseHomeFragment implements View.OnClickListener {

    private View rootView;
    private Activity activity;
    private String url; //用来存储当前页面的url，当加载失败时，支持重新加载
    private WebUtils2 webViewHelper;
    private String creditLineUrl;
    /**
     * Address from the most recent onPageStarted, redirects included; onPageFinished tests this
     * field instead of its own url argument.
     */
    private String currentPageUrl;
    /**
     * User token captured when the last load actually started; isTabChanged compares it with the
     * current token to decide whether to reload.
     */
    private String lastTab;

    private View loadRefreshView;
    private NoNetRefreshView errorView;
    private ImageView loadAnimationView;
    private AnimationDrawable loadAnimation;

    private WebView webView;
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };
    private WebViewClient webClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // pageLoadFailed may have been set by onReceivedError, onPageStarted or
            // onReceivedSslError during this load, so a finished load still ends on the error
            // panel.
            if (pageLoadFailed) {
                showError();
            } else {
                // An empty address, or one that starts with the API base URL, leaves the loading
                // panel up; only other pages reveal the WebView here.
                if (StringUtils.isNotEmpty(currentPageUrl) && (!currentPageUrl.startsWith(ApiConfig.getInstance().getApiBaseUrl()))) {
                    showWebView();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before the network check so onPageFinished sees this load's address even
            // when the load fails.
            currentPageUrl = url;
            if (!ActivityUtil.isNetworkConnected(activity)) {
                showError();
                pageLoadFailed = true;
            } else {
                // loadAnimation must already be set by initViews, because it is started here
                // without a null check.
                loadAnimation.start();
                Logger.debug(tag, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pageLoadFailed = true;
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("hsinaif://")) {
                webViewHelper.handleUrl(url);
                return true;
            }

            // ActivityUtil.openLink may claim the link, and returning true keeps the WebView from
            // loading it. Anything left falls through to the default handling, which lets the
            // WebView load it.
            if (ActivityUtil.openLink(activity, url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding, and the error view is
            // shown.
            handler.cancel();
            pageLoadFailed = true;
            showError();
        }
    };
    /**
     * Shared by the client callbacks, the view-state methods and the retry checks. It is true from
     * any error until showWebView or a new redirectToLogin clears it.
     */
    private boolean pageLoadFailed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree and its WebView are built only once. On later calls the kept root is
        // detached from its old parent, since a view that still has a parent can't be added to a
        // new one.
        if (rootView == null) {
            activity = this.getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_open_box, null);
            initViews();
            // The first load starts only after initViews, so loadAnimation and webViewHelper exist
            // before any client callback runs.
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

        loadRefreshView = rootView.findViewById(R.id.rl_load_refresh);
        // Start state: loading panel and animation visible, error panel gone, and WebView
        // invisible, so it keeps its layout until a page has finished.
        loadRefreshView.setVisibility(View.VISIBLE);

        loadAnimationView = (ImageView) rootView.findViewById(R.id.iv_load_animation);
        loadAnimationView.setVisibility(View.VISIBLE);

        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.setVisibility(View.INVISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);

        if (Build.VERSION.SDK_INT >= 21) {
            // setMixedContentMode is only available from API 21, so older versions keep their
            // default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setDownloadListener(new ExternalDownloadListener());
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();
        webViewHelper = new WebUtils2(activity, this, webView, null);
        webViewHelper.setJumpFrom(6);

        // The cast requires the image view's drawable to be an AnimationDrawable; every start and
        // stop of loadAnimation depends on it.
        loadAnimation = (AnimationDrawable) loadAnimationView.getDrawable();

        String tab_mh_lable = getString(R.string.tab_mh_lable);

        String tabName = tab_mh_lable;

        // The title falls back to the tab label when AppConfig.tab2Name is empty.
        if (StringUtils.isNotEmpty(AppConfig.tab2Name)) {
            tabName = AppConfig.tab2Name;
        }

        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        title.setText(tabName);
    }

    /**
     * Reads the preference only while the cached value is empty. An empty preference is therefore
     * re-read on every call, and a non-empty one is kept for the fragment's lifetime.
     */
    private String getCreditLineUrl() {
        if (StringUtils.isEmpty(creditLineUrl)) {
            creditLineUrl = PreferenceStore.getString("creditline_up_url");
        }
        return creditLineUrl;
    }

    /**
     * Loads the built address only when it is non-empty and there is a connection; otherwise it
     * shows the error panel. onResume and handleMessage4 retry only when url is non-empty, so an
     * empty address is never retried by them.
     */
    public void redirectToLogin() {
        url = UrlBuilder.buildUrl(getCreditLineUrl());
        if (StringUtils.isNotEmpty(url)) {
            if (ActivityUtil.isNetworkConnected(activity)) {
                webView.loadUrl(url);
                // The token is stored only when a load starts, so after a no-network attempt
                // isTabChanged still reports a change on the next resume and the load is tried
                // again.
                lastTab = UserContext.token;
                // Cleared after loadUrl returns so an earlier failure doesn't carry over; the
                // callbacks for this load arrive later on the main thread and can set it again.
                pageLoadFailed = false;
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    /**
     * Hands any download the WebView starts to whatever activity can view its URL; a failure such
     * as no matching activity is only logged.
     */
    private class ExternalDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception ex) {
                Logger.debug("czw", "下载失败");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any token different from the one at the last load, including a login or a logout,
        // reloads the page.
        if (isTabChanged()) {
            redirectToLogin();
        }
        // A failed load with a usable address is retried through the reload button's handler once
        // a connection is back.
        if (StringUtils.isNotEmpty(url) && pageLoadFailed && ActivityUtil.isNetworkConnected(activity)) {
            errorView.findViewById(R.id.click_to_reload).performClick();
        }
        if (webViewHelper != null) {
            webViewHelper.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.click_to_reload) {
            // Without a connection a toast is shown and the error panel stays. With one, the
            // loading panel is shown and redirectToLogin runs 500 ms later on the WebView's
            // handler.
            if (!ActivityUtil.isNetworkConnected(activity)) {
                showToastRes(R.string.base_no_network);
                showError();
            } else {
                errorView.startLoading();
                showLoading();
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redirectToLogin();
                    }
                }, 500);
            }
        }
    }


    /**
     * Loading state: panel and animation visible, error panel hidden, WebView invisible; the
     * animation itself is started by onPageStarted.
     */
    public void showLoading() {
        errorView.stopLoading();
        loadRefreshView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadAnimationView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    public void showError() {
        // Setting the flag here means every caller of showError marks the current load as failed.
        pageLoadFailed = true;
        loadRefreshView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
        webView.setVisibility(View.INVISIBLE);
        loadAnimationView.setVisibility(View.GONE);
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
    }

    public void showWebView() {
        // Page state: clears the failure flag, stops the animation, hides the loading panel and
        // reveals the WebView.
        pageLoadFailed = false;
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
        loadRefreshView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // Every message goes to webViewHelper first. Code 6666666 also retries a failed load with
        // a known address; the click handler then does its own network check.
        webViewHelper.handleResult(msg);
        if (msg.what == 6666666) {
            if (StringUtils.isNotEmpty(url) && pageLoadFailed) {
                errorView.findViewById(R.id.click_to_reload).performClick();
            }
        }
    }

    /**
     * True when exactly one of lastTab and the current token is empty, or both are non-empty and
     * differ; two empty values count as unchanged. Example: lastTab is empty after a logged-out
     * load, login sets a token, and the next onResume reloads.
     */
    private boolean isTabChanged() {
        if ((StringUtils.isEmpty(lastTab) && StringUtils.isNotEmpty(UserContext.token)) ||
                (StringUtils.isNotEmpty(lastTab) && StringUtils.isEmpty(UserContext.token)) ||
                (StringUtils.isNotEmpty(lastTab) && StringUtils.isNotEmpty(UserContext.token) && (!lastTab.equals(UserContext.token)))) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The tab switch destroys this fragment and later reuses it with its retained WebView, so
        // the WebView is destroyed only when the host activity itself is finishing.
        if (webView != null && activity.isFinishing()) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
