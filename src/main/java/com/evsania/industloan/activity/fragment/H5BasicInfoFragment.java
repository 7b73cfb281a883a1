package com.evsania.industloan.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.FullScreenTransWebView;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.fragment.home.BaseHomeFragment;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.model.HomeConfigInfo;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ArchiveStatusManager;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.UrlBuilder;
import com.evsania.industloan.utils.WebUtils2;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.NoNetRefreshView;
import com.evsania.industloan.view.OpenAccountFlagLinearLayout;

public class H5BasicInfoFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Host activity, captured on first inflate; every later call goes through it.
     */
    private Activity activity;
    private LoanRequestApi dataService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated once per fragment instance. Later calls detach the cached view from
        // its old parent first, because a View that already has a parent cannot be added to
        // another container.
        if (rootView4 == null) {
            activity = getActivity();
            rootView4 = activity.getLayoutInflater().inflate(R.layout.fragment_h5_basic, null);
            // Order matters: initViews fills the view fields that initViewState uses, and
            // initViewState sets up the WebView and bridge before redirectToLogin starts a load.
            initViews();
            initViewState();
            redirectToLogin();
        } else {
            ViewGroup p = (ViewGroup) rootView4.getParent();
            if (p != null) {
                p.removeView(rootView4);
            }
        }

        return rootView4;
    }

    private View rootView4;
    private View loadRefreshLayout;
    private WebView webView;
    private NoNetRefreshView errorView;
    private ImageView loadAnimView;
    private OpenAccountFlagLinearLayout openFlagView;
    private View faqView;
    /**
     * URL last resolved by redirectToLogin. The retries in onResume and handleMessage4 run only
     * when it is non-empty.
     */
    private String pageUrl;
    private AnimationDrawable loadAnimation;

    private void initViews() {
        // The keyboard starts hidden, and the window resizes when the keyboard opens for inputs in
        // the web page.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        loadRefreshLayout = rootView4.findViewById(R.id.rl_load_refresh);
        loadAnimView = (ImageView) rootView4.findViewById(R.id.iv_load_animation);
        errorView = (NoNetRefreshView) rootView4.findViewById(R.id.load_error_view);
        webView = (WebView) rootView4.findViewById(R.id.web_view);
        openFlagView = (OpenAccountFlagLinearLayout) rootView4.findViewById(R.id.open_flag_view);
        faqView = rootView4.findViewById(R.id.header_faq);
    }

    private void initViewState() {
        ((TextView) rootView4
                .findViewById(R.id.header_title)).setText(R.string.basic_personal_fragment_title);

        // Starts in the loading state. The WebView stays INVISIBLE, so it keeps its layout, until
        // onPageFinished calls showContent.
        loadRefreshLayout.setVisibility(View.VISIBLE);
        loadAnimView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.INVISIBLE);

        // Must run before any load, because it installs the clients and creates hybridBridge,
        // which handleMessage4 dereferences.
        setupWebView();

        // The cast relies on the layout giving this ImageView an AnimationDrawable.
        loadAnimation = (AnimationDrawable) loadAnimView.getDrawable();
        loadAnimation.start();
        // The FAQ entry shows by default unless the "is_faq_show" preference is false; INVISIBLE
        // keeps its header space.
        if (PreferenceStore.getBoolean("is_faq_show", true)) {
            faqView.setVisibility(View.VISIBLE);
        } else {
            faqView.setVisibility(View.INVISIBLE);
        }
        rootView4.findViewById(R.id.click_to_reload).setOnClickListener(this);
        rootView4.findViewById(R.id.header_back).setOnClickListener(this);
        faqView.setOnClickListener(this);
    }


    /**
     * Resolves and loads the page. A non-empty "url" extra wins, otherwise the cached
     * "base_info_url" is used, and either one goes through UrlBuilder.buildUrl. For example, with
     * no extra, a cached URL and a connection, the WebView loads it and loadFailed is cleared. If
     * the device is offline or the built URL is empty, showError sets loadFailed, so a later
     * resume or reload click retries. The delayed reload also runs this method.
     */
    public void redirectToLogin() {
        // Defaults to 1 when the extra is missing; finishPage reads it.
        fromSource = activity.getIntent().getIntExtra("from", 1);
        String url = activity.getIntent().getStringExtra("url");
        // True when no URL was passed in the intent.
        boolean isUrl = StringUtils.isEmpty(url);
        url = UrlBuilder.buildUrl(isUrl ? DataCache.getInstance().getString("base_info_url") : url);

        pageUrl = url;
        if (StringUtils.isNotEmpty(pageUrl)) {
            if (ActivityUtil.isNetworkConnected(activity)) {
                webView.loadUrl(pageUrl);
                loadFailed = false;
            } else {
                showError();
            }
        } else {
            showError();
        }
        // The local variable reads the same "from" extra as the field. The header receives it
        // together with 1002, the same constant goBack checks.
        if (activity.getIntent() != null) {
            int fromSource = activity.getIntent().getIntExtra("from", 1);
            openFlagView.setFrom(fromSource);
            openFlagView.setProgress(1002);
        }
    }

    @Override
    protected void handleMessage4(Message message) {
        super.handleMessage4(message);
        // The bridge sees every message before the switch. hybridBridge exists only after
        // setupWebView, so this assumes the view has been created.
        hybridBridge.handleResult(message);
        switch (message.what) {
            case 6666666:
                // Retries by simulating a reload click only when a URL exists and the last load
                // failed, so the network check and delayed reload still apply.
                if (StringUtils.isNotEmpty(pageUrl) && loadFailed) {
                    errorView.findViewById(R.id.click_to_reload).performClick();
                }
                break;
            case 268435486:
                // These two codes are only logged.
                Logger.info(tag, "tempid 回掉服务器正常");
                break;
            case 268435487:
                Logger.info(tag, "tempid 回掉服务器错误");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the FAQ branch fills the bundle.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.header_faq:
                trackEvent("LZ_click6_002");
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                // The FAQ page URL comes from the "faq_credit_info_url" preference and opens in
                // WebActivity.
                bundle.putString("url", PreferenceStore.getString("faq_credit_info_url"));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                break;
            case R.id.click_to_reload:
                // When offline, shows a toast and the error state and does not retry.
                if (!ActivityUtil.isNetworkConnected(activity)) {
                    showToastRes(R.string.base_no_network);
                    showError();
                    return;
                }
                errorView.startLoading();
                showLoading();
                // The page stays in the loading state for 500 ms before redirectToLogin resolves
                // and loads the URL again.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 重新加载failURL 加载失败url
                        redirectToLogin();
                    }
                }, 500);
                break;
            case R.id.header_back:
                trackEvent("LZ_click6_001");
                goBack();
                break;
        }
    }

    @Override
    public void goBack() {
        // If the status for 1002 is not rejected, the user must confirm leaving; otherwise the
        // page finishes at once.
        if (!ArchiveStatusManager.getInstance().isStatusRejected(1002)) {
            // An empty message selects the dialog branch of showTipDialog.
            showTipDialog("");
        } else {
            finishPage();
        }
    }

    /**
     * A non-empty message is treated as a URL and opened in FullScreenTransWebView for a result.
     * An empty one builds a confirm dialog whose text is the default string, or a format of
     * maxCreditline when a cached HomeConfigInfo exists.
     */
    private void showTipDialog(String message) {
        if (StringUtils.isNotEmpty(message)) {
            Intent intent = new Intent(activity, FullScreenTransWebView.class);
            intent.putExtra("url", message);
            activity.startActivityForResult(intent, AppConstants.requestCode);
        } else {
            final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
            dialog.setTitleVisible(false);
            Object modelObject = DataCache.getInstance().getObject("home_config_info");
            message = getString(R.string.identity_auto_dialog_message);
            // instanceof also rejects null, so a missing or wrongly typed cache entry keeps the
            // default message.
            if (modelObject != null && modelObject instanceof HomeConfigInfo) {
                HomeConfigInfo info = (HomeConfigInfo) modelObject;
                message = String
                        .format(getString(R.string.new_home_fragment_high_lable_50000_1), info.maxCreditline);

            }
            dialog.setMessage(message);
            dialog.setCancelButton(getString(R.string.identity_auto_dialog_back),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The back button dismisses the dialog and leaves through finishPage;
                            // the stay button only dismisses it.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            finishPage();
                        }
                    });
            dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    private void finishPage() {
        // Sources 1 (also the default) and 3 open ArchivesActivity with type 14 before finishing;
        // any other source just finishes.
        if (fromSource == 1 || fromSource == 3) {
            FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
        }
        activity.finish();
    }

    /**
     * Both overrides only call super, so this behaves like a default WebChromeClient.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int nProgress) {
            super.onProgressChanged(view, nProgress);
        }
    };
    private WebUtils2 hybridBridge;

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // Scripts may open windows, but multiple windows are off, so window requests do not create
        // new WebView windows.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        // setMixedContentMode exists only from API 21; compatibility mode lets some insecure
        // content load on secure pages.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setDownloadListener(new DownloadHandler());
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);

        webView.requestFocus();

        hybridBridge = new WebUtils2(activity, this, webView, null);
    }

    private WebViewClient webClient = new WebViewClient() {


        @Override
        public void onPageFinished(WebView view, String url) {

            // onPageFinished also fires after a failed load, so loadFailed decides between error
            // and content.
            if (loadFailed) {
                showError();
            } else {
                // Content is shown only for a non-empty lastUrl outside the API base URL. For
                // example, if lastUrl begins with that base, the loading overlay stays up.
                if (StringUtils.isNotEmpty(lastUrl) && !lastUrl.startsWith(ApiConfig.getInstance().getApiBaseUrl())) {
                    showContent();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records every started URL for the check in onPageFinished.
            lastUrl = url;
            // Offline at page start shows the error state, and the return skips restarting the
            // animation.
            if (!ActivityUtil.isNetworkConnected(activity)) {
                showError();
                loadFailed = true;
                return;
            }
            loadAnimation.start();
            Logger.debug(tag, url);
        }

        @Override
        public void onReceivedError(WebView view, int i, String s, String s1) {
            // This older overload reports main-page load failures; the flag makes onPageFinished
            // keep the error view.
            loadFailed = true;
            // 加载出现错误
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            if (url.startsWith("hsinaif://")) {
                hybridBridge.handleUrl(url);
                return true;
            }
            // A true result from openLink means the link was handled outside this WebView.
            if (ActivityUtil.openLink(activity, url)) {
                return true;
            }

            // The default returns false, so the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(webview, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; showError sets loadFailed.
            handler.cancel();
            showError();
        }

    };
    /**
     * Shared load state; see the overview for who sets and clears it.
     */
    private boolean loadFailed = false;
    private String lastUrl;

    private int fromSource;


    /**
     * Hands a download URL to any app that handles ACTION_VIEW. Exceptions, such as
     * ActivityNotFoundException, are logged and dropped.
     */
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.debug("czw", "下载失败");
            }

        }
    }

    @Override
    protected void initView() {
        dataService = ModuleRegistry.get(LoanRequestApi.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On return, retries through the reload button only if the last load failed and the
        // network is now up.
        if (StringUtils.isNotEmpty(pageUrl) && loadFailed && ActivityUtil.isNetworkConnected(activity)) {
            errorView.findViewById(R.id.click_to_reload).performClick();
        }
        if (hybridBridge != null) {
            hybridBridge.onResume();
        }
    }

    /**
     * Does not restart the animation; onPageStarted restarts it when the reload begins.
     */
    public void showLoading() {
        errorView.stopLoading();
        loadRefreshLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadAnimView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    public void showError() {
        // Sets loadFailed itself, so callers get a retry on resume without setting it.
        loadFailed = true;
        loadRefreshLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
        webView.setVisibility(View.INVISIBLE);
        loadAnimView.setVisibility(View.GONE);
        // loadAnimation stays null until initViewState assigns it.
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
    }

    public void showContent() {
        loadFailed = false;
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
        loadRefreshLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // An empty result, such as a cancelled request, is ignored.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Request code 1 asks for fine location. If it is denied for good, a settings
                // dialog opens; if denied once, the app asks again; if granted, the device service
                // starts.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    boolean isBan = PermissionHelper.isPermanentlyDenied(activity, permissions[0]);
                    if (isBan) {
                        ActivityNavigator.showLocationPermissionDialog((Context) activity);
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    }
                } else {
                    ActivityNavigator.startDeviceService((Context) activity);
                }
                break;
        }
    }


}
