/*
 * Shows one web page in a WebView and switches between a loading animation, an error panel with a
 * reload button, and the page itself. onCreate reads the target URL and mode flags from Intent
 * extras, builds the views, starts the first load, then creates the WebUtils2 bridge; the bridge
 * is also given handler messages, activity results, permission results and resume events. The page
 * client tracks loadFailed and currentUrl, and the show methods read and update them to pick the
 * visible panel. File-chooser requests from the page are stored, gated on storage and camera
 * permission, served by video capture or a photo picker, and answered in onActivityResult. Any
 * request still unanswered is answered with nothing in onResume.
 */
package com.evsania.industloan.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.DisplayUtils;
import com.evsania.industloan.utils.ImageUtils;
import com.evsania.industloan.utils.MoreCapUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.utils.UrlBuilder;
import com.evsania.industloan.utils.WebUtils2;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.CreditDialog;
import com.evsania.industloan.view.NoNetRefreshView;
import com.evsania.statissdk.tracking.StatisApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

/**
 * web页面
 */
public class WebActivity extends BasicActivity implements View.OnClickListener {

    /**
     * The page view, set up in initViews; onDestroy destroys it and sets it to null, which is why
     * showContent checks for null.
     */
    private WebView webView;

    /**
     * Target address, read from the "url" extra and passed through UrlBuilder.buildUrl. For the
     * "jfpdf" tag it becomes the query string of the bundled asset page. goToLogin loads it, and
     * an empty value leads to the error panel.
     */
    private String url;
    private String title;
    /**
     * Any non-null from makes back navigation at the start of history open MainActivity, and
     * "init" lets message 536870942 close the screen. tag3 holds the "tag" extra and selects page
     * modes: file access for "jfpdf", step labels, "goBack" back handling and navigation on exit.
     */
    private String from, tag3;
    /**
     * Raw "refresh" extra; readRefreshFlag turns the value "true", in any case, into
     * refreshOnResume.
     */
    private String refresh;

    private boolean fullScreen;
    /**
     * When true, finish() sends a home update broadcast with the value 3.
     */
    private boolean queryStatus; // 记录页面结束时候是否需要刷新
    private boolean clearCache; // 清除Web缓存
    /**
     * Set by onPageStarted when there is no network, by onReceivedError and by showError. Cleared
     * by goToLogin after loadUrl and by showContent. onPageFinished, onResume and message 6666666
     * read it to choose between the error panel and a reload.
     */
    private boolean loadFailed = false; // 记录页面加载是否失败

    private View loadRefreshLayout;
    private NoNetRefreshView errorView;
    private ImageView loadAnimationView;
    private AnimationDrawable loadAnimation;
    private TextView titleView, stepView;
    /**
     * Destination of the header step button: 1 to 5, as set by updateStepLabel and showRateStep.
     * With -1 no branch in onClick matches, so the new screen gets an empty url and title.
     */
    private int stepType = -1;
    /**
     * When true the page loads in onResume instead of onCreate, so it reloads every time the
     * screen comes back.
     */
    private boolean refreshOnResume = false;
    /**
     * Set when the settings dialog sends the user to the app's system settings; onResume uses it
     * to close the dialog once on return.
     */
    private boolean waitingForSettings = false;


    /**
     * Output file for video capture; onActivityResult hands it to the page for request code 1000.
     */
    private Uri cameraUri;
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending answer to the page's file chooser, stored by onShowFileChooser. onFileChosen or
     * cancelFileChooser answers it and clears it, so each request gets one reply.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    private AffirmCancelDialog settingsDialog;
    private WebUtils2 jsBridge;
    /**
     * Last URL reported by onPageStarted; onPageFinished checks it against the API base URL.
     */
    private String currentUrl;
    private String acceptType;
    /**
     * Set through setTranslucentFlag and reset by onRequestPermissionsResult after it forwards the
     * result to the bridge.
     */
    private boolean pendingPermissionResult;


    /**
     * Grants location, mirrors page titles, sends file choosers into the permission and picker
     * flow, and opens pop-up windows inside the main view.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Grants location to every origin without asking the user; the false third argument
            // means the grant is not retained.
            callback.invoke(origin, true, false);  //注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }


        @Override
        public void onReceivedTitle(WebView view, String t) {
            super.onReceivedTitle(view, t);
            setTitle(t);
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            filePathCallbacks = filePathCallback;
            // Only the first listed type is kept, and openFileChooser branches on it.
            acceptType = fileChooserParams.getAcceptTypes()[0];
            checkPermissionAndChoose();
            // Returning true tells WebView the app will answer the stored callback itself.
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A pop-up gets a throwaway view. Its client sends the first navigation to the main
            // webView and stops it in the pop-up, so new windows open in place.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    webView.loadUrl(url);
                    return true;
                }
            });
            // The transport from resultMsg must receive the new view, and the message must be
            // sent, or the page's window request is never completed.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }
    };

    /**
     * Tracks load state for the loading, error and content panels, and routes bridge and external
     * links away from the page.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // A failure flagged during this load keeps the error panel up even though WebView
            // still reports the load as finished.
            if (loadFailed) {
                showError();
            } else {
                // Only pages outside the API base URL are revealed here. For a currentUrl under
                // that base the loading panel stays until something else calls showContent.
                if (StringUtils.isNotEmpty(currentUrl) && !currentUrl.startsWith(ApiConfig.getInstance().getApiBaseUrl())) {
                    showContent();
                }
            }
            Logger.debug(tag, "webView>>load>>finish");
        }

        @Override
        public void onPageStarted(WebView view, String loadurl, Bitmap favicon) {
            // Stored so that onPageFinished can check which page finished.
            currentUrl = loadurl;
            // With no network the load is marked failed at once, so onPageFinished keeps the error
            // panel. Otherwise the loading animation starts unless it is already running.
            if (!ActivityUtil.isNetworkConnected(WebActivity.this)) {
                showError();
                loadFailed = true;
            } else {
                if (!loadAnimation.isRunning()) {
                    loadAnimation.start();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Any reported load error marks the page failed; onPageFinished then shows the error
            // panel again instead of the content.
            loadFailed = true;
            showError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any certificate error the load is cancelled and the error panel is shown;
            // showError also sets loadFailed.
            handler.cancel();
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Bridge-scheme URLs go to WebUtils2 and are never loaded. Links that
            // ActivityUtil.openLink accepts are handled outside the view, and all others load
            // normally.
            if (url.startsWith("hsinaif://")) {
                jsBridge.handleUrl(url);
                return true;
            } else if (ActivityUtil.openLink(WebActivity.this, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };


    /**
     * Left empty; the views are set up in initViews, which onCreate calls.
     */
    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();

        // Every extra is read before the views are built, because initViews uses title, clearCache
        // and tag3.
        fullScreen = intent.getBooleanExtra("isfull", false);
        url = intent.getStringExtra("url");
        url = UrlBuilder.buildUrl(url);
        title = intent.getStringExtra("title");
        from = intent.getStringExtra("from");
        tag3 = intent.getStringExtra("tag");
        if (StringUtils.isNotEmpty(tag3)) {
            if (tag3.equals("jfpdf")) {
                // The built URL is appended as the query of the bundled index.html: a url X
                // becomes that asset path followed by "?X". initViews grants file access for this
                // tag.
                url = "file:///android_asset/index.html?".concat(url);
            }
        }
        refresh = intent.getStringExtra("refresh");
        queryStatus = intent.getBooleanExtra("queryStatus", false);
        clearCache = intent.getBooleanExtra("clearCache", false);

        // Window flags and views must be ready before loading, because goToLogin and the page
        // client use webView, the error view and loadAnimation.
        setupFullScreen();
        initViews();

        readRefreshFlag();
        // With refreshOnResume the first load happens in onResume, which always follows onCreate,
        // so loading here as well would load the page twice.
        if (!refreshOnResume) {
            goToLogin();
        }
        // The bridge wraps webView and titleView and is created after the first loadUrl call.
        initBridge();
    }

    private void readRefreshFlag() {
        if (StringUtils.isNotEmpty(refresh)) {
            if (refresh.equalsIgnoreCase("true")) {
                refreshOnResume = true;
            }
        }
    }

    private void initBridge() {
        jsBridge = new WebUtils2(this, webView, titleView);
    }

    /**
     * Full screen hides the title bar and lets the layout extend under the system bars. On KITKAT
     * and older the container is padded 25dp at the top.
     */
    private void setupFullScreen() {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            findViewById(R.id.layout_title_root).setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                findViewById(R.id.viewContainer).setPadding(0, DisplayUtils.dpToPx(this, 25), 0, 0);
            }
        }
    }

    /**
     * Every message goes to the bridge first. Code 536870942 then closes the screen when it was
     * opened with from "init", and 6666666 presses the reload button when the last load failed.
     */
    @Override
    protected void handleMessage3(Message msg) {
        if (jsBridge != null) {
            jsBridge.handleResult(msg);
        }
        switch (msg.what) {
            case 536870942:
                if (StringUtils.isNotEmpty(from) && from.equals("init")) {
                    finish();
                }
                break;
            case 6666666:
                if (StringUtils.isNotEmpty(url) && loadFailed) {
                    // performClick reuses the reload path in onClick, including its network check
                    // and 500 ms delay.
                    errorView.findViewById(R.id.click_to_reload).performClick();
                }
                break;
        }
    }


    /**
     * The screen starts in the loading state: panel and animation visible, error hidden, and the
     * web view invisible until showContent.
     */
    private void initViews() {
        loadRefreshLayout = findViewById(R.id.rl_load_refresh);
        loadRefreshLayout.setVisibility(View.VISIBLE);
        loadAnimationView = (ImageView) findViewById(R.id.iv_load_animation);
        loadAnimationView.setVisibility(View.VISIBLE);
        errorView = (NoNetRefreshView) findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        errorView.setVisibility(View.GONE);

        findViewById(R.id.header_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.header_title);
        if (StringUtils.isEmpty(title)) {
            titleView.setText(R.string.app_name);
        } else {
            titleView.setText(title);
        }

        stepView = (TextView) findViewById(R.id.header_step);
        stepView.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.web_view);
        // INVISIBLE rather than GONE keeps the view's layout space while the page loads behind the
        // loading panel.
        webView.setVisibility(View.INVISIBLE);
        if (clearCache) {
            // Data is cleared before any load, so the first page does not reuse cached data.
            ActivityNavigator.clearWebViewData(this, webView);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        // Together with setSupportMultipleWindows, this makes window.open reach onCreateWindow in
        // chromeClient.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // For "jfpdf", on Jelly Bean and later, the asset page gets file and universal file-URL
        // access plus zoom controls.
        if (StringUtils.isNotEmpty(tag3)) {
            if (tag3.equals("jfpdf")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    settings.setAllowFileAccess(true); // 设置允许访问文件数据
                    settings.setAllowFileAccessFromFileURLs(true);
                    settings.setAllowUniversalAccessFromFileURLs(true);
                    settings.setBuiltInZoomControls(true);
                }
            }
        }
        webView.setDownloadListener(new DownloadHandler());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();
        updateStepLabel();
        // onPageStarted uses loadAnimation without a null check, so initViews must run before any
        // load.
        loadAnimation = (AnimationDrawable) loadAnimationView.getDrawable();
    }

    /**
     * Loads url when the network is up and clears loadFailed. An empty url or no network goes
     * straight to the error panel.
     */
    public void goToLogin() {
        if (StringUtils.isNotEmpty(url)) {
            if (ActivityUtil.isNetworkConnected(this)) {
                webView.loadUrl(url);
                // loadUrl only queues the load, so this reset comes before the page callbacks that
                // may set the flag again.
                loadFailed = false;
                Logger.debug(tag, url);
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            goToLogin();
        }
        // onActivityResult runs before onResume, so a chosen file has already been delivered. A
        // chooser that is still pending, for example after the user backs out of the picker, is
        // answered with nothing here.
        cancelFileChooser();
        // On return from system settings the permission prompt is closed once.
        if (settingsDialog != null && settingsDialog.isShowing() && waitingForSettings) {
            waitingForSettings = false;
            settingsDialog.dismiss();
        }

        // A failed page is retried through the reload button as soon as the network is back.
        if (StringUtils.isNotEmpty(url)) {
            if (loadFailed) {
                if (ActivityUtil.isNetworkConnected(this)) {
                    errorView.findViewById(R.id.click_to_reload).performClick();
                }
            }
        }
        if (jsBridge != null) {
            jsBridge.onResume();
        }
    }

    /**
     * Maps the tag to the step button: "income" gives 2, "mychest" 1, "redBagDetails" 3 and "more"
     * 5, each with its label. An empty tag hides the button; a non-empty unmatched tag leaves it
     * as laid out.
     */
    private void updateStepLabel() {
        if (StringUtils.isNotEmpty(tag3)) {
            if (tag3.equalsIgnoreCase("income")) {
                stepView.setVisibility(View.VISIBLE);
                stepView.setText(getString(R.string.detail_of_income));
                stepType = 2;
            }
            else if (tag3.equalsIgnoreCase("mychest")) {
                stepView.setVisibility(View.VISIBLE);
                stepView.setText(getString(R.string.my_in_come_lable));
                stepType = 1;
            }
            // 红包
            else if (tag3.equalsIgnoreCase("redBagDetails")) {
                stepView.setVisibility(View.VISIBLE);
                stepView.setText(getString(R.string.red_packet_lable));
                stepType = 3;
            }
            // more-协议
            else if (tag3.equalsIgnoreCase("more")) {
                stepView.setVisibility(View.VISIBLE);
                stepView.setText(getString(R.string.more_fragment_title));
                stepType = 5;
            }
        } else {
            stepView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                this.onBackPressed();
                break;
            case R.id.header_step:
                // A logged-out user is sent to LoginActivity instead, also through
                // startActivityThenFinish.
                if (UserContext.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    // URLs come from PreferenceStore keys. Type 1 also passes tag "income" and
                    // refresh "true", so the new screen shows its own step button and reloads on
                    // every resume.
                    String uurrll = "";
                    String title = "";
                    if (stepType == 1) {//我的收益
                        uurrll = PreferenceStore.getString("myincome_url");
                        title = getString(R.string.my_in_come_lable);
                        bundle.putString("tag", "income");
                        bundle.putString("refresh", "true");
                    } else if (stepType == 2) {
                        uurrll = PreferenceStore.getString("income_list_url");
                        title = getString(R.string.detail);
                    } else if (stepType == 3) { //红包列表
                        uurrll = PreferenceStore.getString("redbagdetail_list_url");
                        title = getString(R.string.red_packet_title);
                    } else if (stepType == 4) {//费率试算
                        uurrll = PreferenceStore.getString("rate_calculate_url");
                        title = getString(R.string.new_home_fragment_rate_label);
                    } else if (stepType == 5) {
                        uurrll = PreferenceStore.getString("more_cap_more_protocol");
                        title = getString(R.string.more_protocol_lable);
                    }
                    bundle.putString("url", uurrll);
                    bundle.putString("title", title);
                    ActivityNavigator.startActivityThenFinish(this, WebActivity.class, bundle, false);
                } else {
                    ActivityNavigator.startActivityThenFinish(this,
                            LoginActivity.class, null, false);
                }
                break;
            case R.id.click_to_reload:
                // Without network the user gets a toast and the error panel. Otherwise the loading
                // state is shown and goToLogin runs 500 ms later.
                if (!ActivityUtil.isNetworkConnected(this)) {
                    showToastRes(R.string.base_no_network);
                    showError();
                } else {
                    errorView.startLoading();
                    showLoading();
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goToLogin();
                        }
                    }, 500);
                }
                break;
        }
    }

    /**
     * Acts only when MoreCapUtils.isMoreCap() is true; it then sets stepType 4 and colours the
     * label.
     */
    public void showRateStep() {
        if (!MoreCapUtils.isMoreCap()) {
            return;
        }
        stepView.setVisibility(View.VISIBLE);
        stepView.setText(getString(R.string.new_home_fragment_rate_label));
        stepView.setTextColor(Color.parseColor("#408dc8"));
        stepType = 4;
    }

    /**
     * Hides the error view and the page and shows the animation area; the animation itself is
     * started by onPageStarted.
     */
    public void showLoading() {
        errorView.stopLoading();
        loadRefreshLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadAnimationView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Also sets loadFailed, so every display of the error panel counts as a failure for the reload
     * checks in onResume and handleMessage3.
     */
    public void showError() {
        loadFailed = true;
        loadRefreshLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
        webView.setVisibility(View.INVISIBLE);
        loadAnimationView.setVisibility(View.GONE);
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
    }

    /**
     * Clears loadFailed, stops the animation, hides the loading and error panel, and reveals the
     * page.
     */
    public void showContent() {
        loadFailed = false;
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
        loadRefreshLayout.setVisibility(View.GONE);
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        errorView.stopLoading();
    }

    /**
     * Show dialog asking user to grant the app a permission in the system settings
     */
    void showSettingsDialog(String msg) {
        // The dialog is built once and reused; only its message changes between calls.
        if (settingsDialog == null) {
            settingsDialog = new AffirmCancelDialog(this);
            settingsDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent settingsIntent = ActivityNavigator.appDetailsSettingsIntent(WebActivity.this);
                    startActivity(settingsIntent);
                    // Lets onResume close the dialog when the user comes back from settings.
                    waitingForSettings = true;
                }
            });
        }
        settingsDialog.setMessage(msg);
        settingsDialog.show();
        settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * WRITE_EXTERNAL_STORAGE gets the storage text and any other permission gets the camera text,
     * inserted into the permission_dialog format.
     */
    void showPermissionDialog(String perMision) {
        String parm = "";
        if (perMision.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            parm = getString(R.string.permission_storage_dialog);
        } else {
            parm = getString(R.string.permission_camera);
        }
        showSettingsDialog(String.format(getString(R.string.permission_dialog), parm));
    }

    public void showWithdrawPromote() {
        // The target URL is read from DataCache under "wathdrawpromoteurl" and shown in a
        // CreditDialog.
        String promoteUrl = DataCache.getInstance().getString("wathdrawpromoteurl");
        CreditDialog dialog = new CreditDialog(this, promoteUrl);
        dialog.show();
    }

    /**
     * On M and later a true result from PermissionHelper is taken to mean both permissions are
     * held, so the chooser opens. Otherwise the system is asked with code 100, and the answer
     * arrives in onRequestPermissionsResult. Below M the chooser opens directly.
     */
    public void checkPermissionAndChoose() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
            if (b) { // has permission, so show option
                openFileChooser();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
            }
        } else {
            try {
                openFileChooser();
            } catch (Exception e) {
                ToastUtils.showToast(this, "请打开相机拍照及读写内存卡的权限");
            }
        }
    }

    private void openFileChooser() {
        if (acceptType.equals("video/*")) {
            Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // create a file to save the video
            cameraUri = null;
            try {
                // When createVideoFile returns null, Uri.fromFile throws, the catch logs it and
                // cameraUri stays null, so the chooser is cancelled.
                cameraUri = Uri.fromFile(createVideoFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cameraUri == null) {
                // The page is answered with nothing rather than left waiting.
                cancelFileChooser();
                return;
            }
            intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // A value of 1 asks the camera app for high quality.
            intentVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // start the video capture Intent
            startActivityForResult(intentVideo, 1000);
        } else {
            // Every type other than video opens the picker, limited to one photo.
            if (acceptType.equals("image/*")) {
                PhotoPicker.builder().setPhotoCount(1).start(this);
            } else {
                PhotoPicker.builder().setPhotoCount(1).start(this);
            }
        }
    }

    /**
     * Builds a file in the "samllVideo" folder under the public Movies directory, named VID_ plus
     * a yyyyMMdd_HHmmss timestamp and .mp4. Returns null when storage is not mounted or the folder
     * cannot be created. Two captures in the same second get the same name.
     */
    private File createVideoFile() {
        // create a directory structure if it doesn't exist
        File videoFileDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            videoFileDir = new File(dir, "samllVideo");
            if (!videoFileDir.exists() && !videoFileDir.mkdirs()) {
                Log.d(tag, "failed to create directory");
                return null;
            }
        } else {
            return null;
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(videoFileDir + File.separator + "VID_" + timeStamp + ".mp4");
    }

    /**
     * The bridge sees every result first. A result for AppConstants.requestCode with "exit" true
     * closes the screen. Results for the file chooser are handled only while one is pending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (jsBridge != null) {
            jsBridge.onActivityResult(requestCode, resultCode, intent);
        }
        if (requestCode == AppConstants.requestCode) {
            if (intent != null) {
                if (intent.getBooleanExtra("exit", false)) {
                    finish();
                }
            }
        }
        if (filePathCallback == null && filePathCallbacks == null) {
            return;
        }
        // Non-OK results leave the callback pending; the onResume that follows answers it with
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    if (cameraUri != null) {
                        onFileChosen(cameraUri);
                    }
                    break;
                case PhotoPicker.REQUEST_CODE:
                case 666:
                    if (intent != null) {
                        List<String> photos = intent.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);//获取选中图片
                        if (photos == null || photos.isEmpty()) {
                            break;
                        }
                        Logger.debug("photos",photos.get(0) + "," + Uri.parse(photos.get(0)));
                        // The first picked path is decoded through ImageUtils with bounds 950 and
                        // 1280 and written to the media store. The content URI that comes back is
                        // given to the page.
                        Bitmap b = ImageUtils.decodeSampledBitmap(photos.get(0), 950f, 1280f);
                        String inserted = b == null ? null : MediaStore.Images.Media.insertImage(getContentResolver(), b, null,
                                null);
                        // If decoding or the insert fails, nothing is answered here; onResume
                        // cancels the chooser instead.
                        if (inserted != null) {
                            onFileChosen(Uri.parse(inserted));
                        }
                    }
                    break;
            }
        }
    }

    /** Answers a chooser the page still waits on with no file. */
    private void cancelFileChooser() {
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * The array callback wins when set. onActivityResult calls this only after checking that at
     * least one callback is pending.
     */
    private void onFileChosen(Uri file) {
        if (filePathCallbacks != null) {
            Uri[] data = new Uri[]{file};
            filePathCallbacks.onReceiveValue(data);
            filePathCallbacks = null;
        } else {
            filePathCallback.onReceiveValue(file);
            filePathCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 is handled here. An empty result returns at once, before the bridge is
        // told. A permanent denial of either permission opens the settings dialog and also
        // returns. Example: storage granted and camera denied without "don't ask again" sets
        // state2 false, so permission is requested again. Both granted opens the chooser.
        switch (requestCode) {
            case 100:
                if (grantResults.length == 0) return;
                boolean state1 = true, state2 = true;
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    state1 = false;
                    if (PermissionHelper.isPermanentlyDenied(this, permissions[0])) {
                        showPermissionDialog(permissions[0]);
                        return;
                    }
                }
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    state2 = false;
                    if (PermissionHelper.isPermanentlyDenied(this, permissions[1])) {
                        showPermissionDialog(permissions[1]);
                        return;
                    }
                }
                if (!state1 || !state2) {
                    PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                } else {
                    openFileChooser();
                }
                break;
        }
        if (jsBridge != null) {
            // The bridge gets the result in both branches; the flag is only reset.
            if (pendingPermissionResult) {
                jsBridge.onPermissionGranted(requestCode, permissions, grantResults);
                pendingPermissionResult = false;
            } else {
                jsBridge.onPermissionGranted(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back intercept from the bridge wins. Next, the "goBack" tag hands the event to the
        // page, then web history is walked back. Only then does the screen close.
        if (jsBridge.getBackIntercept() != null) { // 处理返回拦截
            ActivityNavigator.handleWebBackIntercept(this, jsBridge.getBackIntercept());
        } else {
            if (StringUtils.isNotEmpty(tag3)) {
                if (tag3.equalsIgnoreCase("goBack")) {
                    if (jsBridge != null) {
                        jsBridge.sendDataToWeb("goBack", "goBack");
                    }
                    return;
                }
            }
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // At the start of history a non-null from opens MainActivity, and the tags
                // register_open_account or createPlanNew trigger navigateToHomeStatus12. The
                // keyboard is then hidden and the screen finishes in every case.
                if (from != null) {
                    ActivityNavigator.startActivityThenFinish(this, MainActivity.class, null, true);
                }
                if (tag3 != null) {
                    if (tag3.equalsIgnoreCase("register_open_account")) {
                        ActivityNavigator.navigateToHomeStatus12(this);
                    }
                }
                if (StringUtils.isNotEmpty(tag3)) {
                    if (tag3.equals("createPlanNew")) {
                        ActivityNavigator.navigateToHomeStatus12(this);
                    }
                }
                ActivityUtil.hideSoftInput(this);
                this.finish();
            }
        }
    }

    /**
     * Overriding finish means every exit path, message-driven closes included, sends the broadcast
     * when queryStatus is set.
     */
    @Override
    public void finish() {
        super.finish();
        if (queryStatus) {
            ActivityNavigator.sendHomeUpdateBroadcast(this, 3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed bridge messages are cancelled, and the view is taken out of its parent
        // before it is destroyed.
        jsBridge.cancelDelayedMessage();
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeAllViews();
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Only stores the flag that onRequestPermissionsResult reads and resets.
     */
    public void setTranslucentFlag(boolean flag) {
        pendingPermissionResult = flag;
    }

    @Override
    public void trackPageResume() {
        StatisApi.pageHide(this, null);
    }

    @Override
    public void trackPagePause() {
        StatisApi.pageHide(this, null);
    }

    // web视图下载，外部app下载
    private class DownloadHandler implements DownloadListener {

        /**
         * The download URL is handed to whatever app handles ACTION_VIEW for it. A failure, such
         * as no app to open it, is only logged.
         */
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri;
            try {
                uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.debug("dev", "下载失败");
            }
        }
    }
}
