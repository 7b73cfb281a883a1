/*
 * Connects a WebView page to native screens, dialogs and network calls. The page sends
 * custom-scheme URLs to handleUrl, which branches on the URI host. Most branches that reply first
 * save the page's callbackname in callbackNames. Replies come later from handleResult
 * (service-layer messages, filtered by activityHash), from onActivityResult and from the
 * permission callbacks. Every reply to the page is a JavaScript sendData call built by
 * sendDataToWeb. Loan-apply state (amount, periods, phone, SMS type, countdown) stays in fields
 * from the borrowMoney request through the SMS-code dialog to the final submit, so the host must
 * forward its lifecycle, permission and result callbacks to the matching public methods.
 */
package com.evsania.industloan.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.FullScreenTransWebView;
import com.evsania.industloan.activity.LivenessTakeFaceActivity;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.activity.SecurityActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.fragment.H5BasicInfoFragment;
import com.evsania.industloan.activity.fragment.H5ContactFragment;
import com.evsania.industloan.activity.fragment.home.UnapprovedFragment;
import com.evsania.industloan.activity.fragment.tab.HomeWebFragment;
import com.evsania.industloan.activity.fragment.tab.LimitFragment;
import com.evsania.industloan.activity.fragment.tab.OpenBoxFragment;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.AreaRecord;
import com.evsania.industloan.dao.BankUserRrecord;
import com.evsania.industloan.dao.CashPurposeRecord;
import com.evsania.industloan.dao.IncomeTypeRecord;
import com.evsania.industloan.dao.IndivmtritalRecord;
import com.evsania.industloan.dao.IntentionListRecord;
import com.evsania.industloan.helper.BooleanCallback;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.DialogHelper;
import com.evsania.industloan.helper.InteractiveHelper;
import com.evsania.industloan.helper.OcrHelper;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.model.InterceptBackOfWebEntity;
import com.evsania.industloan.model.MenuOptionInfo;
import com.evsania.industloan.model.VersionInfo;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.user.LoanApplyView;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.AreaPickerPopup;
import com.evsania.industloan.view.AuthorizationDialog;
import com.evsania.industloan.view.BankPickerDialog2;
import com.evsania.industloan.view.CityPickerDialog;
import com.evsania.industloan.view.IdAuthDialog;
import com.evsania.industloan.view.LoadingDialog;
import com.evsania.industloan.view.MenuOptionPickerPopup;
import com.evsania.industloan.view.PasswordDialog;
import com.evsania.industloan.view.TipDialog;
import com.evsania.industloan.view.VerifyCodeDialog;
import com.evsania.industloan.view.WebContentDialog;
import com.evsania.statissdk.tracking.StatisApi;
import com.turui.bank.ocr.CaptureActivity;
import com.ui.card.TRCardScan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUtils2 {

    /**
     * Created on demand by showLoading and set back to null by dismissLoading, so a non-null value
     * means a loading dialog is open. While it is non-null, showLoading does nothing, which means
     * the title of an open dialog cannot be changed until it is dismissed.
     */
    private LoadingDialog loadingDialog;
    /**
     * Filled in initServices from ModuleRegistry. It carries the SMS-code, requestData,
     * version-check and template-fetch requests, each tagged with activityHash so handleResult can
     * match the reply to this screen.
     */
    private LoanRequestApi dataService;
    private String logTag = getClass().getSimpleName();
    /**
     * Maps an action key (usually the URI host) to the JavaScript callback name the page supplied
     * for it. A new request for the same action overwrites the old name, so only the latest
     * request of each kind gets the reply. The jumpLivingView branch stores its name under
     * "getTemplateStatus", and onActivityResult reads it from there.
     */
    private Map<String, String> callbackNames;
    private WebView webView;
    private Activity activity;
    /**
     * Null when one of the shorter constructors is used. Every fragment-specific branch in
     * handleUrl checks for null first, so with no fragment those branches do nothing.
     */
    private Fragment fragment;
    /**
     * May be null; the openItem and setTitle branches check for null before setting text.
     */
    private TextView titleView;
    private LoanApplyView cashService;
    private CityPickerDialog cityPicker;
    private AreaPickerPopup addressPicker;
    private AreaPickerPopup.AreaSelectListener areaListener;
    // 从那一页跳登录
    private int jumpFrom = -1;
    // 申请流程产生借款的金额
    private int borrowAmount = 0;
    //借款期数
    private String periods;
    //借款期数金额
    private String periodAmount;
    // 借款用途
    private String cashPurpose;
    private HomeView homeService;
    /**
     * Hash code of the host activity, taken once in the constructor. It is passed with each
     * service request, and handleResult drops any DynaCommonResult whose hashCode differs, so
     * results meant for other screens are ignored here.
     */
    private int activityHash;
    private PasswordDialog securityDialog;
    // 申请流程中是否处于提交借款申请和发送验证码的过程中
    private boolean isApplyFlow;
    // 申请流程中发送的短信类型
    private String messageType;
    // 申请流程借款的手机号
    private String borrowPhone;
    private String borrowPeriods;
    // 验证码倒计时时间
    private int cutTime;
    /**
     * The SMS-code dialog of the apply flow. It is created once by showSmsCodeDialog and reused on
     * later attempts. handleResult resets it or writes error tips into it while it is showing.
     */
    private VerifyCodeDialog passwordDialog;
    // 还款的id
    private String repayBaseId;
    // 还款的类型
    private String repayType;
    /**
     * Created anew by each showRepayDialog call. handleResult clears it, or dismisses it and goes
     * on with the repayment, depending on the ID-check reply.
     */
    private IdAuthDialog idAuthDialog;
    //借款用途选择
    private ArrayList<CashPurposeRecord> cashPurposeList;
    /**
     * Set by checkVersion. While true, handleResult first dismisses progressDialog and checks the
     * message for a version result before any other handling.
     */
    private boolean checkingVersion;
    private ProgressDialog progressDialog;
    /**
     * provinceRecords, cityRecords and countyRecords feed the three-level address popup. provinces
     * and cities feed the two-level account-city picker loaded by loadCityData.
     */
    private List<AreaRecord> provinceRecords;
    private List<AreaRecord> cityRecords;
    private List<AreaRecord> countyRecords;
    private List<AreaRecord> provinces;
    private List<AreaRecord> cities;
    /**
     * Preselection for the account-city picker, taken from the selectAcountCity query.
     * showCityPicker turns null into "", and both are cleared again after each selection.
     */
    private String provinceId = "";
    private String cityId = "";
    private AuthorizationDialog smsDialog;
    private BankPickerDialog2 cashPurposeDialog;
    // 居住地址的cityId
    private String liveCityId = "";
    // 权限设置提示框
    private AffirmCancelDialog permissionDialog;
    /**
     * Set to true when the contact picker returned no data. In that state onResume keeps the
     * permission dialog open even after READ_CONTACTS is granted, and false lets onResume close
     * it.
     */
    private boolean contactPermissionPending = false;
    private String addressTitle;
    /**
     * Filled by the registerbackViewAction branch and returned by getBackIntercept. It stays null
     * until the page registers one, and each registration replaces the previous entity.
     */
    private InterceptBackOfWebEntity backInterceptEntity;
    private String extraKey;
    private String extraValue;

    //初始化web工具类
    public WebUtils2(Activity activity, Fragment fragment, WebView webView, TextView titleView) {
        // The three- and two-argument constructors both end here, so fragment and titleView may be
        // null but activity and webView are used as given.
        this.activity = activity;
        this.webView = webView;
        this.titleView = titleView;
        this.fragment = fragment;
        // Must exist before handleUrl stores any callback name. It starts empty, so
        // callbackNames.get returns null for an action the page has not requested yet, and
        // sendDataToWeb then sends nothing.
        callbackNames = new HashMap<String, String>();

        // Services are looked up before any request method can run. activity.hashCode() needs a
        // non-null activity, so a null activity fails here.
        initServices();
        activityHash = activity.hashCode();
    }

    /**
     * For hosts with neither a fragment nor a title view: sets both to null through the
     * three-argument form.
     */
    public WebUtils2(Activity activity, WebView webView) {
        this(activity, webView, null);
    }

    /**
     * For activity-hosted pages: the fragment is null, so only the activity-type checks in
     * handleUrl apply.
     */
    public WebUtils2(Activity activity, WebView webView, TextView titleView) {
        this(activity, null, webView, titleView);
    }

    /**
     * Parses the URL and branches on its host, compared without regard to case. The scheme and
     * path are not read, and arguments come from query parameters. A host matching no branch is
     * ignored. Branches that answer the page store callbackname first and reply later through
     * sendDataToWeb, sometimes from handleResult or onActivityResult.
     */
    public void handleUrl(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            Logger.debug("WebUtils", uri.toString());
            String host = uri.getHost();
            //打开loading
            if (host.equalsIgnoreCase("loadingShow")) {
                if (activity instanceof WebActivity) {
                    WebActivity webActivity = (WebActivity) activity;
                    webActivity.showLoading();
                } else if (activity instanceof MainActivity) {
                    if (fragment != null && fragment instanceof OpenBoxFragment) {
                        OpenBoxFragment webFragment = (OpenBoxFragment) fragment;
                        webFragment.showLoading();
                    }
                    if (fragment != null && fragment instanceof LimitFragment) {
                        LimitFragment webFragment = (LimitFragment) fragment;
                        webFragment.showLoading();
                    }
                    if (fragment != null && fragment instanceof UnapprovedFragment) {
                        UnapprovedFragment webFragment = (UnapprovedFragment) fragment;
                        webFragment.showLoading();
                    }
                    if (fragment != null && fragment instanceof HomeWebFragment) {
                        HomeWebFragment webFragment = (HomeWebFragment) fragment;
                        webFragment.showLoading();
                    }
                } else if (activity instanceof FullScreenTransWebView) {
                    FullScreenTransWebView webFragment = (FullScreenTransWebView) activity;
                    webFragment.showLoading();
                }
            }
            // 关闭loading
            else if (host.equalsIgnoreCase("loadingClose")) {
                // The close branch also accepts ArchivesActivity and the two H5 fragment types.
                // After it hides the indicator it always calls uploadTempId(null), which reports
                // the cached "tmpid" if the user is logged in.
                if (activity instanceof WebActivity) {
                    WebActivity webActivity = (WebActivity) activity;
                    webActivity.showContent();
                } else if (activity instanceof MainActivity || activity instanceof ArchivesActivity) {
                    if (fragment != null && fragment instanceof OpenBoxFragment) {
                        OpenBoxFragment webFragment = (OpenBoxFragment) fragment;
                        webFragment.showWebView();
                    }
                    if (fragment != null && fragment instanceof LimitFragment) {
                        LimitFragment webFragment = (LimitFragment) fragment;
                        webFragment.showWebView();
                    }
                    if (fragment != null && fragment instanceof UnapprovedFragment) {
                        UnapprovedFragment webFragment = (UnapprovedFragment) fragment;
                        webFragment.showWebView();
                    }
                    if (fragment != null && fragment instanceof HomeWebFragment) {
                        HomeWebFragment webFragment = (HomeWebFragment) fragment;
                        webFragment.showWebView();
                    }
                    if (fragment != null && fragment instanceof H5BasicInfoFragment) {
                        H5BasicInfoFragment webFragment = (H5BasicInfoFragment) fragment;
                        webFragment.showContent();
                    }
                    if (fragment != null && fragment instanceof H5ContactFragment) {
                        H5ContactFragment webFragment = (H5ContactFragment) fragment;
                        webFragment.showContent();
                    }
                } else if (activity instanceof FullScreenTransWebView) {
                    FullScreenTransWebView webFragment = (FullScreenTransWebView) activity;
                    webFragment.showContent();
                }
                if (fragment != null && fragment instanceof H5ContactFragment) {
                    H5ContactFragment webFragment = (H5ContactFragment) fragment;
                    webFragment.showContent();
                }
                uploadTempId(null);
            }
            //loading窗
            else if (host.equalsIgnoreCase("loadingDialogShow")) {
                // Shows the modal LoadingDialog with the "txt" text. If the text is empty the
                // default loading string is used, and if a dialog is already open this call does
                // nothing.
                String msg = uri.getQueryParameter("txt");
                showLoading(msg);
            }
            // 关闭loading窗
            else if (host.equalsIgnoreCase("loadingDialogClose")) {
                dismissLoading();
            }
            // 普通弹窗打开web页
            else if (host.equalsIgnoreCase("openWin")) {
                // openWin, openBackWin and openFullWin all use WebUtils.openWebLink and differ
                // only in the two flags. The third argument is true for openBackWin and the fourth
                // is true for openFullWin.
                WebUtils.openWebLink(activity, this, uri, false, false);
            } else if (host.equalsIgnoreCase("openBackWin")) {
                WebUtils.openWebLink(activity, this, uri, true, false);
            }
            // 全屏打开web页
            else if (host.equalsIgnoreCase("openFullWin")) {
                WebUtils.openWebLink(activity, this, uri, false, true);
            }
            // 显示模态弹窗
            else if (host.equalsIgnoreCase("openDailog")) {
                // A centred, cancelable tip dialog. Pressing its button dismisses it and calls the
                // page callback with empty data. If callbackname was not given, sendDataToWeb
                // returns without calling anything.
                final TipDialog dialog = new TipDialog(activity);
                dialog.setMessage(uri.getQueryParameter("message"));
                dialog.setTitleText(uri.getQueryParameter("title"));
                dialog.setMessageGravity(Gravity.CENTER);
                dialog.setCancelable(true);
                dialog.setButton(uri.getQueryParameter("btn"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        sendDataToWeb("", uri.getQueryParameter("callbackname"));
                    }
                });
                dialog.show();
            }
            // 分享
            else if (host.equalsIgnoreCase("share")) {
                // share and shareMore pass the same four query values and differ only in the final
                // flag handed to showShareDialog.
                ActivityNavigator.showShareDialog(activity, uri.getQueryParameter("message"),
                        uri.getQueryParameter("title"), uri.getQueryParameter("url"), uri.getQueryParameter("image"),
                        false);
            } else if (host.equalsIgnoreCase("shareMore")) {
                ActivityNavigator.showShareDialog(activity, uri.getQueryParameter("message"),
                        uri.getQueryParameter("title"), uri.getQueryParameter("url"), uri.getQueryParameter("image"),
                        true);
            }
            // 在当前页打开新页面
            else if (host.equalsIgnoreCase("openItem")) {
                // Loads the given url into this same WebView rather than a new screen, and changes
                // the title first when a title view exists.
                if (titleView != null) {
                    titleView.setText(uri.getQueryParameter("title"));
                }
                webView.loadUrl(uri.getQueryParameter("url"));
            } else if (host.equalsIgnoreCase("checkVersion")) {
                checkVersion(true);
            }
            // 关闭原窗口
            else if (host.equalsIgnoreCase("closeItem")) {
                // Finishes the host activity. The WebView goes with it, so the page gets no reply.
                activity.finish();
            }
            // 设置标题
            else if (host.equalsIgnoreCase("setTitle")) {
                String title = uri.getQueryParameter("title");
                if (StringUtils.isNotEmpty(title) && titleView != null) {
                    titleView.setText(title);
                }
            }
            // 跳转到登录页面
            else if (host.equalsIgnoreCase("login")) {
                // Both branches open LoginActivity and finish the current screen. They differ only
                // in adding jumpFrom when it was set. loginType 2 is added whenever the
                // "key_register_success" preference is false.
                if (jumpFrom != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("jumpFrom", jumpFrom);
                    if (!PreferenceStore.getBoolean("key_register_success")) {
                        bundle.putInt("loginType", 2);
                    }
                    ActivityNavigator.startActivityThenFinish(activity, LoginActivity.class, bundle, false);
                } else {
                    Bundle bundle = new Bundle();
                    if (!PreferenceStore.getBoolean("key_register_success")) {
                        bundle.putInt("loginType", 2);
                    }
                    ActivityNavigator.startActivityThenFinish(activity, LoginActivity.class, bundle, false);
                }
            }
            // 带返回结果关闭原窗口
            else if (host.equalsIgnoreCase("closeBackItem")) {
                // Only a FullScreenTransWebView host reacts. It returns RESULT_OK with the extra
                // "exit" = true on its own launch intent and then finishes.
                if (activity instanceof FullScreenTransWebView) {
                    Intent inte = activity.getIntent();
                    inte.putExtra("exit", true);
                    activity.setResult(Activity.RESULT_OK, inte);
                    activity.finish();
                }
            }
            // 请求异常
            else if (host.equalsIgnoreCase("openError")) {
                // Error views mirror the loading branches: WebActivity, FullScreenTransWebView, or
                // one of four fragment types inside MainActivity.
                if (activity instanceof WebActivity) {
                    WebActivity webActivity = (WebActivity) activity;
                    webActivity.showError();
                } else if (activity instanceof FullScreenTransWebView) {
                    FullScreenTransWebView webFragment = (FullScreenTransWebView) activity;
                    webFragment.showError();
                } else if (activity instanceof MainActivity) {
                    if (fragment != null && fragment instanceof OpenBoxFragment) {
                        OpenBoxFragment webFragment = (OpenBoxFragment) fragment;
                        webFragment.showError();
                    }
                    if (fragment != null && fragment instanceof LimitFragment) {
                        LimitFragment webFragment = (LimitFragment) fragment;
                        webFragment.showError();
                    }
                    if (fragment != null && fragment instanceof UnapprovedFragment) {
                        UnapprovedFragment webFragment = (UnapprovedFragment) fragment;
                        webFragment.showError();
                    }
                    if (fragment != null && fragment instanceof HomeWebFragment) {
                        HomeWebFragment webFragment = (HomeWebFragment) fragment;
                        webFragment.showError();
                    }
                }
            }
            //打开微信
            else if (host.equalsIgnoreCase("openWeChat")) {
                ActivityNavigator.openWeChat(activity);
            } else if (host.equalsIgnoreCase("downPic")) {
                ActivityNavigator.showInfoDialog(activity, uri.getQueryParameter("url"), uri.getQueryParameter("title"),
                        uri.getQueryParameter("message"), uri.getQueryParameter("error"));
            } else if (host.equalsIgnoreCase("toFeedback")) {
                // Logged-in users go to VerifyActivity with type 19. Otherwise the login screen
                // opens with navigateToLogin code 4.
                if (UserContext.isLoggedIn()) {
                    FragmentFactory.startActivityWithType(activity, VerifyActivity.class, 19);
                } else {
                    ActivityNavigator.navigateToLogin(activity, 4);
                }
            } else if (host.equalsIgnoreCase("followWechat")) {
                followWechat(uri.getQueryParameter("wechatName"), uri.getQueryParameter("wechatTip"));
            } else if (host.equalsIgnoreCase("toast")) {
                String msg = uri.getQueryParameter("msg");
                if (StringUtils.isNotEmpty(msg)) {
                    ToastUtils.showToast(activity, msg);
                }
            } else if (host.equalsIgnoreCase("queryProgress")) {
                // captype is passed through unchanged (it may be null) in the bundle of
                // VerifyActivity type 22.
                String captype = uri.getQueryParameter("captype");
                Bundle bundle = new Bundle();
                bundle.putString("captype", captype);
                FragmentFactory.startActivityWithTypeAndBundle(activity, VerifyActivity.class, 22, bundle);
            }
            // 选择借款用途
            else if (host.equalsIgnoreCase("selectCashPurpose")) {
                // The picker opens only when the page gives a callback name. The chosen purpose id
                // is sent back to that name from showCashPurposePicker's listener.
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("selectCashPurpose", callbackName);
                    showCashPurposePicker();
                }
            } else if (host.equalsIgnoreCase("downFile")) {
                // Tries to start the app named by the package string. If getting or starting that
                // launch intent throws any exception, the catch block instead downloads the APK
                // from the "refuse_down_apk_url" preference as "loanapp.apk".
                try {
                    PackageManager packageManager = activity.getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage("com.evsania.industloan");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    String downloadUrls = PreferenceStore.getString("refuse_down_apk_url");
                    ActivityNavigator.downloadUpdate(activity, downloadUrls, "loanapp.apk");
                }
            }
            // 借款
            else if (host.equalsIgnoreCase("borrowMoney")) {
                // 借款金额
                String borrowMoney = uri.getQueryParameter("borrowMoney");
                // 借款期数
                String periods = uri.getQueryParameter("periods");
                // 电话号码
                String phone = uri.getQueryParameter("phone");
                // 验证码业务类型
                String messageType = uri.getQueryParameter("messageType");
                // 验证码倒计时时间
                String cutTime = uri.getQueryParameter("cutTime");
                // 每一期的还款金额
                String periodMount = uri.getQueryParameter("periodMount");
                // H5的回调
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("borrowMoney", callbackName);
                }
                try {
                    // A missing or non-numeric amount gives a NumberFormatException and falls back
                    // to 0, and startBorrow then returns without doing anything. For example,
                    // "5000" gives 5000, while "5000.5" or an absent value gives 0.
                    borrowAmount = Integer.valueOf(borrowMoney).intValue();
                } catch (NumberFormatException e) {
                    borrowAmount = 0;
                }
                try {
                    // Same fallback for the countdown. For example, "60000" is kept, and "abc" or
                    // an absent value becomes 0, which the check below replaces with 120000.
                    this.cutTime = Integer.valueOf(cutTime).intValue();
                } catch (NumberFormatException e) {
                    this.cutTime = 0;
                }
                // 电话号码
                String mobile = StringUtils.isEmpty(phone) ? UserContext.getCurrentUser().getMobile() : phone;
                if (this.cutTime == 0) {
                    this.cutTime = 120 * 1000;
                }
                // startBorrow saves all of these in fields for the later SMS and submit steps. It
                // returns early when periods is empty or the amount is 0.
                startBorrow(borrowAmount, periods, mobile, messageType, this.cutTime, periodMount);
            }
            // 计时结束
            else if (host.equalsIgnoreCase("timeFinish")) {
                // Only sends a home update broadcast with type 9; the page gets no reply.
                ActivityNavigator.sendHomeUpdateBroadcast(activity, 9);
            }
            // 重新申请
            else if (host.equalsIgnoreCase("applyAgain")) {
                // Opens ArchivesActivity with type 14 and then finishes the current screen.
                if (activity != null) {
                    FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
                    activity.finish();
                }
            }
            // 调用发送验证码接口
            else if (host.equalsIgnoreCase("sendCode")) {
                // The code request is made only when a callback exists. requestSmsCode clears
                // isApplyFlow, so the reply to this request goes to the page as "true" or "false"
                // and opens no dialog.
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("sendCode", callbackName);
                    requestSmsCode();
                }
            }
            // 修改银行卡
            else if (host.equalsIgnoreCase("modifyBankCard")) {
                // needJumpMoney becomes true only for the exact text "true". Any other non-empty
                // value gives false, and an absent value leaves the key out of the bundle. The
                // result comes back in onActivityResult under request code 1001.
                String callbackName = uri.getQueryParameter("callbackname");
                String needJumpMoney = uri.getQueryParameter("needJumpMoney");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("modifyBankCard", callbackName);
                    Bundle bundle = new Bundle();
                    if (StringUtils.isNotEmpty(needJumpMoney)) {
                        boolean isCashJump = "true".equals(needJumpMoney);
                        bundle.putBoolean("needJumpMoney", isCashJump);
                    }
                    FragmentFactory.startActivityForResultWithTypeAndBundle(activity, ArchivesActivity.class,
                            101, 1001, bundle);
                }
            }
            // 查询状态
            else if (host.equalsIgnoreCase("queryStatus")) {
                // Only the exact text "true" opens home status 3 directly. Any other value, or
                // none, sends a home update broadcast with type 3 instead.
                String isHomePage = uri.getQueryParameter("isHomePage");
                if (StringUtils.isNotEmpty(isHomePage) && isHomePage.equals("true")) {
                    ActivityNavigator.navigateToHomeStatus3(activity);
                } else {
                    ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
                }
            }
            // 请求数据回调
            else if (host.equalsIgnoreCase("requestData")) {
                // Every query parameter except callbackname is forwarded as a request parameter.
                // For example, "?callbackname=cb&page=2&id=7" sends {page=2, id=7}. If only
                // callbackname is present the map stays empty and no request is made. Success and
                // failure replies are both sent back to this callback as JSON.
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("requestData", callbackName);
                    Set<String> paramNames = uri.getQueryParameterNames();
                    if (paramNames != null && paramNames.size() > 0) {
                        Map<String, String> params = new HashMap<String, String>();
                        for (String paramName : paramNames) {
                            if (!paramName.equals("callbackname") && StringUtils.isNotEmpty(paramName)) {
                                params.put(paramName, uri.getQueryParameter(paramName));
                            }
                        }
                        if (SignUtil.isNotNullOrEmpty(params)) {
                            dataService.requestUrl(activityHash, params);
                        }
                    }
                }
            }
            // 还款弹窗
            else if (host.equalsIgnoreCase("repaymentMoney")) {
                // type is required and repayBaseID may be empty. Both are kept in fields because
                // they are used only after the ID dialog's check succeeds, when handleResult calls
                // requestRepay.
                String type = uri.getQueryParameter("type");
                String repayBaseID = uri.getQueryParameter("repayBaseID");
                if (StringUtils.isNotEmpty(type)) {
                    this.repayType = type;
                    this.repayBaseId = repayBaseID;
                    showRepayDialog();
                }
            }
            // 获取首页相关数据
            else if (host.equalsIgnoreCase("getHomeData")) {
                // The callback name is updated only when one is given, so a request without one
                // replies to the previous getHomeData callback. "Yes" (any case) asks homeService
                // to reload. Otherwise the cached "HOME_STATUS_DATA" is sent at once.
                String callbackName = uri.getQueryParameter("callbackname");
                // 是否需要刷新数据
                String needRefresh = uri.getQueryParameter("needRefresh");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("getHomeData", callbackName);
                }
                if ("Yes".equalsIgnoreCase(needRefresh)) {
                    homeService.loadHomeStatus(activityHash, 2);
                } else {
                    showHomeStatus();
                }
            }
            // 注销
            else if (host.equalsIgnoreCase("cancelAccount")) {
                // Shows loading and asks homeService for the record. The reply is handled in
                // handleBusinessResult, which sends "false" to this callback only when the account
                // is not destroyed.
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("cancelAccount", callbackName);
                    showLoading(activity.getString(R.string.base_dialog_text_request));
                    homeService.loadRecord(activityHash);
                }
            }
            // 产品更新
            else if (host.equalsIgnoreCase("updateProduct")) {
                // Shows loading and asks homeService for the count. The reply is handled in
                // handleBusinessResult.
                showLoading(activity.getString(R.string.base_dialog_text_request));
                this.homeService.loadCount(activityHash);
            }
            // 提额
            else if (host.equalsIgnoreCase("raiseQuota")) {
                // Logged in opens VerifyActivity with type 26. Logged out opens login only when
                // jumpFrom is set, and otherwise nothing happens.
                if (UserContext.isLoggedIn()) {
                    FragmentFactory.startActivityWithType(activity, VerifyActivity.class, 26);
                }
                // 跳转到登录页面
                else if (jumpFrom != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("jumpFrom", jumpFrom);
                    if (!PreferenceStore.getBoolean("key_register_success")) {
                        bundle.putInt("loginType", 2);
                    }
                    ActivityNavigator.startActivityThenFinish(activity, LoginActivity.class, bundle, false);
                }
            }
            // 刷新web页
            else if (host.equalsIgnoreCase("refreshWeb")) {
                // Sends the host or fragment to its own login handling. Fragment hosts react only
                // inside MainActivity and only for the three listed types.
                if (activity instanceof WebActivity) {
                    WebActivity webActivity = (WebActivity) activity;
                    webActivity.goToLogin();
                } else if (activity instanceof FullScreenTransWebView) {
                    FullScreenTransWebView webFragment = (FullScreenTransWebView) activity;
                    webFragment.goToLogin();
                } else if (activity instanceof MainActivity) {
                    if (fragment != null && fragment instanceof OpenBoxFragment) {
                        OpenBoxFragment webFragment = (OpenBoxFragment) fragment;
                        webFragment.redirectToLogin();
                    }
                    if (fragment != null && fragment instanceof LimitFragment) {
                        LimitFragment webFragment = (LimitFragment) fragment;
                        webFragment.redirectToLogin();
                    }
                    if (fragment != null && fragment instanceof HomeWebFragment) {
                        HomeWebFragment webFragment = (HomeWebFragment) fragment;
                        webFragment.redirectToLogin();
                    }
                }
            }
            // 自定义选择器
            else if (host.equalsIgnoreCase("pickerViewShow")) {
                showPickerView(uri);
            } else if (host.equalsIgnoreCase("scanBankCard")) {
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("scanBankCard", callbackName);
                    scanBankCard();
                }
            }
            // 选择账户城市
            else if (host.equalsIgnoreCase("selectAcountCity")) {
                // Stores the requested preselection ids and opens the two-level city picker.
                // loadCityData may first have to import the area table, in which case the picker
                // opens from handleResult after the import.
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("selectAcountCity", callbackName);
                    provinceId = uri.getQueryParameter("provinceId");
                    cityId = uri.getQueryParameter("cityId");
                    loadCityData();
                }
            }
            // 选择居住地址
            else if (host.equalsIgnoreCase("selectLiveAddress")) {
                // Opens the three-level address picker with a null listener, which lets
                // showAddressPicker choose its own listener. liveCityId and addressTitle are kept
                // in fields because the picker reads them when it is shown.
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("selectLiveAddress", callbackName);
                    liveCityId = uri.getQueryParameter("cityId");
                    addressTitle = uri.getQueryParameter("title");
                    showLiveAddressPicker(null);
                }
            }
            // 选择联系人
            else if (host.equalsIgnoreCase("selectContactPerson")) {
                // Starts with a READ_CONTACTS permission check. The picked contact comes back
                // through onActivityResult and handleContact, which reply to this callback.
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("selectContactPerson", callbackName);
                    selectContact();
                }
            }
            // 输入公司电话
            else if (host.equalsIgnoreCase("inputCompanyNumber")) {
                String callbackName = uri.getQueryParameter("callbackname");
                String companyNumber = uri.getQueryParameter("companyNumber");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("inputCompanyNumber", callbackName);
                    showCompanyNumberInput(companyNumber);
                }
            }
            // 授权验证码
            else if (host.equalsIgnoreCase("authorizationSmsCode")) {
                // The dialog needs both a callback name and a type. The type chooses which
                // countdown showSmsDialog checks.
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("authorizationSmsCode", callbackName);
                    String type = uri.getQueryParameter("type");
                    if (StringUtils.isNotEmpty(type)) {
                        showSmsDialog(type);
                    }
                }
            }
            //获取初始化传递过来的数据
            else if (host.equalsIgnoreCase("getByInitData")) {
            } else if (host.equalsIgnoreCase("computerCheckShow")) {
                // Always broadcasts home update 4. Only the text "true" (any case) for needClose
                // also finishes the screen, and even then not when the host is MainActivity.
                ActivityNavigator.sendHomeUpdateBroadcast(activity, 4);
                String needClose = uri.getQueryParameter("needClose");
                if ("true".equalsIgnoreCase(needClose)) {
                    if (activity != null) {
                        if (!(activity instanceof MainActivity)) {
                            activity.finish();
                        }
                    }
                }
            }
            // 显示alertView
            else if (host.equalsIgnoreCase("showAlertView")) {
                // The four texts go to a confirm dialog built by DialogHelper, which gets this
                // object and the stored callback name so it can answer the page.
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("showAlertView", callbackName);
                    String title = uri.getQueryParameter("title");
                    String message = uri.getQueryParameter("message");
                    String sureText = uri.getQueryParameter("sureText");
                    String cancelText = uri.getQueryParameter("cancelText");
                    showAlert(title, message, sureText, cancelText);
                }
            }
            // 开户
            else if (host.equalsIgnoreCase("openAccountStep")) {
                // When redirectIfInit reports it has redirected, handling stops. Otherwise the
                // code broadcasts home update 10 and closes any host other than MainActivity.
                if (InteractiveHelper.redirectIfInit(activity)) {
                    return;
                }
                ActivityNavigator.sendHomeUpdateBroadcast(activity, 10);
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }
            }
            // 生成借款计划
            else if (host.equalsIgnoreCase("createBorrowPlan")) {
                if (InteractiveHelper.redirectIfInit(activity)) {
                    return;
                }
                // An absent captype stops here. Only captype "1" broadcasts update 11 and closes
                // the host; other values do nothing.
                String captype = uri.getQueryParameter("captype");
                if (StringUtils.isEmpty(captype)) {
                    return;
                }
                if (captype.equals("1")) {
                    ActivityNavigator.sendHomeUpdateBroadcast(activity, 11);
                    if (!(activity instanceof MainActivity)) {
                        activity.finish();
                    }
                }
            }
            //检测用户是否打开系统通知
            else if (host.equalsIgnoreCase("checkPushPermission")) {
                // The dialog and the DataCache flag appear only while notifications are turned off
                // for the app.
                if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                    DialogHelper.showTipDialog(activity);
                    // 设置推送权限弹出弹窗标识的值为true
                    DataCache.getInstance().put("IS_PUSH_PERMISSION_DIALOG_SHOW", Boolean.TRUE);
                }
            }
            // 显示首页
            else if (host.equalsIgnoreCase("showHomeView")) {
                ActivityNavigator.navigateToHomeStatus12(activity);
            } else if (host.equalsIgnoreCase("showCalculate")) {
                // Only a WebActivity host can show the rate step; other hosts ignore the request.
                if (activity instanceof WebActivity) {
                    WebActivity web = (WebActivity) activity;
                    web.showRateStep();
                }
            }
            // 设置本地缓存
            else if (host.equalsIgnoreCase("setValue")) {
                // Stores into DataCache under any non-empty key, and value may be null. getValue
                // reads it back with "" as the default, whereas setStorage and getStorage use
                // PreferenceStore instead.
                String key = uri.getQueryParameter("key");
                String value = uri.getQueryParameter("value");
                if (StringUtils.isNotEmpty(key)) {
                    DataCache.getInstance().put(key, value);
                }
            }
            // 获取本地缓存
            else if (host.equalsIgnoreCase("getValue")) {
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("getValue", callbackName);
                    String key = uri.getQueryParameter("key");
                    if (StringUtils.isNotEmpty(key)) {
                        // Nothing is sent when key is empty. An unknown key sends "", which
                        // sendDataToWeb passes on as an empty string.
                        sendDataToWeb(DataCache.getInstance().getString(key, ""), callbackNames.get("getValue"));
                    }
                }
            }
            // 显示选择器
            else if (host.equalsIgnoreCase("loanInfoPickView")) {
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    // The keyboard is hidden before the picker appears. type must be an integer
                    // string, because Integer.parseInt turns it into the code-table type that
                    // DialogHelper shows.
                    ActivityUtil.hideSoftInput(activity);
                    callbackNames.put("loanInfoPickView", callbackName);
                    String type = uri.getQueryParameter("type");
                    if (StringUtils.isNotEmpty(type)) {
                        int codeType = Integer.parseInt(type);
                        DialogHelper.showCodeSelectDialog(activity, this, codeType,
                                callbackNames.get("loanInfoPickView"));
                    }
                }
            } else if (host.equalsIgnoreCase("uploadMaxent")) {
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    // A token from AccountIdUtils is sent back only when it is non-empty, so the
                    // page gets no call when none is produced.
                    String accountId = AccountIdUtils.generateAccountToken();
                    if (StringUtils.isNotEmpty(accountId)) {
                        sendDataToWeb(accountId, callbackName);
                    }
                }
            } else if (host.equalsIgnoreCase("showCreditInvestigation")) {
                if (activity != null && activity instanceof WebActivity) {
                    WebActivity webActivity = (WebActivity) activity;
                    webActivity.showWithdrawPromote();
                }
            } else if (host.equalsIgnoreCase("toSupport")) {
                DialogHelper.showCommentDialog(activity);
            }
            // 加载意向列表
            else if (host.equalsIgnoreCase("getIntentionList")) {
                // callbackname may be null. The local intention records are still read, but
                // sendDataToWeb then returns without calling the page.
                String callbackName = uri.getQueryParameter("callbackname");
                sendIntentionList(callbackName);
            }
            // 本地数据选择器
            else if (host.equalsIgnoreCase("getBaePopLocalData")) {
                // Hides the keyboard and hands the type to sendPickerOptions, which replies to the
                // callbackname in the same URI.
                String type = uri.getQueryParameter("type");
                ActivityUtil.hideSoftInput(activity);
                sendPickerOptions(uri, type);
            } else if (host.equalsIgnoreCase("getTemplateStatus")) {
                // Sends the cached "key_tem_status" value directly to the given callback.
                sendDataToWeb(DataCache.getInstance().getString("key_tem_status"),
                        uri.getQueryParameter("callbackname"));
            }
            // 唤起活体识别页面
            else if (host.equalsIgnoreCase("jumpLivingView")) {
                // Only a WebActivity host starts the liveness screen. Without camera permission it
                // asks for it with request code 6, and onPermissionGranted starts the screen once
                // it is granted. The screen's result comes back in onActivityResult under request
                // code 1011.
                if (activity instanceof WebActivity) {
                    int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                        ((WebActivity) activity).setShowLoading(true);
                        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA },
                                6);

                    } else {
                        activity.startActivityForResult(new Intent(activity, LivenessTakeFaceActivity.class),
                                1011);
                    }
                }
                // Stored even when the host is not a WebActivity. onActivityResult reads this key
                // for the liveness result.
                callbackNames.put("getTemplateStatus", uri.getQueryParameter("callbackname"));
            }
            // 借款步骤提交成功
            else if (host.equalsIgnoreCase("loanStepSuccess")) {
                // type 标识借款流程第几步提交成功
                String type = uri.getQueryParameter("type");
                // Only types "3" and "4" update the archive status (1002 and 1003, each set to 2).
                // Any other type is ignored.
                if ("3".equals(type)) {
                    ArchiveStatusManager.getInstance().updateStatus(1002, 2);
                } else if ("4".equals(type)) {
                    ArchiveStatusManager.getInstance().updateStatus(1003, 2);
                }
            }
            // 根据码表获取名称
            else if (host.equalsIgnoreCase("inComeCodeChange")) {
                // 收入，类型1
                if ("1".equals(uri.getQueryParameter("type"))) {
                    // The code is turned into a display name from the local code tables. Type 1
                    // looks up income type and type 2 looks up marital status; other types get no
                    // reply.
                    sendDataToWeb(LocalRecordStore.getIncomeTypeName(uri.getQueryParameter("code")),
                            uri.getQueryParameter("callbackname"));
                }
                // 婚姻情况，类型2
                else if ("2".equals(uri.getQueryParameter("type"))) {

                    sendDataToWeb(LocalRecordStore.getMaritalStatusName(uri.getQueryParameter("code")),
                            uri.getQueryParameter("callbackname"));
                }
            } else if (host.equalsIgnoreCase("openIdcardStep")) {
                ArchiveStatusManager.getInstance().openArchives(activity);
            } else if (host.equalsIgnoreCase("checkLocationPermission")) {
                ActivityNavigator.requestLocationPermission(activity);
            } else if (host.equalsIgnoreCase("storeStatistics")) {
                sendStatistics(uri);
            } else if (host.equalsIgnoreCase("alertCustomWebInfoDiaLog")) {
                String title = uri.getQueryParameter("title");
                String pageUrl = uri.getQueryParameter("url");
                // 弹出窗口的宽度百分比
                String widthUrl = uri.getQueryParameter("width");
                // 弹出窗口的高度百分比
                String heightUrl = uri.getQueryParameter("height");
                // 弹出窗口按钮的名字
                String buttonTitle = uri.getQueryParameter("buttonTitle");
                // Nothing is shown without a url. A missing or zero width or height becomes 1.0f.
                // For example, width=0.8&height=0 gives 0.8f by 1.0f.
                if (StringUtils.isNotEmpty(pageUrl)) {
                    float widthPercentage;
                    float heightPercentage;
                    if (StringUtils.isNotEmpty(widthUrl)
                            && Float.valueOf(widthUrl).floatValue() != 0.0f) {
                        widthPercentage = Float.valueOf(widthUrl).floatValue();
                    } else {
                        widthPercentage = 1.0f;
                    }
                    if (StringUtils.isNotEmpty(heightUrl)
                            && Float.valueOf(heightUrl).floatValue() != 0.0f) {
                        heightPercentage = Float.valueOf(heightUrl).floatValue();
                    } else {
                        heightPercentage = 1.0f;
                    }
                    showCustomWebDialog(title, pageUrl, widthPercentage, heightPercentage, buttonTitle);
                }
            } else if (host.equalsIgnoreCase("send_read")) {
                // 处理tempId
                String tempId = uri.getQueryParameter("tempid");
                uploadTempId(tempId);
            } else if (host.equalsIgnoreCase("down_apk")) {
                String urlPath = uri.getQueryParameter("url");
                if (StringUtils.isNotEmpty(urlPath)) {
                    // The file name is everything after the last '/'. For example, "a/b/c.apk"
                    // gives "c.apk". If there is no slash, lastIndexOf returns -1, so the whole
                    // string is used.
                    String name = urlPath.substring(urlPath.lastIndexOf("/") + 1);
                    ActivityNavigator.downloadUpdate(activity, urlPath, name);
                    Logger.debug(logTag, "DOWN_APK>>>path::" + name);
                }
            } else if (host.equalsIgnoreCase("registerbackViewAction")) {
                // A fresh entity replaces any earlier one each time. Parameters that are absent
                // leave their fields null.
                backInterceptEntity = new InterceptBackOfWebEntity();
                String title = uri.getQueryParameter("title");
                String sureTitle = uri.getQueryParameter("sureTitle");
                String cancelTitle = uri.getQueryParameter("cancelTitle");
                String backUrl = uri.getQueryParameter("backUrl");
                backInterceptEntity.title = title;
                backInterceptEntity.sureTitle = sureTitle;
                backInterceptEntity.cancelTitle = cancelTitle;
                backInterceptEntity.backUrl = backUrl;
            } else if (host.equalsIgnoreCase("showActivationLimitView")) {
                ActivityNavigator.showCreditExpiredDialog(activity, true);
            } else if (host.equalsIgnoreCase("setStorage")) {
                String key = uri.getQueryParameter("key");
                String value = uri.getQueryParameter("value");
                if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                    // Written to PreferenceStore only when both key and value are non-empty, so an
                    // empty value never overwrites a stored one.
                    PreferenceStore.put(key, value);
                }
            } else if (host.equalsIgnoreCase("getStorage")) {
                String callbackName = uri.getQueryParameter("callbackname");
                if (StringUtils.isNotEmpty(callbackName)) {
                    callbackNames.put("getStorage", callbackName);
                    String key = uri.getQueryParameter("key");
                    if (StringUtils.isNotEmpty(key)) {
                        String code = PreferenceStore.getString(key);
                        // Uses the quiet variant, so a key with no stored value gets no call back
                        // at all, not an empty one.
                        sendDataToWebQuiet(code, callbackNames.get("getStorage"));
                    }
                }
            }
        }

    }

    // 统一处理消息
    public void handleResult(Message message) {
        // Every message closes the loading dialog first, including messages that are not handled
        // below.
        dismissLoading();
        DynaCommonResult result = null;
        // 版本检测
        if (checkingVersion) {
            progressDialog.dismiss();
            // With retcode 200 the version info is parsed. null means already up to date.
            // promptRate 0, or any value other than -1, shows the update dialog, and -1 shows
            // nothing. For example, promptRate 3 shows the dialog and -1 stays silent.
            if (message.what == 268435579) {
                result = (DynaCommonResult) message.obj;
                if (200 == result.retcode) {
                    ResultItem data = (ResultItem) result.data.get("data");
                    VersionInfo versionInfo = AppDataParser.parseVersionInfo(data);
                    if (versionInfo == null) {
                        // 没有新版本
                        ToastUtils.showToast(activity, "您已是最新版本，无需升级");
                    } else if (versionInfo != null && versionInfo.promptRate == 0) {
                        DialogHelper.showVersionDialog(activity, versionInfo);
                    } else if (versionInfo != null && versionInfo.promptRate != -1) {
                        DialogHelper.showVersionDialog(activity, versionInfo);
                    }
                } else {
                    ToastUtils.showToast(activity, result.msg);
                }
            } else {
                if (message.what == 268435579) {
                    ToastUtils.showToast(activity,
                            activity.getString(R.string.base_server_error_tip));
                }
            }
        }
        // 1002 is the code that followWechat schedules on MessageBus 3000 ms ahead and that
        // cancelDelayedMessage removes.
        if (message.what == 1002) {
            ActivityNavigator.openWeChat(activity);
        } else if (message.what == 120) {
            // 120 comes from loadCityData's background import. On success loadCityData runs again
            // and now finds provinces. On failure a toast is shown and the screen finishes.
            boolean success = (Boolean) message.obj;
            if (success) {
                dismissLoading();
                loadCityData();
            } else {
                ToastUtils.showToast(activity, "初始化省市区数据失败，请退出应用重试");
                activity.finish();
            }
        }
        // 居住地址的省市区数据加载完成
        else if (message.what == 8888) {
            // 8888 comes from showLiveAddressPicker's import. The retry passes the saved
            // areaListener, so a picker opened for sendPickerOptions still replies to its own
            // callback.
            boolean success = (Boolean) message.obj;
            if (success) {
                dismissLoading();
                showLiveAddressPicker(areaListener);
            } else {
                ToastUtils.showToast(activity, "初始化省市区数据失败，请退出应用重试");
                activity.finish();
            }
        }
        // 网络错误
        else if (message.what == 1000007) {
            // A network failure answers the sendCode callback with "false". Any open code or ID
            // dialog is reset and shows the no-network tip.
            sendDataToWeb("false", callbackNames.get("sendCode"));
            if (passwordDialog != null && passwordDialog.isShowing()) {
                passwordDialog.reset();
                passwordDialog.setErrorTips(activity.getString(R.string.base_no_network));
            }
            if (idAuthDialog != null && idAuthDialog.isShowing()) {
                idAuthDialog.clear();
                idAuthDialog.setBottomText(activity.getString(R.string.base_no_network));
            }
        } else if (message.what == 1610612763) {
            showHomeStatus();
        } else if (message.what == 1610612764) {
            ToastUtils.showToast(activity, activity.getString(R.string.base_server_error_tip));
        } else if (message.what == 1048583) {
            // On retcode 200 the ID dialog closes and requestRepay goes on with the saved
            // repayType and repayBaseId. Otherwise the dialog shows the message, and the early
            // return skips the error and business handlers.
            if (idAuthDialog != null) {
                result = (DynaCommonResult) message.obj;
                if (result.retcode == 200) {
                    idAuthDialog.dismiss();
                    requestRepay(repayType, repayBaseId);
                } else {
                    idAuthDialog.clear();
                    idAuthDialog.setBottomText(result.msg);
                    return;
                }
            }
        } else if (message.what == 1048584) {
            if (idAuthDialog != null) {
                idAuthDialog.clear();
            }
        }
        // result is set again here because the branches above may have left it null or set it only
        // for their own code.
        if (message.obj instanceof DynaCommonResult) {
            result = (DynaCommonResult) message.obj;
        }
        // Runs for every message before the hash check, so its generic error toasts appear
        // whichever screen sent the request.
        handleErrorResult(message);
        if (result == null) {
            return;
        }
        // Only results tagged with this screen's activityHash reach the business handler; messages
        // without a DynaCommonResult stop above.
        if (result.hashCode != activityHash) {
            return;
        }
        handleBusinessResult(message);
    }

    /**
     * 处理业务自身成功的结果
     * @param message
     */
    private void handleBusinessResult(Message message) {
        // For code 1048577, retcode 200 resets the "sms_apply_withdrawal_password" countdown,
        // clears the apply-drawings flag and opens home status 3. Codes 1120030 and 1120031 keep
        // the code dialog open with the message. Any other code closes the dialog and passes the
        // result JSON to the borrowMoney callback.
        if (message.what == 1048577) {
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (200 == result.retcode) {
                ActivityUtil.hideSoftInputDelayed(activity);
                CountdownUtils.resetCountdown("sms_apply_withdrawal_password");
                PreferenceStore.put("is_show_apply_drawings_fragment", Boolean.FALSE);
                // 借款申请提交成功
                ActivityNavigator.navigateToHomeStatus3(activity);
            } else if (result.retcode == 1120030 || result.retcode == 1120031) {
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.reset();
                    passwordDialog.setErrorTips(result.msg);
                } else {
                    ToastUtils.showToast(activity, result.msg);
                }

            } else {
                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                }
                String json = result.getJsonString();
                if (StringUtils.isNotEmpty(json)) {
                    sendDataToWeb(json, callbackNames.get("borrowMoney"));
                }
            }
        } else if (message.what == 268435462) {
            // For code 268435462, isApplyFlow decides the follow-up. In the apply flow startBorrow
            // set it, so the SMS-code dialog opens. For a plain sendCode, requestSmsCode cleared
            // it, so only "true" goes to the page. On failure the page gets "false" and the dialog
            // is hidden.
            dismissLoading();
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (200 == result.retcode) {
                if (isApplyFlow) {
                    ToastUtils.showToast(activity, ActivityNavigator.formatDynamicCodeHint(activity,
                            UserContext.getCurrentUser().getMobile()));
                    showSmsCodeDialog();
                } else {
                    ToastUtils.showToast(activity, ActivityNavigator.formatDynamicCodeHint(activity,
                            UserContext.getCurrentUser().getMobile()));
                    // 就传一个成功就行了
                    sendDataToWeb("true", callbackNames.get("sendCode"));
                }

            } else {
                sendDataToWeb("false", callbackNames.get("sendCode"));
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.hide();
                }
                ToastUtils.showToast(activity, result.msg);
            }
        } else if (message.what == 268435475) {
            // For code 268435475, success dismisses any open securityDialog and creates a new one
            // with password mode true.
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (200 == result.retcode) {
                if (securityDialog != null && securityDialog.isShowing()) {
                    securityDialog.dismiss();
                    securityDialog = null;
                }
                showSecurityDialog(true);
            } else {
                ToastUtils.showToast(activity, result.msg);
            }
        } else if (message.what == 268435484) {
            // For code 268435484, the hash is checked again here, then the full result JSON goes
            // to the requestData callback.
            dismissLoading();
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (result.hashCode != activityHash) {
                return;
            }
            sendDataToWeb(result.getJsonString(), callbackNames.get("requestData"));
        }
        // 注销
        else if (message.what == 1610612757) {
            // For code 1610612757, destroyflag true broadcasts home update 3 with no reply to the
            // page. false sends "false" to the cancelAccount callback.
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (result.retcode == 200) {
                ResultItem data = (ResultItem) result.data.get("data");
                boolean flag = data.getBoolean("destroyflag");
                //注销成功
                if (flag) {
                    ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
                }
                //注销失败
                else {
                    sendDataToWeb("false", callbackNames.get("cancelAccount"));
                }
            } else {
                ToastUtils.showToast(activity, result.msg);
            }
        } else if (message.what == 1048579) {
            // For code 1048579, success shows a toast, broadcasts update 3, and after 500 ms opens
            // home status 12. new Handler() is bound to the looper of the calling thread, so this
            // thread must have one.
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (result.retcode == 200) {
                ToastUtils.showToast(activity, activity.getString(R.string.repayment_applay_success_2));
                ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
                // 延时显示首页
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ActivityNavigator.navigateToHomeStatus12(activity);
                        removeCallbacks(null);
                        super.handleMessage(msg);
                    }
                }.sendMessageDelayed(Message.obtain(), 500L);
            } else {
                ToastUtils.showToast(activity, result.msg);
            }
        } else if (message.what == 25) {
            // For code 25, upgradestatus defaults to -1 when absent, and -1 or 0 do nothing. 1
            // opens tmpurl in a full-screen WebActivity and finishes this screen. 2 and 3 load
            // tmpurl into the current WebView.
            dismissLoading();
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (result.retcode == 200) {
                ResultItem data = (ResultItem) result.data.get("data");
                int updatestatus = data.getInt("upgradestatus", -1);
                String url = data.getString("tmpurl");
                if (updatestatus == 0) {
                    // 不进行反应
                } else if (updatestatus == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putBoolean("isfull", true);
                    bundle.putBoolean("queryStatus", true);
                    ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                } else if (updatestatus == 2) {
                    webView.loadUrl(url);
                } else if (updatestatus == 3) {
                    webView.loadUrl(url);
                }
            } else {
                ToastUtils.showToast(activity, result.msg);
            }
        }
        // tempId 回调成功
        else if (message.what == 268435486) {
            // For code 268435486, only a log line is written; the page gets nothing.
            Logger.info(logTag, "tempid 回掉服务器正常");
        }
        // 提现密码设置成功
        else if (message.what == 536870925) {
            // For code 536870925, cashpass_flag = 1 is what onResume checks to close a password
            // dialog that is still showing.
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (result.retcode == 200) {
                ToastUtils.showToast(activity,
                        activity.getString(R.string.drawings_password_fragment_set_success));
                PreferenceStore.put("cashpass_flag", Integer.valueOf(1));
            } else {
                ToastUtils.showToast(activity, result.msg);
            }
        }
    }

    /**
     * 处理通用错误
     * @param message
     */
    private void handleErrorResult(Message message) {
        // Each failure code shows the server-error toast. 268435463 also answers the sendCode
        // callback with "false". 268435485 also forwards the failure JSON to requestData when the
        // hash matches, so the page gets a reply whether the request succeeded or failed.
        if (message.what == 1048578) {
            ToastUtils.showToast(activity, activity.getString(R.string.base_server_error_tip));
        } else if (message.what == 268435463) {
            dismissLoading();
            sendDataToWeb("false", callbackNames.get("sendCode"));
            ToastUtils.showToast(activity, activity.getString(R.string.base_server_error_tip));
        } else if (message.what == 268435476) {
            ToastUtils.showToast(activity, activity.getString(R.string.base_server_error_tip));
        }
        // 请求request接口失败
        else if (message.what == 268435485) {
            ToastUtils.showToast(activity, activity.getString(R.string.base_server_error_tip));
            dismissLoading();
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (result.hashCode != activityHash) {
                return;
            }
            sendDataToWeb(result.getJsonString(), callbackNames.get("requestData"));
        }
        // 账户注销失败
        else if (message.what == 1610612758) {
            ToastUtils.showToast(activity, activity.getString(R.string.base_server_error_tip));
        } else if (message.what == 1048580) {
            ToastUtils.showToast(activity, activity.getString(R.string.base_server_error_tip));
        } else if (message.what == 26) {
            ToastUtils.showToast(activity, activity.getString(R.string.base_server_error_tip));
        }
        // tempId 回调失败
        else if (message.what == 268435487) {
            Logger.info(logTag, "tempid 回掉服务器错误");
        }
        // 提现密码设置失败
        else if (message.what == 536870926) {
            ToastUtils.showToast(activity, activity.getString(R.string.base_server_error_tip));
        }
    }

    private void showAlert(String title, String message, String sureText, String cancelText) {
        // DialogHelper gets this object and the stored callback name, so it can reply to the page
        // itself through sendDataToWeb.
        DialogHelper.showConfirmDialog(activity, title, message, sureText, cancelText, this,
                callbackNames.get("showAlertView"));
    }

    /**
     * 通用验证码界面
     */
    private void showSmsDialog(String type) {
        // A new dialog every time. The countdown starts on its own only when the named countdown
        // has no time left (getRemainingMillis below 0). Types "1", "2" and "3" each check their
        // own key, and any other type never starts one automatically.
        smsDialog = new AuthorizationDialog(activity, type);
        smsDialog.setPhoneNumber(UserContext.getCurrentUser().getMobile());
        if (type.equals("1")) {
            if (CountdownUtils.getRemainingMillis("sms_repayment_code") < 0L) {
                smsDialog.startCountDown();
                Logger.debug("tlx", "还款开始发送验证码");
            }
        } else if (type.equals("2")) {
            if (CountdownUtils.getRemainingMillis("sms_thirdparty_code") < 0L) {
                smsDialog.startCountDown();
                Logger.debug("tlx", "还第三方开始发送验证码");
            }
        } else if (type.equals("3")) {
            if (CountdownUtils.getRemainingMillis("sms_bind_card_phone_code") < 0L) {
                smsDialog.startCountDown();
                Logger.debug("tlx", "修改银行卡开始发送验证码");
            }
        }
        //输入框下面文字点击监听
        smsDialog.setSendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                smsDialog.startCountDown();
                Logger.debug("tlx", "开始发送验证码");
            }
        });
        //验证码输入监听
        smsDialog.setCodeListener(new AuthorizationDialog.OnCodeCompleteListener() {
            @Override
            public void onCodeComplete(String code) {
                smsDialog.dismiss();
            }
        });
        smsDialog.focusPassword();
        smsDialog.show();
    }

    private void showCompanyNumberInput(String companyNumber) {
        DialogHelper.showPhoneInputDialog(companyNumber, activity, this, callbackNames.get("inputCompanyNumber"));
    }

    private void selectContact() {
        String[] permissions = new String[] { Manifest.permission.READ_CONTACTS };
        // When PermissionHelper reports the permission as already granted, the contact picker
        // opens now. Otherwise the answer comes to onPermissionGrantedRequest under request code
        // 2.
        boolean granted = PermissionHelper.requestPermissions(activity, permissions, 2);
        if (granted) {
            InteractiveHelper.pickContact(activity);
        }
    }

    /**
     * 选择居住地址
     * @param listener
     */
    private void showLiveAddressPicker(AreaPickerPopup.AreaSelectListener listener) {
        // The listener is kept in a field so the retry after an area import (message 8888) can
        // reuse it. If the area table is empty, it is filled from assets on a new thread.
        // Otherwise the first province's cities and the first city's counties become the starting
        // columns, which assumes both lists are non-empty.
        areaListener = listener;
        provinceRecords = AreaRecord.find(AreaRecord.class, "datalevel = ?", String.valueOf(1));
        //第一次安装APP的数据就没有，下载里面的数据
        if (provinceRecords == null || provinceRecords.size() == 0) {
            showLoading(activity.getString(R.string.base_dialog_text_loading));
            //开线程将数据保存
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppDataParser.loadAreaFromAssets(new BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            // The worker thread only posts message 8888 with the outcome.
                            // handleResult does the UI work and reopens the picker.
                            MessageBus.getInstance().send(8888, Boolean.valueOf(result));
                        }
                    });
                }
            }).start();
        } else {
            cityRecords = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?", String.valueOf(2),
                    provinceRecords.get(0).areacode);
            countyRecords = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?", String.valueOf(3),
                    cityRecords.get(0).areacode);
            showAddressPicker(listener);
        }
    }

    private void showAddressPicker(AreaPickerPopup.AreaSelectListener listener) {
        // A second request while the popup is showing is ignored. Otherwise a new popup is built
        // from the current lists each time.
        if (addressPicker != null && addressPicker.isShowing()) {
            return;
        }
        addressPicker = new AreaPickerPopup(activity, provinceRecords, cityRecords, countyRecords);
        if (listener == null) {
            addressPicker.setOnAreaSelectListener(new AreaPickerPopup.AreaSelectListener() {
                @Override
                public void onAreaSelected(String provinceId, String province, String cityId, String city,
                        String countyId, String county) {
                    StringUtils.isEmpty(city);
                    StringUtils.isEmpty(county);
                }
            });
        } else {
            addressPicker.setOnAreaSelectListener(listener);
        }
        // addressTitle keeps the last title set by selectLiveAddress or showAreaPicker until a
        // later call replaces it.
        if (StringUtils.isNotEmpty(addressTitle)) {
            addressPicker.setTitleText(addressTitle);
        }
        // liveCityId preselects the city, and an empty value leaves the popup's own default.
        addressPicker.show(liveCityId);
        addressPicker.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 加载城市数据
     */
    private void loadCityData() {
        // Same import-or-show pattern as showLiveAddressPicker, but two levels deep. After an
        // import, message 120 makes handleResult call this method again.
        provinces = AreaRecord.find(AreaRecord.class, "datalevel = ?", String.valueOf(1));
        //第一次安装APP的数据就没有，下载里面的数据
        if (provinces == null || provinces.size() == 0) {
            showLoading(activity.getString(R.string.base_dialog_text_loading));
            //开线程将数据保存
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppDataParser.loadAreaFromAssets(new BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            MessageBus.getInstance().send(120, Boolean.valueOf(result));
                        }
                    });
                }
            }).start();
        } else {
            // The starting city column is the first province's cities; the picker moves to
            // provinceId and cityId later in showCityPicker.
            this.cities = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?", String.valueOf(2),
                    provinces.get(0).areacode);
            showCityPicker();
        }
    }

    private void scanBankCard() {
        ActivityUtil.hideSoftInputDelayed(activity);
        String[] permissions = new String[] { Manifest.permission.CAMERA };
        // Camera permission uses request code 6. For this flow, onPermissionGrantedRequest starts
        // OCR on grant, whereas jumpLivingView relies on onPermissionGranted. Which one runs
        // depends on which method the host calls.
        int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, 6);
        } else {
            OcrHelper.startOcrCapture(activity);
        }
    }

    private void showPickerView(Uri uri) {
        // 隐藏键盘
        ActivityUtil.hideSoftInputDelayed(activity);
        // dataArr must be a JSON array of strings. For example, ["A","B"] gives two options with
        // empty codes. The callback is stored only when dataArr is present. A parse failure is
        // logged and no picker appears, and an empty array also shows nothing.
        String callbackName = uri.getQueryParameter("callbackname");
        if (StringUtils.isNotEmpty(callbackName)) {
            List<MenuOptionInfo> options = new ArrayList<MenuOptionInfo>();
            String title = uri.getQueryParameter("title");
            // 默认选中的那个选项
            String selectString = uri.getQueryParameter("selectString");
            String optionsString = uri.getQueryParameter("dataArr");
            if (StringUtils.isNotEmpty(optionsString)) {
                callbackNames.put("pickerViewShow", callbackName);
                try {
                    JSONArray optionsArray = new JSONArray(optionsString);
                    if (optionsArray.length() > 0) {
                        int optionsArrayCount = optionsArray.length();
                        for (int i = 0; i < optionsArrayCount; i++) {
                            MenuOptionInfo info = new MenuOptionInfo("", optionsArray.getString(i));
                            options.add(info);
                        }
                        DialogHelper.showMenuDialog(activity, this, callbackNames.get("pickerViewShow"),
                                title, selectString, options);
                    }
                } catch (Exception e) {
                    Logger.debug(logTag, "数据解析失败");
                    e.printStackTrace();
                }
            }
        }
    }

    private void followWechat(String wechatName, String wechatTip) {
        // Stops with a toast if the app package is not installed. An empty wechatName is replaced
        // by a fixed default.
        if (!ActivityUtil.isPackageInstalled(activity, "com.tencent.mm")) {
            ToastUtils.showToast(activity, activity.getString(R.string.install_wechat_first));
            return;
        }
        if (StringUtils.isEmpty(wechatName)) {
            wechatName = "sampleloan";
        }
        ClipboardManager clipboardManager = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("wechat", wechatName);
        clipboardManager.setPrimaryClip(clipData);
        // The clip is read back and compared with what was written. Only on a match does the tip
        // toast appear and message 1002 get scheduled 3000 ms later.
        clipData = clipboardManager.getPrimaryClip();
        if (clipData.getItemCount() > 0) {
            CharSequence text = clipData.getItemAt(0).getText();
            if (text.toString().equals(wechatName)) {
                String tip = wechatTip;
                if (StringUtils.isEmpty(wechatTip)) {
                    tip = activity.getString(R.string.follow_on_wechat_tip);
                }
                ToastUtils.showToast(activity, tip);
                MessageBus.getInstance().sendEmptyDelayed(1002, 3000L);
            }
        }
    }

    /**
     * 还款相关
     * @param repayType
     * @param repayBaseId
     */
    private void requestRepay(String repayType, String repayBaseId) {
        // repayType "1" repays by the saved id in mode 1 through requestRepayByType. "0" with a
        // non-empty id uses mode 0, and any other type does nothing. repayType is non-null here
        // because handleUrl sets it only when non-empty.
        if (repayType.equals("1")) {
            requestRepayByType(repayBaseId);
        } else if (repayType.equals("0") && StringUtils.isNotEmpty(repayBaseId)) {
            cashService.submitRepayment(activityHash, repayBaseId, 0);
            showLoading(activity.getString(R.string.base_dialog_text_request));
        }
    }

    private void showHomeStatus() {
        // Replies with whatever "HOME_STATUS_DATA" is cached. If no getHomeData callback was
        // stored, sendDataToWeb returns without calling the page.
        sendDataToWeb(DataCache.getInstance().getString("HOME_STATUS_DATA"), callbackNames.get("getHomeData"));
    }

    /** 加载意向列表 */
    public void sendIntentionList(String callbackName) {
        // Each record becomes {orderno, purposecode, purposename}. If reading or building throws,
        // the records added so far are still sent, so the page can get "[]" or a partial list.
        JSONArray array = new JSONArray();
        try {
            List<IntentionListRecord> recordList = IntentionListRecord.listAll(IntentionListRecord.class);
            for (IntentionListRecord record : recordList) {
                JSONObject object = new JSONObject();
                object.put("orderno", record.orderno);
                object.put("purposecode", record.purposecode);
                object.put("purposename", record.purposename);
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendDataToWeb(array.toString(), callbackName);
    }

    /** 按类型显示本地数据选择器，选中结果回传给H5 */
    public void sendPickerOptions(Uri uri, String type) {
        // selectString starts empty, so each branch uses its own string resource as the prompt.
        // Type "1" replies with code/name/orderNo, type "2" with indcode/indname/orderno, and type
        // "3" with province/city/county ids and names. Any other type shows nothing.
        final String callbackName = uri.getQueryParameter("callbackname");
        String selectString = "";
        final List<MenuOptionInfo> options = new ArrayList<MenuOptionInfo>();
        if ("1".equals(type)) {
            List<IncomeTypeRecord> recordList = IncomeTypeRecord.listAll(IncomeTypeRecord.class);
            for (IncomeTypeRecord record : recordList) {
                MenuOptionInfo info = new MenuOptionInfo();
                info.code = record.code;
                info.name = record.name;
                info.orderNo = record.orderNo;
                options.add(info);
            }
            if (StringUtils.isEmpty(selectString)) {
                selectString = activity.getString(R.string.basic_info_fragment_income_tips);
            }
            DialogHelper.showMenuDialogWithListener(activity, this, callbackNames.get("pickerViewShow"),
                    selectString, "", options, new MenuOptionPickerPopup.OnMenuOptionSelectedListener() {

                        @Override
                        public void onSelected(String code, String name, int orderNo) {
                            // Runs when an option is picked. callbackName is the one captured from
                            // this URI, not the shared map, so a later request cannot redirect
                            // this reply.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("code", code);
                                object.put("name", name);
                                object.put("orderNo", orderNo);
                                sendDataToWeb(object.toString(), callbackName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else if ("2".equals(type)) {
            List<IndivmtritalRecord> recordList = IncomeTypeRecord.listAll(IndivmtritalRecord.class);
            for (IndivmtritalRecord record : recordList) {
                MenuOptionInfo info = new MenuOptionInfo();
                info.code = record.indcode;
                info.name = record.indname;
                info.orderNo = record.orderno;
                options.add(info);
            }
            if (StringUtils.isEmpty(selectString)) {
                selectString = activity.getString(R.string.basic_info_fragment_indivmtrital_record_tips);
            }
            DialogHelper.showMenuDialogWithListener(activity, this, callbackNames.get("pickerViewShow"),
                    selectString, "", options, new MenuOptionPickerPopup.OnMenuOptionSelectedListener() {

                        @Override
                        public void onSelected(String code, String name, int orderNo) {
                            // The marital picker replies with its own key names, which differ from
                            // the income picker's keys above.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("indcode", code);
                                object.put("indname", name);
                                object.put("orderno", orderNo);
                                sendDataToWeb(object.toString(), callbackName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else if ("3".equals(type)) {
            if (StringUtils.isEmpty(selectString)) {
                selectString = activity.getString(R.string.basic_info_fragment_address_tips);
            }
            showAreaPicker(selectString, null, callbackName);
        }
    }

    private void showAreaPicker(String addressTips, AreaPickerPopup.AreaSelectListener listener,
            final String callbackName) {
        // The title is saved before the picker opens because showAddressPicker reads addressTitle.
        // The listener turns the six selected values into one JSON object for this callback.
        addressTitle = addressTips;
        showLiveAddressPicker(new AreaPickerPopup.AreaSelectListener() {
            @Override
            public void onAreaSelected(String provinceId, String province, String cityId, String city,
                    String countyId, String county) {
                JSONObject object = new JSONObject();
                try {
                    object.put("provinceId", provinceId);
                    object.put("province", province);
                    object.put("cityId", cityId);
                    object.put("city", city);
                    object.put("countyId", countyId);
                    object.put("county", county);
                    sendDataToWeb(object.toString(), callbackName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // addressPicker stays null until the first popup is created, for example while area data
        // is still being imported. In that case the title and listener are applied only through
        // the retry path.
        if (addressPicker == null) {
            return;
        }
        addressPicker.setTitleText(addressTips);
        if (listener != null) {
            addressPicker.setOnAreaSelectListener(listener);
        }
    }

    /**
     * 给WebView回调数据
     * @param data
     * @param callbackName
     */
    public void sendDataToWeb(String data, String callbackName) {
        // Nothing is sent without a callback name. Null or empty data becomes ''. Both values pass
        // through escapeJs, so for example data it's with callback cb produces
        // javascript:sendData('it\'s','cb'), which calls the page's global sendData.
        if (StringUtils.isEmpty(callbackName)) {
            return;
        }
        // call javascript of webpage
        if (StringUtils.isEmpty(data)) {
            data = "";
        }
        String url = String.format("javascript:sendData('%1$s','%2$s')", escapeJs(data), escapeJs(callbackName));
        Logger.debug(logTag, url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 给WebView回调数据，data为空时不回调
     * @param data
     * @param callbackName
     */
    public void sendDataToWebQuiet(String data, String callbackName) {
        // Unlike sendDataToWeb, this checks the data rather than the callback. Empty data sends
        // nothing, and a null callback name is formatted by String.format as the text null.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        String url = String.format("javascript:sendData('%1$s','%2$s')", escapeJs(data), escapeJs(callbackName));
        if (webView != null) {
            webView.loadUrl(url);
        }
        Logger.debug(logTag, url);
    }

    // 转义后才能放进JS单引号字符串参数
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
        // doubled again. For example, a'b\ becomes a\'b\\ inside the single-quoted JavaScript
        // argument.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 初始化借款信息
     */
    private void startBorrow(int borrowMoney, String periods, String phone, String type, int time, String periodAmount) {
        // Guard: an empty periods value or a zero amount does nothing. The countdown key is
        // messageType ("sms_get_money_moble" by default). A new code is requested only when no
        // time is left on it, and otherwise the dialog reopens with the running countdown.
        if (StringUtils.isEmpty(periods) || borrowMoney == 0) {
            return;
        }
        this.borrowAmount = borrowMoney;
        this.periods = periods;
        this.borrowPhone = phone;
        this.messageType = StringUtils.isEmpty(type) ? "sms_get_money_moble" : type;
        this.cutTime = time;
        this.periodAmount = periodAmount;
        ActivityUtil.hideSoftInputDelayed(activity);
        isApplyFlow = true;
        if (CountdownUtils.getRemainingMillis(messageType) < 0L) {
            showLoading(activity.getString(R.string.base_dialog_text_request));
            dataService.sendSmsCode(activityHash, phone, 9);
        } else {
            showSmsCodeDialog();
        }
    }

    /**
     * 借款的业务还款
     * @param type
     */
    private void requestRepayByType(String type) {
        if (StringUtils.isNotEmpty(type)) {
            // The saved repayment id is submitted with mode 1. An empty id does nothing and leaves
            // no loading dialog open.
            cashService.submitRepayment(activityHash, type, 1);
            showLoading(activity.getString(R.string.base_dialog_text_request));
        }
    }

    /**
     * 显示借款用途选择框
     */
    private void showCashPurposePicker() {
        // The purpose list is read from the database once. If it is empty the dialog is never
        // created and nothing is shown, and because the list is then non-null it is not read
        // again. A selection stores the purpose text, which later submits send and which is
        // preselected next time.
        ActivityUtil.hideSoftInputDelayed(activity);
        if (cashPurposeList == null) {
            loadCashPurposes();
        }
        if (cashPurposeDialog == null && SignUtil.isNotNullOrEmpty(cashPurposeList)) {
            cashPurposeDialog = new BankPickerDialog2(activity, cashPurposeList);
            cashPurposeDialog.setListener(new BankPickerDialog2.OnPurposeSelectedListener() {
                @Override
                public void onPurposeSelected(String purpose, String purposeId) {
                    cashPurpose = purpose;
                    sendDataToWeb(purposeId, callbackNames.get("selectCashPurpose"));
                }
            });
        }
        if (cashPurposeDialog == null) {
            return;
        }
        cashPurposeDialog.showForPurpose(cashPurpose);
        cashPurposeDialog.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 加载借款用途
     */
    private void loadCashPurposes() {
        cashPurposeList = new ArrayList<CashPurposeRecord>();
        List<CashPurposeRecord> purposes = CashPurposeRecord.listAll(CashPurposeRecord.class);
        if (purposes != null && purposes.size() > 0) {
            for (CashPurposeRecord record : purposes) {
                cashPurposeList.add(record);
            }
        }
    }

    /**
     * 支付密码或数字安全键盘
     * @param isRBBankOrNBCB
     */
    private void showSecurityDialog(boolean isRBBankOrNBCB) {
        // A new dialog each time. Its confirm button opens SecurityActivity with type 21. Only a
        // password of exactly 6 characters submits. A non-empty extraKey routes the submit through
        // submitLoanDetails with an account token; otherwise submitLoanInfo runs with mode "2".
        securityDialog = new PasswordDialog(activity);
        securityDialog.setAmount(borrowAmount);
        securityDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentFactory.startActivityWithType(activity, SecurityActivity.class, 21);
            }

        });
        securityDialog.setOnPasswordCompleteListener(new PasswordDialog.OnPasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String password) {
                if (StringUtils.isNotEmpty(password) && password.length() == 6) {
                    securityDialog.dismiss();
                    showLoading(activity.getString(R.string.base_dialog_text_submit));
                    if (StringUtils.isNotEmpty(extraKey)) {
                        cashService.submitLoanDetails(activityHash, borrowAmount, password, cashPurpose, borrowPeriods,
                                periods, periodAmount, extraKey, AccountIdUtils.generateAccountToken(), extraValue);
                        return;
                    }
                    cashService.submitLoanInfo(activityHash, borrowAmount, password, cashPurpose, borrowPeriods,
                            "2", periods, periodAmount);
                }
            }
        });
        securityDialog.setPasswordMode(isRBBankOrNBCB);
        securityDialog.clearPassword();
        securityDialog.show();
    }

    /**
     * loading显示
     * @param title
     */
    private void showLoading(String title) {
        // Only the first call creates and shows the dialog. Later calls before dismissLoading keep
        // the existing title.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (StringUtils.isNotEmpty(title)) {
                loadingDialog.setTitle(title);
            } else {
                loadingDialog.setTitle(R.string.base_dialog_text_loading);
            }
            loadingDialog.show();
        }
    }

    /**
     * 关闭loading
     */
    public void dismissLoading() {
        // Clearing the field lets the next showLoading build a new dialog with its own title.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    public void setJumpFrom(int jumpFrom) {
        this.jumpFrom = jumpFrom;
    }

    /**
     * 处理业务相关的服务
     */
    private void initServices() {
        // The three services are looked up once per instance and used by the request branches, for
        // example dataService for SMS codes and requestData.
        dataService = ModuleRegistry.get(LoanRequestApi.class);
        cashService = ModuleRegistry.get(LoanApplyView.class);
        homeService = ModuleRegistry.get(HomeView.class);
    }

    private void checkVersion(boolean display) {
        // The flag makes handleResult treat the next messages as version-check replies. The
        // progress dialog is created only on the first displayed check.
        checkingVersion = true;

        if (display && progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.base_dialog_text_check_version));
            progressDialog.show();
        }
        dataService.loadStatus(2);
    }

    /**
     * 清除延时消息
     */
    public void cancelDelayedMessage() {
        // Removes a pending message 1002 that followWechat scheduled, so the app is not opened
        // after the page has gone.
        MessageBus.getInstance().cancelMessages(1002);
    }

    /**
     * 请求验证码
     */
    private void requestSmsCode() {
        // Clearing isApplyFlow makes the SMS result reply "true" or "false" to the sendCode
        // callback instead of opening the apply code dialog. The request always uses the logged-in
        // user's mobile.
        isApplyFlow = false;
        String phone = UserContext.getCurrentUser().getMobile();
        showLoading(activity.getString(R.string.base_dialog_text_request));
        dataService.sendSmsCode(activityHash, phone, 9);
    }

    /**
     * 权限请求结果处理
     */
    public void onPermissionGrantedRequest(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // 相机权限
        if (requestCode == 6) {
            // Camera (code 6): a permanent denial opens the settings dialog, and any other denial
            // asks again at once, repeating until granted or permanently denied. A grant starts
            // OCR capture for scanBankCard.
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    showCameraPermissionDialog(activity.getString(R.string.permission_camera_dialog));
                } else {
                    ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA },
                            6);
                }
            } else {
                OcrHelper.startOcrCapture(activity);
            }
        }
        // 请求读通讯录
        if (requestCode == 2) {
            // Contacts (code 2): a second result is checked only when the array has one. A
            // permanent denial shows the settings dialog and returns. If every checked result is
            // granted the picker opens; otherwise READ_CONTACTS alone is requested again.
            if (grantResults.length == 0) {
                return;
            }
            boolean hasContact = true;
            boolean hasCallLog = true;
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                hasContact = false;
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    showContactPermissionDialog(permissions[0]);
                    return;
                }
            }
            if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED) {
                hasCallLog = false;
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[1])) {
                    showContactPermissionDialog(permissions[1]);
                    return;
                }
            }
            if (hasContact && hasCallLog) {
                InteractiveHelper.pickContact(activity);
            } else {
                PermissionHelper.requestPermissions(activity,
                        new String[] { Manifest.permission.READ_CONTACTS },
                        2);
            }
        }

    }

    /**
     * 权限调用成功后调用方法,在activity中执行
     */
    public void onPermissionGranted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 相机权限
        if (requestCode == 6) {
            // The liveness flow's camera handler (code 6). A permanent denial shows the settings
            // dialog, a plain denial does nothing, and a grant starts LivenessTakeFaceActivity
            // under request code 1011.
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    showCameraPermissionDialog(activity.getString(R.string.permission_camera_dialog));
                }
            } else {
                activity.startActivityForResult(new Intent(
                        activity, LivenessTakeFaceActivity.class),
                        1011);
            }
        }
    }

    private void handleContact(HashMap<String, String> result) {
        // A null result means the picker gave nothing back. That sets contactPermissionPending and
        // shows the contacts permission dialog, which onResume then keeps open.
        if (result != null) {
            contactPermissionPending = false;
            String phoneStr = result.get("number");
            if (StringUtils.isEmpty(phoneStr)) {
                sendPersonInfo("", "", activity.getString(R.string.contact_fragment_mobile_null_user_tips));
            }
            // 校验
            else {
                // 去掉空格和横线
                phoneStr = phoneStr.replaceAll(" ", "").replaceAll("-", "");
                // 校验手机号
                if (!StringUtils.isChinaMobileNumber(phoneStr)) {
                    sendPersonInfo("", "", activity.getString(R.string.contact_fragment_not_mobile_user_tips));
                } else if (ActivityNavigator.isValidMobile(phoneStr)) {
                    sendPersonInfo("", "", activity.getString(R.string.contact_fragment_not_mobile_dummy_tips));
                } else if (phoneStr.equals(UserContext.getCurrentUser().getMobile())
                        || phoneStr.indexOf(UserContext.getCurrentUser().getMobile()) != -1) {
                    sendPersonInfo("", "", activity.getString(R.string.contact_fragment_user_tips_1));
                } else {
                    // Only a number that passed every check has its country code removed and is
                    // sent with the contact name.
                    phoneStr = ActivityNavigator.stripCountryCode(phoneStr);
                    sendPersonInfo(result.get("name"), phoneStr, "");
                }
            }
        } else {
            contactPermissionPending = true;
            showContactPermissionDialog(Manifest.permission.READ_CONTACTS);
        }

    }

    /**
     * Activity周期onActivityResult方法，在activity中执行
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 活体识别返回结果
        if (requestCode == 1011
                && resultCode == Activity.RESULT_OK
                && data != null) {
            // Liveness result: opType 0 and 5 both send {code, msg} to the callback stored under
            // "getTemplateStatus". Other opTypes, or a missing extra (which reads as 0), follow
            // the same rules.
            int opType = data.getIntExtra("opType", 0);
            String code = data.getStringExtra("code");
            String msg = data.getStringExtra("msg");
            Map<String, String> param = new HashMap<String, String>();
            switch (opType) {
                case 0:
                    param.put("code", code);
                    param.put("msg", msg);
                    sendDataToWeb(WebUtils.mapToJson(param), callbackNames.get("getTemplateStatus"));
                    break;
                case 5:
                    param.put("code", code);
                    param.put("msg", msg);
                    sendDataToWeb(WebUtils.mapToJson(param), callbackNames.get("getTemplateStatus"));
                    break;
                default:
                    break;
            }
        }
        // 更改银行卡
        else if (requestCode == 1001 && resultCode == Activity.RESULT_OK
                && data != null) {
            // A successful bank-card change sends the current card's name, last four digits and
            // logo to the modifyBankCard callback.
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                showBankCardInfo();
            }
        }
        // CaptureActivity's code serves as both the request and the result value here;
        // InteractiveHelper reads the card data from the intent.
        if (resultCode == CaptureActivity.c_3 && requestCode == CaptureActivity.c_3) {
            InteractiveHelper.handleBankCardResult(activity, data);
        } else if (resultCode != TRCardScan.n && requestCode == 110 && resultCode == Activity.RESULT_OK) {
            // Request 110 with RESULT_OK: spaces are removed from the scanned number and it is
            // sent as {bankNumber}. For the credit-card class, a tip toast follows and the early
            // return skips the contact handling below.
            String mBankCard = data.getStringExtra("bankNumber").replaceAll(" ", "");
            String bankclass = data.getStringExtra("bankClass");
            Map<String, String> param = new HashMap<String, String>();
            param.put("bankNumber", mBankCard);
            sendDataToWeb(WebUtils.mapToJson(param), callbackNames.get("scanBankCard"));
            if ("贷记卡".equals(bankclass)) {
                // 显示提示框
                ToastUtils.showToast(activity,
                        activity.getString(R.string.bank_card_info_bank_class_tips));
                return;
            }
        }

        // A cancelled result stops here, so a cancelled contact pick never reaches handleContact.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // 选择联系人返回结果
        if (requestCode == 111) {
            // Request 111 is the contact picker. The parsed result may be null, which
            // handleContact treats as a permission problem.
            HashMap<String, String> result = InteractiveHelper.parseContactResult(activity, resultCode, data);
            handleContact(result);
        }

    }

    void showContactPermissionDialog(String info) {
        String message = "";
        // READ_CONTACTS gets the contacts message and any other permission gets the call-log
        // message. showCameraPermissionDialog applies a message only when it first creates the
        // dialog, so a later call keeps the first message.
        if (info.equals(Manifest.permission.READ_CONTACTS)) {
            message = activity.getString(R.string.permission_contact_dialog);
        } else {
            message = activity.getString(R.string.permission_call_log_dialog);
        }
        showCameraPermissionDialog(message);
    }

    /**
     * Fragment执行周期
     */
    public void onResume() {
        // 已设置提现密码则关闭密码框
        if (PreferenceStore.getInt("cashpass_flag", 0) == 1 && securityDialog != null
                && securityDialog.isShowing()) {
            // When cashpass_flag is 1, a withdrawal password has been set (see
            // handleBusinessResult), so a password dialog still open is dismissed.
            securityDialog.dismiss();
        }
        // 判断是否重新请求权限
        boolean cameraPermission = false;
        // The shared permission dialog closes if the camera has been granted since it was shown,
        // for example after a trip to the settings screen.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            // 判断camera是否开启
            cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
            if (cameraPermission) {
                permissionDialog.dismiss();
            }
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            boolean contactPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED;
            // The contacts grant closes the dialog only when no empty pick is pending. That path
            // returns early and skips the restart notice.
            if (contactPermission && !contactPermissionPending) {
                permissionDialog.dismiss();
                return;
            }
        }
        // Every other resume calls the page's fixed "restart" callback with "true".
        sendDataToWeb("true", "restart");
    }

    /**
     * 回传银行卡信息
     */
    private void showBankCardInfo() {
        // Sends nothing when no bank card record exists. Only the last four digits of the card
        // number leave the app.
        BankUserRrecord rrecord = BankCardUtils.getBankCardInfo();
        if (rrecord != null) {
            String name = rrecord.bankName;
            String number = rrecord.bankNumber;
            String imageUrl = rrecord.bankLogo;
            JSONObject object = new JSONObject();
            try {
                object.put("bankName", name);
                object.put("bankNumber", BankCardUtils.getLastFourDigits(number));
                object.put("bankLogo", imageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendDataToWeb(object.toString(), callbackNames.get("modifyBankCard"));
        }
    }

    // 权限dialog
    private void showCameraPermissionDialog(String info) {
        // Created once and reused. Its settings button opens the app details screen, and each call
        // only shows it again.
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setMessage(info);
            permissionDialog.setOkButton(activity.getString(R.string.base_set),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ActivityNavigator.appDetailsSettingsIntent(activity);
                            activity.startActivity(intent);
                        }
                    });
        }
        permissionDialog.show();
    }

    private void sendPersonInfo(String name, String phone, String error) {
        // The page always gets all three keys. Error replies carry empty name and phone, and a
        // success carries an empty errorMsg.
        JSONObject object = new JSONObject();
        try {
            object.put("personName", name);
            object.put("phoneNumber", phone);
            object.put("errorMsg", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendDataToWeb(object.toString(), callbackNames.get("selectContactPerson"));
    }

    // 上传tempId
    public void uploadTempId(String tempId) {
        // Reports only when logged in. An empty argument falls back to the cached "tmpid", and if
        // that is empty too no request is made.
        if (UserContext.isLoggedIn()) {
            if (StringUtils.isEmpty(tempId)) {
                tempId = DataCache.getInstance().getString("tmpid");
            }
            if (StringUtils.isNotEmpty(tempId)) {
                dataService.fetchTemplate(activityHash, tempId);
            }
        }
    }

    private void showCityPicker() {
        ActivityUtil.hideSoftInputDelayed(activity);
        // The picker is built once with the lists loaded at that time and reused later. Each
        // selection sends a JSON object of the two ids and names, then clears provinceId and
        // cityId, so the next open without ids starts unselected.
        if (cityPicker == null) {
            cityPicker = new CityPickerDialog(activity, provinces, cities);
            cityPicker.setTitleText(activity.getString(R.string.bank_bind_dialog_city_title));
            cityPicker.setOnAreaSelectedListener(new CityPickerDialog.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(String provinceId, String province, String cityId, String city) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("provinceId", provinceId);
                    param.put("province", province);
                    param.put("cityId", cityId);
                    param.put("city", city);
                    sendDataToWeb(WebUtils.mapToJson(param), callbackNames.get("selectAcountCity"));
                    WebUtils2.this.provinceId = "";
                    WebUtils2.this.cityId = "";
                }
            });
        }
        if (StringUtils.isEmpty(provinceId)) {
            provinceId = "";
        }
        if (StringUtils.isEmpty(cityId)) {
            cityId = "";
        }
        // The picker moves to the requested province and city, and "" leaves its default.
        cityPicker.selectArea(provinceId, cityId);
        cityPicker.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 短信验证码弹窗
     */
    private void showSmsCodeDialog() {
        // Created once. The listener reads the fields when each event fires, so a resend or submit
        // uses the values from the latest startBorrow. Submit sends an empty password, the typed
        // code and mode "0".
        if (passwordDialog == null) {
            passwordDialog = new VerifyCodeDialog(activity);
            passwordDialog.setListener(new VerifyCodeDialog.VerifyCodeDialogListener() {
                @Override
                public void onSubmit(String code) {
                    showLoading(activity.getString(R.string.base_dialog_text_submit));
                    cashService.submitLoanInfo(activityHash, borrowAmount, "",
                            cashPurpose, code, "0", periods, periodAmount);
                }

                @Override
                public void onResend(String code) {
                    ActivityUtil.hideSoftInputDelayed(activity);
                    // Resend runs startBorrow again, which requests a new code only when the
                    // countdown under messageType has run out.
                    startBorrow(borrowAmount, periods, borrowPhone, messageType, cutTime, periodAmount);
                }

                @Override
                public void onClose() {
                    ActivityUtil.hideSoftInputDelayed(activity);
                }

            });
        }
        passwordDialog.setMobile(borrowPhone);
        passwordDialog.setErrorTips("");
        // The countdown is keyed by messageType, the same key startBorrow checks to decide whether
        // a new SMS is needed.
        passwordDialog.startCountdown(cutTime, messageType);
        passwordDialog.show();
    }

    private void sendStatistics(Uri uri) {
        // Always sends this fixed set of keys to StatisApi. A parameter the page left out is put
        // as null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", uri.getQueryParameter("action"));
        params.put("currPage", uri.getQueryParameter("currPage"));
        params.put("currPageParams", uri.getQueryParameter("currPageParams"));
        params.put("currEvent", uri.getQueryParameter("currEvent"));
        params.put("currEventParams", uri.getQueryParameter("currEventParams"));
        params.put("reference", uri.getQueryParameter("reference"));
        params.put("visitStartTime", uri.getQueryParameter("visitStartTime"));
        params.put("visitEndTime", uri.getQueryParameter("visitEndTime"));
        params.put("visitDuration", uri.getQueryParameter("visitDuration"));
        params.put("userAgent", uri.getQueryParameter("userAgent"));
        params.put("dedicated", uri.getQueryParameter("dedicated"));
        params.put("ext", uri.getQueryParameter("ext"));
        StatisApi.customEvent(activity, params);
    }

    /**
     * 显示自定义网页弹窗
     */
    public void showCustomWebDialog(String title, String pageUrl, float widthPercentage, float heightPercentage,
            String buttonTitle) {
        // Both listener methods are empty, so the dialog only closes through its own buttons or a
        // touch outside it.
        WebContentDialog dialog = new WebContentDialog(activity, title, buttonTitle, false);
        dialog.loadUrl(pageUrl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setSize(widthPercentage, heightPercentage);
        dialog.setListener(new WebContentDialog.OnWebActionListener() {
            @Override
            public void onKnowClick() {}

            @Override
            public void onCloseClick() {}
        });
        dialog.show();
    }

    /**
     * 显示还款相关弹窗
     */
    private void showRepayDialog() {
        // A new ID dialog each time. The entered ID number goes to loadLoanDetail, and the
        // idAuthDialog branches of handleResult either go on to requestRepay or show the error in
        // this dialog.
        idAuthDialog = new IdAuthDialog(activity);
        idAuthDialog.setListener(new IdAuthDialog.OnCompleteListener() {
            @Override
            public void onComplete(String idNumber) {
                showLoading(activity.getString(R.string.base_dialog_text_request));
                cashService.loadLoanDetail(idNumber);
            }
        });
        idAuthDialog.show();
    }

    // 获取返回拦截
    public InterceptBackOfWebEntity getBackIntercept() {
        // Null until the page calls registerbackViewAction, and afterwards the latest registered
        // entity.
        return backInterceptEntity;
    }
}
