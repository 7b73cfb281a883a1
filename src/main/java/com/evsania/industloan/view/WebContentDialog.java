/*
 * Shows web content in a dialog with an optional title, an optional acknowledgement button and an
 * optional close button. Button taps are reported through OnWebActionListener before the dialog
 * dismisses. The constructor sets up the views and a JavaScript-enabled WebView with its own
 * WebViewClient and a WebUtils2 bridge, then applies the title, button text and close visibility.
 * Callers then use loadUrl and, if needed, setSize. Page start and finish events swap a spinning
 * loading indicator with the WebView. The context must be an Activity because the constructor
 * casts it.
 */
package com.evsania.industloan.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.DisplayUtils;
import com.evsania.industloan.utils.WebUtils2;

/**
 * webview 对话框
 */
public class WebContentDialog extends Dialog {

    private ObjectAnimator rotateAnimator;
    private OnWebActionListener listener;
    private TextView titleView;
    private ImageView closeView, loadingView;
    private WebView webView;
    private LinearLayout loadingLayout;
    private Window window;
    private View knowLayout;
    private TextView knowView;
    /**
     * 标题
     */
    private String title;
    /**
     * 按钮文字
     */
    private String buttonText;
    private Activity activity;
    /**
     * Decides how much extra height setSize adds for the button area.
     */
    private boolean hasButtonText;
    private WebUtils2 jsBridge;
    private Context context;
    /**
     * 对话框宽高系数
     */
    private float widthRatio=0.8f,heightRatio=0.6f;

    public WebContentDialog(@NonNull Context context, String title, String buttonText, boolean closeVisible) {
        super(context, R.style.SystemDialog);

        this.context=context;
        this.title = title;
        this.buttonText = buttonText;
        // The Activity also backs the bridge and the link handling in shouldOverrideUrlLoading.
        activity = (Activity) context;
        hasButtonText = StringUtils.isNotEmpty(buttonText);
        //初始化view 等
        initView();
        //绑定数据
        bindData();
        //是否显示关闭键
        setCloseVisible(closeVisible);
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web_content);
        setCanceledOnTouchOutside(false);
        window = getWindow();
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
        //关闭按钮
        closeView = (ImageView) findViewById(R.id.iv_cancel);
        //loading 组件
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        //标题
        titleView = (TextView) findViewById(R.id.lbl_title);
        //知道了按钮
        knowView = (TextView) findViewById(R.id.tv_know);
        //loading 布局
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        //web view
        webView = (WebView) findViewById(R.id.web_view);
        //知道了按钮组件
        knowLayout = findViewById(R.id.layout_know);
        //初始化web view
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.requestFocus();
        //初始化js 与 js通信的类
        jsBridge = new WebUtils2(activity, webView);
        //绑定监听
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
                // The dialog dismisses after the callback in every case, so the listener cannot
                // keep it open.
                dismiss();
            }
        });
        knowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKnowClick();
                }
                dismiss();
            }
        });
        //loading 图标旋转动画
        rotateAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0f, 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(Animation.INFINITE);
        // The spinner makes one linear turn every 2000 ms and repeats until showLoading cancels
        // it.
        rotateAnimator.setDuration(2000);
    }

    void bindData() {
        // An empty or null title hides the title view; empty button text hides the whole button
        // row.
        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(buttonText)) {
            knowView.setText(buttonText);
            knowLayout.setVisibility(View.VISIBLE);
        } else {
            knowLayout.setVisibility(View.GONE);
        }
    }

    public void loadUrl(String url) {
        // An empty or null url is ignored, and nothing loads.
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * width and height are in dp and are truncated to whole dp before conversion. The window
     * height also gets 100 dp when button text exists, otherwise 52 dp. For example,
     * setSize(280.9f, 300f) with button text gives a window 280 dp wide and 400 dp tall, converted
     * to pixels.
     */
    public void setSize(float width,float height){
        int win_width = DisplayUtils.dpToPx(context, (int) width);
        int win_height = DisplayUtils.dpToPx(context, (int) height);
        int win = DisplayUtils.dpToPx(context, hasButtonText ? 100.0f : 52.0f);
        //设置对话框大小
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width =  win_width ;
        p.height = win_height + win;
        window.setAttributes(p);     //设置生效

    }



    /**
     * true stops the spinner and shows the page; false starts the spinner and hides the page
     * behind it.
     */
    private void showLoading(boolean visible) {
        if (visible) {
            rotateAnimator.cancel();
            loadingLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else {
            rotateAnimator.start();
            loadingLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // When a page finishes, the WebView replaces the spinner.
            showLoading(true);
        }

        @Override
        public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
            super.onPageStarted(arg0, arg1, arg2);
            showLoading(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

    /**
     * The listener may be null; the buttons then only dismiss.
     */
    public void setListener(OnWebActionListener listener) {
        this.listener = listener;
    }

    public interface OnWebActionListener {
        //知道了按钮点击回调
        void onKnowClick();

        //关闭按钮点击回调
        void onCloseClick();
    }
}
