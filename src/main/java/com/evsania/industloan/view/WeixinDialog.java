package com.evsania.industloan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.utils.DisplayUtils;
import com.evsania.industloan.utils.WebUtils2;

/**
 * 微信公众号弹窗
 */
public class WeixinDialog extends TrackedDialog implements View.OnClickListener {
    private Activity activity;
    private String url;
    private WebView webView;
    private WebUtils2 jsBridge;
    private String simpleName = getClass().getSimpleName();
    private double heightScale=1.1f;
    public WeixinDialog(Context context, String url) {
        super(context, R.style.SystemDialog);
        // The context must be an Activity; it is used for sizing, for the bridge and for opening
        // links.
        activity = (Activity) context;
        this.url = url;
        //初始化对话框
        initView();
        //查找 web view
        findWebView();
        //初始化web view
        initWebView();
        //加载链接
        loadUrl();
    }


    /**
     * 初始化对话框布局
     */
    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_weixin);
        setCancelable(true);
        // The back key closes the dialog, but outside touches do not.
        setCanceledOnTouchOutside(false);
        //调整对话框大小
        setWindowParams();
    }


    /**
     * init web view
     */
    private void findWebView() {
        webView = (WebView) findViewById(R.id.wv_personal_info_authorization);
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        //初始化web view
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.requestFocus();
        //初始化js 与 js通信的类
        jsBridge = new WebUtils2(activity, webView);
    }

    private void loadUrl() {
        // url is loaded as given, without an emptiness check.
        webView.loadUrl(url);
    }

    private void setWindowParams() {
        Window window = getWindow();

        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        //屏幕高度减去 100dp
        int w = DisplayUtils.getScreenHeight(activity)- DisplayUtils.dpToPx(activity,100f);
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = (int)(w*heightScale) ;
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);     //设置生效
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private WebViewClient webViewClient = new WebViewClient() {

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
            super.onPageStarted(arg0, arg1, arg2);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from navigating, because the bridge or openLink has
            // handled the link.
            if (url.startsWith("hsinaif://")) {
                jsBridge.handleUrl(url);
                return true;
            } else if (ActivityUtil.openLink(activity, url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    };
    /**
     * js回调函数
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

    };

    @Override
    String getTitleText() {
        // Reports a fixed label as the title text.
        return "微信公众号弹窗";
    }
}
